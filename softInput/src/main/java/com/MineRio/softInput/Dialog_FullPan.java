/*
 * Shows a visible text box with an OK button in a borderless, undimmed, full-screen dialog over
 * the Unity activity, with the soft keyboard forced open. Box and button share one vertical
 * alignment and split the screen width 80/20 through UpdateWidth, which runs at construction and
 * again whenever the window regains focus. Text changes reach the listener as a text watcher. OK
 * hands the text to KeyboardActivity.onFullTextComplete. With KeyboardActivity.keepKeyboardOn the
 * box is cleared and the dialog stays open; otherwise OK closes it through KeyboardFullPan.close.
 */
package com.MineRio.softInput;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

public class Dialog_FullPan extends Dialog implements View.OnClickListener
{
	/**
	 * The OK button; this dialog is its click handler, and UpdateWidth sizes it to a fifth of the
	 * screen.
	 */
	private final Button button;
	EditText_FullPan editText;
	RelativeLayout localRelativeLayout;	
	private final KBInputListener listener;
	/**
	 * onClick sets this to !keepKeyboardOn, so only an OK that closes the dialog stops dismiss
	 * from reporting onTextCompleted(false).
	 */
	private boolean textCompleted = false;
	
    public EditText_FullPan getEditText_FullPan() {
		return editText;
	}

