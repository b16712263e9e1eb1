/*
 * Single shared controller that opens a full-screen Dialog_FullPan text dialog for Unity and
 * answers polling calls about it. The static synchronized methods delegate to one instance, and
 * open and close post their work to the UI thread. isOpening covers the gap before the dialog
 * shows, so isDone does not report too early. The dialog calls back through KBInputListener:
 * onTextChanged records the latest text for getText, and onTextCompleted records the flag that
 * isDone and isCanceled combine with visibility.
 */
package com.MineRio.softInput;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

public class KeyboardFullPan implements KBInputListener {
	static final String logTag = "FullPanKeyboard";

	private static final KeyboardFullPan instance = new KeyboardFullPan();

	// Volatile: Unity's thread polls it while the UI thread sets and clears it.
	private volatile Dialog_FullPan inputDialog = null;
	// True from open() until its runnable has shown the dialog (or found one showing).
	private volatile boolean isOpening = false;

	/**
	 * Last text reported through onTextChanged; reset to "" on each open.
	 */
	private String lastKnownInputText = "";

	/**
	 * Value last passed to onTextCompleted; reset to false on each open.
	 */
	private boolean wasActionButtonPressed = false;

	/**
	 * Stored by doOpen; the dialog itself receives keyboardType and text straight from doOpen's
	 * arguments.
	 */
	int keyboardType;
	String text;
	boolean alert;
	String textPlaceholder;

	
	private KeyboardFullPan() {
		inputDialog = null;

		lastKnownInputText = "";

		wasActionButtonPressed = false;
	}

	
	/**
	 * Synchronized on the class, so the static calls run one at a time.
	 */
	public static synchronized void open(String text, int keyboardType , boolean alert, String textPlaceholder, int maxLineCount) {
		instance.doOpen(text, keyboardType , alert , textPlaceholder , maxLineCount);
	}

	/**
	 * True while a dialog object exists, from its creation on the UI thread until close's runnable
	 * clears it, whether or not it is showing.
	 */
	public static synchronized boolean IsOpen() {
		return instance.isOpen();
	}

	public static synchronized void close() {
		instance.doClose();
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

	/**
	 * Passes the new orientation to the dialog's UpdateWidth when a dialog exists.
	 */
	public static synchronized void onConfigurationChanged(Configuration newConfig) {
		if (instance != null && instance.inputDialog != null) {
			instance.inputDialog.UpdateWidth(newConfig.orientation);
		}
	}

	private Activity getActivity() {
		return UnityPlayer.currentActivity;
	}

	private void doOpen(final String text, final int keyboardType  , boolean alert, final String textPlaceholder, final int maxLineCount) {
		// Checked on the caller's thread here and again in the runnable, since a dialog can appear
		// between the two.
		if (doIsVisible()) {
			// already open.
			if (KeyboardActivity.loggingEnabled) {
				android.util.Log.e(logTag, "open() Already visible. Ignore.");
			}
			return;
		}

		wasActionButtonPressed = false;
		lastKnownInputText = "";
		this.keyboardType = keyboardType;
		this.text = text;
		this.alert = alert;
		this.textPlaceholder = textPlaceholder;
		// Set before posting, so an isDone poll right after open sees input as not yet finished.
		isOpening = true;

		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (doIsVisible()) {
					if (KeyboardActivity.loggingEnabled) {
						android.util.Log.e(logTag, "open() Already visible. Ignore.");
					}
					isOpening = false;
					return;
				}

				inputDialog = new Dialog_FullPan(getActivity(), KeyboardFullPan.this,  keyboardType   , text  ,  maxLineCount );
				// / [NOTICE]
				// / In order to fit the size of screen, show KeyboardFullPan
				// with FILL_PARENT size.
				
				Window mWindow = inputDialog.getWindow();

				// FILL_PARENT in both directions, with a transparent background set below.
				mWindow.setLayout(WindowManager.LayoutParams.FILL_PARENT,
						WindowManager.LayoutParams.FILL_PARENT);

				mWindow.setGravity(Gravity.CENTER);

				inputDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

				WindowManager.LayoutParams lp = mWindow.getAttributes();
				inputDialog.getWindow().setAttributes(lp);	
				inputDialog.show();
				// Cleared only after show(), so doIsVisible takes over from isOpening with no gap.
				isOpening = false;
			}
		});
	}

	boolean isOpen()
	{
		if (inputDialog != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Posted to the UI thread; a second close finds inputDialog null and only logs.
	 */
	private void doClose() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (inputDialog == null) {
					// already closed.
					if (KeyboardActivity.loggingEnabled) {
						android.util.Log.e(logTag, "close() Already closed. Ignore.");
					}

					return;
				}
				// The edit view is removed before dismissing, and the reference is cleared last,
				// so IsOpen stays true until then.
				inputDialog.removeEditTextView();
				inputDialog.dismiss();
				inputDialog = null;
			}
		});
	}

	private boolean doIsVisible() {
		// Reads the volatile field once so the null check and isShowing use the same dialog.
		Dialog_FullPan dialog = inputDialog;
		return (dialog != null && dialog.isShowing());
	}

	/**
	 * Done once the dialog is hidden, and open() is not waiting for it to show, or the action
	 * button was pressed.
	 */
	public boolean doIsDone() {
		// Right after open, isOpening keeps this false; once shown, it stays false until the
		// dialog hides or onTextCompleted(true) arrives.
		return (!(isOpening || doIsVisible()) || wasActionButtonPressed);
	}

	/**
	 * Finished with the flag false gives true; after onTextCompleted(true) it gives false.
	 */
	public boolean doIsCanceled() {
		return (doIsDone() && !wasActionButtonPressed);
	}

	public String doGetText() {
		return lastKnownInputText;
	}

	
	public void afterTextChanged(Editable s) {
		if (KeyboardActivity.loggingEnabled) {
			android.util.Log.i("afterTextChanged", s.toString());
		}

	}

	
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		if (KeyboardActivity.loggingEnabled) {
			android.util.Log.i("beforeTextChanged", s.toString());
		}

	}

	
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each change overwrites the stored text, so getText returns the latest full contents.
		lastKnownInputText = s.toString();
		if (KeyboardActivity.loggingEnabled) {
			android.util.Log.i("onTextChanged", s.toString());
		}
	}

	
	public void onTextCompleted(boolean wasActionButtonPressed) {
		if (KeyboardActivity.loggingEnabled) {
			android.util.Log.d("onTextCompleted", "onTextCompleted("
					+ wasActionButtonPressed + ")");
		}
		this.wasActionButtonPressed = wasActionButtonPressed;
	}

}
