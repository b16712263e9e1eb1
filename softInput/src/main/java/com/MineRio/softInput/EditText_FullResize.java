package com.MineRio.softInput;

import android.content.Context;
import android.widget.EditText;

/**
 * Editor of the full-resize keyboard, laid on the activity's content view. It is the full-pan
 * editor without a line limit.
 */
public class EditText_FullResize extends EditText_FullPan {

	public EditText_FullResize(Context context, int keyboardType, String text) {
		super(context, keyboardType, text, Integer.MAX_VALUE);
	}

	/** Colours the text cursor of the editor. */
	public static void setCursorDrawableColor(EditText editText, int color) {
		if (editText.getTextCursorDrawable() != null) {
			editText.getTextCursorDrawable().setTint(color);
		}
	}
}
