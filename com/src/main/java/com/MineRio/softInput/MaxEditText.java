/*
 * Keeps an EditText within a character limit read from KeyboardActivity.maxCharacterNum and a line
 * limit given at construction, by rolling back any edit that goes past either one.
 * beforeTextChanged snapshots the text and the edit's start, and afterTextChanged checks the
 * edited text against both limits and restores that snapshot. The listener is detached while
 * restoring, so setText does not trigger the check again.
 */
package com.MineRio.softInput;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

public class MaxEditText extends EditText implements TextWatcher {
    private String tempText; //文本
    private String savedText; //保存改变前的文本
    private int beforeCursorPosition = 0; //改变前光标位置
    private int maxLines;   //最大行数

    public MaxEditText(Context context, int inputType, int maxLines) {
        super(context);

        //获取最大行数
        this.maxLines = maxLines;
        this.setMaxLines(this.maxLines);
        // Multi-line is turned on only when the input type asks for it and more than one line is
        // allowed.
        if((inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == InputType.TYPE_TEXT_FLAG_MULTI_LINE){
            if(this.maxLines > 1){
                this.setSingleLine(false);
            }
        }

        addTextChangedListener(this);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //保存改变前的文本
        if (savedText != s.toString()){
            // The snapshot has to be taken here, because afterTextChanged only sees the already
            // edited text.
            savedText = s.toString();
        }

        //记录改变前光标位置
        beforeCursorPosition = start;
    }

    public void onTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void afterTextChanged(Editable s) {
        //移除文本变化监听
        removeTextChangedListener(this);

        //如果文本有变化
        if(tempText != savedText){
            //字数超过，返回
            if(s.toString().length()>KeyboardActivity.maxCharacterNum){
                // Rolls back to the pre-edit text and puts the cursor where the rejected edit
                // began, e.g. a character typed at 5 leaves the cursor at 5.
                setText(savedText);
                setSelection(beforeCursorPosition);
            }
            //行数超过，返回
            if (getLineCount() > maxLines) {
                //超出，返回
                setText(savedText);
                //获取前一次光标位置
                int selectPosition = beforeCursorPosition<0 ? 0 : (beforeCursorPosition>savedText.length() ? savedText.length():beforeCursorPosition);
                // After clamping to the restored text's length, the cursor is also capped at the
                // character limit, e.g. a limit of 20 and a start of 25 give 20.
                selectPosition = selectPosition >= KeyboardActivity.maxCharacterNum ? KeyboardActivity.maxCharacterNum : selectPosition;
                setSelection(selectPosition);
            }
            //保存改变后的文本
            tempText = getText().toString();
        }

        //重新添加文本变化监听
        addTextChangedListener(this);
    }
}