	// init dialog
	public Dialog_FullPan(Context context,final KBInputListener listener,int inputType, String text, int maxLine)
	{
		super(context);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// alignParentTop when NoSuggestions && !neverEditTextOnTop && LANDSCAPE,
		// otherwise alignParentBottom
		int align = RelativeLayout.ALIGN_PARENT_BOTTOM;
		// Example: in landscape, with TYPE_TEXT_FLAG_NO_SUGGESTIONS set and neverEditTextOnTop
		// false, box and button go to the top. The same input type in portrait stays at the
		// bottom.
		if((inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
				&& !KeyboardActivity.neverEditTextOnTop && (GetOrientation() == Configuration.ORIENTATION_LANDSCAPE))
		{
			align = RelativeLayout.ALIGN_PARENT_TOP;
		}
		layoutParams.addRule(align);

		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		// set relative layout
		this.localRelativeLayout = new RelativeLayout(context);

		DialogTouchListener touchListener = new DialogTouchListener();
		this.localRelativeLayout.setOnTouchListener(touchListener);
		// gravity
		super.getWindow().setGravity(Gravity.BOTTOM);
		// remove blank space
		super.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// show soft input
		super.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// The listener is stored before the box is built, because it is registered as the box's
		// text watcher right after creation.
		this.listener = listener;
		
		editText = new EditText_FullPan(context,inputType,text, maxLine);
		editText.addTextChangedListener(this.listener);
		editText.setFocusableInTouchMode(true);
		editText.setWillNotDraw(false);
		editText.setCursorVisible(true);
		editText.setInputType(inputType);
		editText.setTextColor(Color.BLACK);
		editText.setBackgroundResource(android.R.drawable.edit_text);
			
		// Unless KeyboardActivity.fullScreen is set, IME_FLAG_NO_EXTRACT_UI is added in both
		// branches, so the IME does not cover the app with its own extracted editor. Input that
		// allows suggestions also gets IME_FLAG_NO_FULLSCREEN.
		int options = editText.getImeOptions();
		
		if(!KeyboardActivity.fullScreen){
			if ((inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) {
				options |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
			}
			else {
				options |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
				options |= EditorInfo.IME_FLAG_NO_FULLSCREEN;
			}
		}
		// singleLine
		if ((inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != InputType.TYPE_TEXT_FLAG_MULTI_LINE) {
			// Single-line input asks the IME for a Done action key; multi-line input keeps the
			// box's existing options.
			options |= EditorInfo.IME_ACTION_DONE;
		} 				
		
		editText.setImeOptions(options);
		editText.setLayoutParams(layoutParams);
		this.localRelativeLayout.addView(editText);
		
		// add done button
		button = new Button(context);
		// Clearing the transformation method keeps the button from applying any default text
		// transformation, such as forced capitals, so the label shows as Util.Capitalize returns
		// it.
		button.setTransformationMethod(null);
		button.setText(Util.Capitalize(context.getString(android.R.string.ok)));
		button.setTextColor(Color.BLACK);
		Log.i("Dialog_FullPan","setText" + Util.Capitalize(context.getString(android.R.string.ok)));
		button.setBackgroundResource(android.R.drawable.btn_default);

		RelativeLayout.LayoutParams btnLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
														);
		// same vertical alignment as the EditText
		btnLayoutParam.addRule(align);
		// alignParentRight
		btnLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// set parameter
		button.setLayoutParams(btnLayoutParam);
		button.setOnClickListener(this);		
		// add done button
		this.localRelativeLayout.addView(button);

		ViewGroup.LayoutParams windowlayoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// add content view to dialog
		super.getWindow().addContentView(this.localRelativeLayout, windowlayoutparams);
		
		// if fullscreen, advance time => set alpha 0
		if(KeyboardActivity.fullScreen) {
			// In full-screen mode in landscape, box and button are made fully transparent.
			// UpdateWidth repeats this, and restores alpha 1 in portrait.
			if(UnityPlayer.currentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				KeyboardActivity.setAlphaForView(editText, 0);
				KeyboardActivity.setAlphaForView(button, 0);
			}				
		}
		
		// Adjust screen width
		if (UnityPlayer.currentActivity != null && UnityPlayer.currentActivity.getResources() != null) {
			int orientation = UnityPlayer.currentActivity.getResources().getConfiguration().orientation;
			UpdateWidth(orientation);
		}
		
		// remove status bar, no dimming behind the dialog
		super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	@Override
	public void onClick(View v) {
		// This is set before the close below, so that a dismiss caused by the close sees it. With
		// keepKeyboardOn it stays false.
		textCompleted = !KeyboardActivity.keepKeyboardOn;
		listener.onTextCompleted(true);
		// The text is read before the keepKeyboardOn branch can empty the box.
		KeyboardActivity.instance().onFullTextComplete(editText.getText().toString());
		if(!KeyboardActivity.keepKeyboardOn)
		{
			KeyboardFullPan.close();
		}
		else {
			// With keepKeyboardOn the dialog stays open and the box is emptied for the next entry.
			if (editText != null) {
				editText.setText("");
			}
		}
	}
	
	/**
	 * Same teardown as in the hidden dialog. Once localRelativeLayout is null, a second call only
	 * logs, and UpdateWidth returns early.
	 */
	public void removeEditTextView() {
		if (localRelativeLayout != null) {
			Log.i("Dialog_FullPan", "removeEditTextView");
			if (this.editText != null)
				KeyboardActivity.instance().IMM()
						.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			if (this.editText != null)
				KeyboardActivity.instance().IMM()
						.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			// first, check if this widget has parent
			if ((this.localRelativeLayout.getParent() != null)
					&& (localRelativeLayout != null)) {
				// because we have parent, remove this layout from it's parent
				// group
				((ViewManager) localRelativeLayout.getParent())
						.removeView(localRelativeLayout);
			}
			// finally set layout and EditText to null
			this.localRelativeLayout = null;
			this.editText.removeTextChangedListener(this.listener);
			this.editText = null;
		} else {
			Log.i("Dialog_FullPan", "no EditTextView to remove");
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		
		super.onWindowFocusChanged(hasFocus);
		
		// Width is recalculated on each focus gain, so a rotation takes effect the next time the
		// window gains focus.
		if (hasFocus) {
			int orientation = GetOrientation();
			UpdateWidth(orientation);
		}
	}
	
	/**
	 * Falls back to portrait when there is no current Unity activity or it has no resources. Being
	 * static, it can run in the constructor before any view exists.
	 */
	public static int GetOrientation() { 
		
		if (UnityPlayer.currentActivity != null && UnityPlayer.currentActivity.getResources() != null) {
			return UnityPlayer.currentActivity.getResources().getConfiguration().orientation;
		}
		else {
			return Configuration.ORIENTATION_PORTRAIT;
		}
	}

	/**
	 * screenSize is in pixels. Example: on a 1080x2340 display, landscape uses
	 * 2340, giving a text width of 1872 and a button width of 468. Portrait uses 1080, giving 864
	 * and 216.
	 */
	public void UpdateWidth(int orientation) {
		
		// Returns unchanged until the layout, box and button all exist, so after
		// removeEditTextView this does nothing.
		if(localRelativeLayout == null || this == null || editText == null || button == null) {
			return;
		}
		
		// Sizes come from KeyboardActivity._context rather than from this dialog's own context.
		if(KeyboardActivity._context == null || KeyboardActivity._context.getResources() == null){
			return;
		}
		
		DisplayMetrics displayMetrics = KeyboardActivity._context.getResources().getDisplayMetrics();
		
		if(displayMetrics != null) {
			float screenSize = 0f;
			// The argument decides orientation, not the measured sides. Landscape takes the longer
			// side and portrait the shorter, so the result does not depend on which side the
			// display reports as its width.
			if((orientation) == Configuration.ORIENTATION_LANDSCAPE) {
				int tmpWidth = displayMetrics.widthPixels;
				int tmpHeight = displayMetrics.heightPixels;
				
				// landscape: use the longer side
				screenSize = tmpHeight > tmpWidth ?tmpHeight:tmpWidth;
			} else {
				int tmpWidth = displayMetrics.widthPixels;
				int tmpHeight = displayMetrics.heightPixels;
				
				// portrait: use the shorter side
				screenSize = tmpHeight < tmpWidth ?tmpHeight:tmpWidth;
			}
			
			// set width
			int widthText = (int) (screenSize * 0.8f);

			// Stored so the box's width timer in EditText_FullPan keeps reapplying this value.
			KeyboardActivity.boxWidth = widthText;
			
			Log.i("OpenFullKeyboard", "widthText : " + widthText);
			editText.setWidth(widthText);
			// set done
			int idoneWidth = (int) (screenSize * 0.2f);
			Log.i("OpenFullKeyboard", "widthButton : " + idoneWidth);
			button.setMinimumWidth(10); // minimum button width
			button.setWidth(idoneWidth);
		}
				
		// Alpha changes only in full-screen mode; outside it, both views keep their current alpha.
		if (KeyboardActivity.fullScreen) {
			if(orientation == Configuration.ORIENTATION_LANDSCAPE){
				KeyboardActivity.setAlphaForView(editText, 0);
				KeyboardActivity.setAlphaForView(button, 0);
			}			
			else{
				KeyboardActivity.setAlphaForView(editText, 1);
				KeyboardActivity.setAlphaForView(button, 1);
			}
		}
	}
	
	@Override
	public void show()
	{
		super.show();
				
		// As in the hidden dialog, focus follows super.show() so the box is in a live window
		// before the keyboard is toggled open.
		editText.requestFocus();
		// show the keyboard
        KeyboardActivity.instance().IMM().toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	 @Override
     public void dismiss() {
         Log.d("Dialog_FullPan", "dismiss()");
         // A dismiss that no OK click completed reports onTextCompleted(false).
         if (!textCompleted) {
	         listener.onTextCompleted(false);
         }
         super.dismiss();
     }
	 
	 @Override
	 protected void onStop()
	 {
		 Log.d("Dialog_FullPan", "onStop()");
		 super.onStop();
		 // Detaches the text watcher added in the constructor, so later edits no longer reach the
		 // listener.
		 if(editText != null)
			 editText.removeTextChangedListener(listener);
	 }
}
