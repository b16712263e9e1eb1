/*
 * Text box of the full-pan dialog, built on MaxEditText with an input type and line limit. It
 * reports to KeyboardActivity: IME actions go to onFullTextComplete, Back goes to
 * onTextCompleted(true), and SubmitByUnity sends the text and clears it. For multi-line input it
 * inserts Enter's line break itself. onTextChanged trims text to KeyboardActivity.maxCharacterNum,
 * places the cursor on the first change and otherwise tracks the selection in cursorStart and
 * cursorEnd.
 */
package com.MineRio.softInput;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class EditText_FullPan extends MaxEditText implements TextView.OnEditorActionListener
{

	/**
	 * Set only after the constructor's setText, so the isFirst branch in onTextChanged handles the
	 * first change after construction, not the initial text.
	 */
	boolean isFirst=false;
	int keyboardType = 0;
	int cursorStart = 0;
	int cursorEnd = 0;
	private static int count = 0;
    
	//生成
	public EditText_FullPan(Context context, int inputType, String text, int maxLine) {
		super(context, inputType, maxLine);
		
		setText(text);
		keyboardType = inputType;
		isFirst = true;
				
		SetSize();

		setOnEditorActionListener(this);
	}
		
	Timer widthTimer;
		
	// re-apply the box width every 500 ms, stopping after a few runs
	public void SetSize() {
		// Trace: the task runs at 500, 1000, ... ms. Runs 1 to 7 post setWidth(boxWidth), so the
		// width is reapplied seven times up to 3.5 s, and run 8 at 4 s cancels the timer.
		count = 0;
		TimerTask widthTask = new TimerTask() {
				@Override
				public void run() {
					count++;
					if (count >= 8) {
						if(widthTimer!=null)
						{
							widthTimer.cancel();
							widthTimer.purge();
						}
						return;
					}
					 
					// TimerTask runs on the timer's own thread, so the width change is posted to
					// the UI thread.
					UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
						public void run() {							
							UnityPlayer.currentActivity.runOnUiThread(
									new Runnable() {
										public void run() {
											setWidth(KeyboardActivity.boxWidth);
										}					
									});
						}
					});
				}
			};

			// Schedule the task						
			widthTimer = new Timer("MyTimer");
			widthTimer.schedule(widthTask, 500, 500);
		}
	
	public void SetCursorPosition(int start, int end) {
		Log.i("FullEditText", "SetCursorPosition start: " + start);
		Log.i("FullEditText", "SetCursorPosition end : " + end);
		// Each bound is clamped to 0..length on its own; example: length 3 with (-2, 10) selects
		// (0, 3).
		int length = getText().length();
		
		if(length<0)
			length=0;
		if(start<0)
			start=0;
		
		if(start>length)
			start=length;
		
		if(end<0)
			end=0;
		
		if(end>length)
			end=length;
		
		cursorStart = start;
		cursorEnd = end;
		
		setSelection(start, end);
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event){	
	
		if (KeyboardActivity.loggingEnabled) {
			Log.i("FullEditText",
					"TextView getText : " + v.getText().toString());
			Log.i("FullEditText", "actionId : " + actionId);
			Log.i("FullEditText", "onEditorAction : " + String.valueOf(event));
		}
		// for ime
		if(actionId > 0 && actionId <= EditorInfo.IME_ACTION_PREVIOUS)
		{
			KeyboardActivity.instance().onFullTextComplete(v.getText().toString());
			if(KeyboardActivity.keepKeyboardOn)
				v.setText("");
		}
		// enter key down on multiline
		else if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN
				&& (keyboardType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == InputType.TYPE_TEXT_FLAG_MULTI_LINE) {
			// Example: with text "ab" and the cursor at 1, the text becomes "a\nb", and the cursor
			// moves behind the break, reported as (2, 2).
			int tmpStart = getSelectionStart();
			if (KeyboardActivity.loggingEnabled) {
				Log.i("FullEditText", "cursorStart : "+String.valueOf(tmpStart));
			}
			String inputstr = "" + v.getText().toString();					
			
			if (tmpStart > inputstr.length())
				tmpStart = inputstr.length();
			
			inputstr = new StringBuilder(inputstr).insert(tmpStart, "\n").toString();
			
			v.setText(inputstr);					
			
			inputstr = v.getText().toString();
			// Capped at the text length in case setText changed the text, for example through the
			// length check in onTextChanged.
			int tmpEnd = Math.min(tmpStart + 1, inputstr.length());
			KeyboardActivity.instance().OnCursorChanged(tmpEnd, tmpEnd);
			setSelection(tmpEnd);
		}
		// Always true, so the default editor-action handling never runs after this.
		return true;
    }

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		if ((keyboardType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != InputType.TYPE_TEXT_FLAG_MULTI_LINE) {
		    outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
		    	        	
		}
		else{
			// For multi-line input, IME_FLAG_NO_ENTER_ACTION asks the IME to keep a plain Enter
			// key instead of an action key.
			outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_ENTER_ACTION;					
		}
		return super.onCreateInputConnection(outAttrs);
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (KeyboardActivity.loggingEnabled)
			Log.i("onKeyPreIme", "onKeyPreIme : " + keyCode);

		// Back is consumed here and its key-down reported as a completion with true. All other
		// keys pass through to the IME.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (KeyboardActivity.loggingEnabled)
				Log.i("onKeyPreIme", "KeyEvent.KEYCODE_BACK");
			// Back's key-up is consumed but ignored, so each press reports once.
			if (event.getAction() != KeyEvent.ACTION_DOWN)
				return true;

			KeyboardActivity.instance().onTextCompleted(true);
			
			if(KeyboardActivity.keepKeyboardOn)
				setText("");
		} else {
			return super.onKeyPreIme(keyCode, event);
		}
		return true;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyboardActivity.loggingEnabled) Log.i("onKeyDown",String.valueOf(keyCode));
		
		return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		if(KeyboardActivity.loggingEnabled) Log.i("onTextChanged",""+text.toString());
		
		// check max text
		if (KeyboardActivity.maxCharacterNum > 0) {
			// check
			String ps = text.toString();
			// Example: with maxCharacterNum 5, "abcdef" (length 6) becomes "abcde" with the cursor
			// at (5, 5). The setText re-enters this method with length 5, which passes the check.
			if (!TextUtils.isEmpty(ps) && ps.length() >= KeyboardActivity.maxCharacterNum+1) {
				// reduce String
				ps = ps.substring(0, KeyboardActivity.maxCharacterNum);
				
				if(ps.length() > 0)
					{
					setText(ps);
					SetCursorPosition(ps.length(), ps.length());
					}
				
				return;
			}
		}
		
		if(isFirst){
			
			if(KeyboardActivity.selectAllTextOnFocus)
			{
				// select all text
				SetCursorPosition(0, text.length());			
			}
			else{
				int len = text.length();
				SetCursorPosition(len,len);				
			}
			
			isFirst = false;
			
		}
		else{
			// After the first change, the current selection is recorded on each text change.
			cursorStart = getSelectionStart();
			cursorEnd = getSelectionEnd();				
		}
	}

	/**
	 * Unlike OK and Back, this clears the box whatever keepKeyboardOn says.
	 */
	public void SubmitByUnity() {
		KeyboardActivity.instance().onFullTextComplete(this.getText().toString());
		this.setText("");
	}		
}
