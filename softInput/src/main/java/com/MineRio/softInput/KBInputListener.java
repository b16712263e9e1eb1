package com.MineRio.softInput;

import android.text.TextWatcher;

/**
 * What the keyboards' dialogs report to their keyboard: each text change, and the end of input
 * (true when the action button ended it).
 */
public interface KBInputListener extends TextWatcher {
	void onTextCompleted(boolean wasActionButtonPressed);
}
