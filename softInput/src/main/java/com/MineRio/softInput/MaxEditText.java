/*
 * Undoes any edit that pushes the field past its line limit or past
 * KeyboardActivity.maxCharacterNum by putting back the text from before that edit. The field
 * watches itself: beforeTextChanged saves the old text and where the change starts, and
 * afterTextChanged checks the result and restores the saved text when a limit is broken.
 */
package com.MineRio.softInput;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

public class MaxEditText extends EditText implements TextWatcher {
	private int maxLines;
	private int beforeCursorPosition = 0;
	public MaxEditText(Context context,int inputType,int maxLines) {
		super(context);
		this.maxLines=maxLines;
		setMaxLines(maxLines);
		// Only multi-line input allowing more than one line leaves single-line mode off.
		if ((inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == InputType.TYPE_TEXT_FLAG_MULTI_LINE && maxLines>1) {
			setSingleLine(false);
		}
		addTextChangedListener(this);
	}
    
    private String savedText;  
    private String tempText;

	@Override
	public void beforeTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		if (savedText != text.toString()) {  
            savedText = text.toString();  
        }
		// Where the change starts, used as the cursor position after a restore.
		beforeCursorPosition=start;
		
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Detach while restoring text so setText() does not re-enter this watcher
		removeTextChangedListener(this);  
        if (tempText != savedText) {  
        	// A limit of zero or less means no character cap. For example, with a limit of 10,
        	// typing an eleventh character brings back the saved ten-character text.
        	if(KeyboardActivity.maxCharacterNum > 0 && s.toString().length()>KeyboardActivity.maxCharacterNum)
        	{
        		setText(savedText);  
                setSelection(beforeCursorPosition);
        	}
            // This check runs on the text as it stands, which may already be the restored text.
            if (getLineCount() > maxLines) {  
                setText(savedText);  
                int selectPosition = beforeCursorPosition;
                if (selectPosition < 0)  
                    selectPosition = 0;  
                else if (selectPosition > savedText.length())  
                    selectPosition = savedText.length();
                // Keeps the cursor at or below the character limit.
                if(KeyboardActivity.maxCharacterNum > 0 && selectPosition>=KeyboardActivity.maxCharacterNum)
                	selectPosition=KeyboardActivity.maxCharacterNum;
                setSelection(selectPosition); 
            }
              
            tempText = getText().toString();  
        }  
        addTextChangedListener(this);
	}
}
