/*
 * Hosts a one-pixel, fully transparent text field at the bottom of a borderless, undimmed,
 * full-screen dialog, so the soft keyboard can be shown while the field itself stays invisible.
 * Touches on the dialog's layout go to a DialogTouchListener. ClearText, SetCursorPosition and
 * done forward to the field while it exists. removeEditTextView hides the keyboard, detaches the
 * layout and drops both references, after which those forwarding methods do nothing.
 */
package com.MineRio.softInput;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

public class DialogHidden extends Dialog{
	private final KBInputListener listener;
	EditText_Hidden_NEW mainText;
	private boolean textCompleted = false;
	RelativeLayout localRelativeLayout;
	
	/**
	 * Window features must be requested before any content is added, so requestFeature runs ahead
	 * of addContentView below; Android throws if a feature is requested after content exists.
	 */
	public DialogHidden(Context context,final KBInputListener listener, int inputType, String text)
	{		
		super(context);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		// gravity
		super.getWindow().setGravity(Gravity.BOTTOM);
		// remove blank space
		super.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// show soft input
		super.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		// set relative layout
		this.localRelativeLayout = new RelativeLayout(context);
		// Each dialog gets its own touch listener, so its per-finger map starts empty for this
		// dialog.
		DialogTouchListener touchListener = new DialogTouchListener();
		this.localRelativeLayout.setOnTouchListener(touchListener);
		
		this.mainText = new EditText_Hidden_NEW(context,inputType,text);
		
		// A 1x1 size plus alpha 0 below keeps the field in the layout and able to take focus and
		// IME input while nothing visible is drawn.
		this.mainText.setHeight(1); 
		this.mainText.setWidth(1); 
		this.mainText.setWillNotDraw(false);
		this.mainText.setCursorVisible(false);
		this.mainText.SetTextByUnity(text);
		
        this.listener = listener;
        KeyboardActivity.setAlphaForView(mainText, 0);
        
		this.mainText.setLayoutParams(layoutParams);
		this.localRelativeLayout.addView(mainText);
		
		ViewGroup.LayoutParams windowlayoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// add content view to dialog
		super.getWindow().addContentView(this.localRelativeLayout, windowlayoutparams);
		
		if(KeyboardActivity.loggingEnabled) Log.i("DialogHidden","end");
		// fullscreen, no dimming behind the dialog
		super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	public void ClearText(){
		if(mainText != null)
			mainText.ClearText();
	}	
	
	public void SetCursorPosition(int start,int end){
		if(mainText != null)
			mainText.SetCursorPosition(start, end);
	}	
	
	/**
	 * The keyboard is hidden first, while the field still has a window token. The layout is
	 * removed from its parent only when it has one. Afterwards both references are null, so a
	 * second call only logs.
	 */
	public void removeEditTextView() {
		if (localRelativeLayout != null) {
			if(this.mainText != null)
				KeyboardActivity.instance().IMM().hideSoftInputFromWindow(mainText.getWindowToken(),0);
			// first, check if this widget has parent
			if((this.localRelativeLayout.getParent() != null) && (localRelativeLayout != null))
			{
		        // because we have parent, remove this layout from it's parent group
				((ViewManager) localRelativeLayout.getParent()).removeView(localRelativeLayout);
			}
			// finally set layout and EditText to null
			this.localRelativeLayout = null;
			this.mainText.removeTextChangedListener(this.listener);
			this.mainText = null;
		} else {
			Log.i("DialogHidden", "no EditTextView to remove");
		}
	}
	
	/**
	 * Simulates the IME Done key on the field, so the field's own editor-action handling runs as
	 * if it were pressed; does nothing after removeEditTextView.
	 */
	public void done() {
		if (mainText != null)
			mainText.onEditorAction(mainText, EditorInfo.IME_ACTION_DONE, null);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if(KeyboardActivity.loggingEnabled) Log.d("DialogHidden", "onWindowFocusChanged : " + hasFocus);
		
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void show()
	{
		super.show();
		
		// Focus is requested only after super.show(), once the dialog window exists, and then the
		// keyboard is toggled open with SHOW_FORCED.
		mainText.requestFocus();
		// show the keyboard
        KeyboardActivity.instance().IMM().toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	 @Override
     public void dismiss() {
         if(KeyboardActivity.loggingEnabled) Log.d("DialogHidden", "dismiss()");
         // textCompleted is never set to true in this class, so every dismiss reports
         // onTextCompleted(false) before closing.
         if (!textCompleted) {
	         listener.onTextCompleted(false);
         }
         super.dismiss();
     }
	 
	 @Override
	 protected void onStop()
	 {
		 if(KeyboardActivity.loggingEnabled) Log.d("KBDialog", "onStop()");
		 super.onStop();
		 // After removeEditTextView the field is null and this step is skipped.
		 if(mainText != null)
			 mainText.removeTextChangedListener(listener);
	 }
}
