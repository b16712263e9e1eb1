package com.MineRio.softInput;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

/**
 * Singleton that turns Unity's static calls into a DialogHidden and records its text and how it
 * finished. Only one dialog is visible at a time.
 */
public class KeyboardHidden_4 implements KBInputListener {

	// This class is implemented as a singleton since only one of these can be
	// visible at a time.

	static final String logTag = "FullPanKeyboard";

	private static final KeyboardHidden_4 instance = new KeyboardHidden_4();

	// Volatile: Unity's thread polls it while the UI thread sets and clears it.
	private volatile DialogHidden inputDialog = null;
	// True from open() until its runnable has shown the dialog (or found one showing).
	private volatile boolean isOpening = false;
	private String lastKnownInputText = "";
	private boolean wasActionButtonPressed = false;

	int keyboardType;
	String text;
	boolean alert;
	String textPlaceholder;

	private KeyboardHidden_4() {
		inputDialog = null;
		lastKnownInputText = "";
		wasActionButtonPressed = false;
	}

	/**
	 * The static wrappers share the class lock. Work that touches the dialog is posted to the UI
	 * thread and runs after the call returns.
	 */
	public static synchronized void open(String text, int keyboardType, boolean alert, String textPlaceholder) {
		instance.doOpen(text, keyboardType, alert, textPlaceholder);
	}

	public static synchronized void close() {
		instance.doClose();
	}

	public static synchronized boolean IsOpen() {
		return instance.isOpen();
	}

	public static synchronized boolean isDone() {
		return instance.doIsDone();
	}

	public static synchronized boolean isCanceled() {
		return instance.doIsCanceled();
	}

	public static synchronized boolean isVisible() {
		return instance.doIsVisible();
	}

	public static synchronized String getText() {
		return instance.doGetText();
	}

	public static synchronized void clearText() {
		instance.ClearText();
	}

	public static synchronized void setCursorPosition(int start, int end) {
		instance.SetCursorPosition(start, end);
	}

	public static synchronized void done() {
		instance.DoneByUnity();
	}

	public void ClearText() {
		if (inputDialog != null)
			inputDialog.ClearText();
	}

	public void SetCursorPosition(final int start, final int end) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (inputDialog != null)
					inputDialog.SetCursorPosition(start, end);
			}
		});
	}

	private Activity getActivity() {
		return UnityPlayer.currentActivity;
	}

	private void doOpen(final String text, final int keyboardType, final boolean alert, final String textPlaceholder) {
		if (doIsVisible()) {
			if (KeyboardActivity.loggingEnabled)
				Log.e(logTag, "open() Already visible. Ignore.");
			return;
		}
		// Reset the previous session's result so isDone, isCanceled and getText describe only this
		// session.
		wasActionButtonPressed = false;
		lastKnownInputText = "";

		this.keyboardType=keyboardType;
		this.text=text;
		this.alert=alert;
		this.textPlaceholder=textPlaceholder;
		isOpening = true;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Checked again on the UI thread. Two open() calls can both pass the first check
				// before either runnable has shown its dialog.
				if (doIsVisible()) {
					if (KeyboardActivity.loggingEnabled)
						Log.e(logTag, "open() Already visible. Ignore.");
					isOpening = false;
					return;
				}
				
				inputDialog = new DialogHidden(getActivity(), KeyboardHidden_4.this, keyboardType, text);
				Window window = inputDialog.getWindow();
				window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT);
				window.setGravity(Gravity.CENTER);
				// A full-size window with a transparent background.
				inputDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				WindowManager.LayoutParams lp = window.getAttributes();
				inputDialog.getWindow().setAttributes(lp);
				inputDialog.show();
				isOpening = false;
			}
		});
	}

	/**
	 * True from the moment the dialog is created until close() clears it, even while it is not
	 * showing.
	 */
	boolean isOpen()
	{
		if(inputDialog != null)
			return true;
		return false;
	}
	
	private void doClose() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (inputDialog == null) {
					if (KeyboardActivity.loggingEnabled)
						Log.e(logTag, "close() Already closed. Ignore.");
					return;
				}
				inputDialog.removeEditTextView();
				inputDialog.dismiss();
				// Once cleared, a later close() only logs and returns.
				inputDialog = null;
			}
		});
	}

	private void DoneByUnity() {
		if (inputDialog != null)
			inputDialog.done();
	}

	private boolean doIsVisible() {
		DialogHidden dialog = inputDialog;
		if ((dialog != null) && (dialog.isShowing())) {
			return true;
		}
		return false;
	}

	/**
	 * Also true before any open() and after the dialog is dismissed, but not while open() waits
	 * for its dialog to show.
	 */
	public boolean doIsDone() {
		// In progress. Return false.
		if ((isOpening || doIsVisible()) && !wasActionButtonPressed) {
			return false;
		}

		// Not open or action button was pressed. Return true.
		return true;
	}

	/**
	 * Also true before any open(), because isDone is true then and the flag is false.
	 */
	public boolean doIsCanceled() {
		// Finished without the action button being pressed. Return true.
		if (doIsDone() && !wasActionButtonPressed) {
			return true;
		}

		// Still in progress or action button was pressed. This was not cancelled.
		return false;
	}

	public String doGetText() {
		// Updated only by onTextChanged and reset to empty by the next open(). It keeps its value
		// after close().
		return lastKnownInputText;
	}

	// callbacks for interface TextWatcher

	public void afterTextChanged(Editable s) {
		if (KeyboardActivity.loggingEnabled) 
			Log.i("afterTextChanged", s.toString());
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (KeyboardActivity.loggingEnabled) 
			Log.i("beforeTextChanged", s.toString());

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		lastKnownInputText = s.toString();
		if (KeyboardActivity.loggingEnabled) 
			Log.i("onTextChanged", s.toString());
	}

	// callback for interface KBInputListener

	@Override
	public void onTextCompleted(boolean wasActionButtonPressed) {
		if (KeyboardActivity.loggingEnabled)
			Log.d("onTextCompleted", "onTextCompleted(" + wasActionButtonPressed + ")");
		// Stays set until the next open() resets it.
		this.wasActionButtonPressed = wasActionButtonPressed;
	}

}
