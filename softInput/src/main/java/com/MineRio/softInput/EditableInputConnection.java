/*
 * Input connection that hands IME text calls to an EditText_Hidden before running the base
 * behaviour. commitText and setComposingText are forwarded as they are, while finishComposingText
 * commits a non-empty composition and starts the view's ResetCompositTimer. From API 14 on,
 * getEditable returns a private buffer seeded with EditText_Hidden's DUMMY string and the cursor
 * at its end. That buffer replaces its whole content on each insert and refills with DUMMY on each
 * delete.
 */
package com.MineRio.softInput;

import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.inputmethod.BaseInputConnection;

/**
 * Editable Input Connection Extending BaseInputConnection
 * 
 */
public class EditableInputConnection extends BaseInputConnection {
	

	private class MyEditable extends SpannableStringBuilder
	{
	    
	    MyEditable(CharSequence source) 
	    {
	        super(source);
	    }
	    
	    /**
	     * Inserting "ab" anywhere leaves the buffer exactly "ab"; deleting any range leaves the
	     * 1000-character DUMMY again; edits with both ranges empty pass through unchanged.
	     */
	    @Override
	    public SpannableStringBuilder replace(int st, int en, CharSequence source, int start, int end)
	    {
	        if (end > start) 
	        {
	            // Insert case
	            super.replace(0, this.length(), "", 0, 0);
	            return super.replace(0, 0, source, start, end);
	        }
	        else if (en > st) 
	        {
	            // Delete case
	            super.replace(0, this.length(), "", 0, 0);

	            return super.replace(0, 0, EditText_Hidden.getDUMMY(), 0, EditText_Hidden.getDUMMY().length());
	        } 
	        else 
	        {
	            return super.replace(st, en, source, start, end);
	        }
	    }
	}
	
	
	private final EditText_Hidden editText;
	private MyEditable mEditable;

	@Override
	public Editable getEditable()
	{
		Log.i("getEditable", "SDK_INT : " + Build.VERSION.SDK_INT );
		// Below ICE_CREAM_SANDWICH the base editable is used instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			return super.getEditable();
		}
		if (mEditable == null)
		{
			mEditable = new MyEditable(EditText_Hidden.getDUMMY());
			Selection.setSelection(mEditable, EditText_Hidden.getDUMMY().length());
		}
		else if (mEditable.length() == 0)
		{
			// An emptied buffer is refilled with DUMMY and the cursor moved to its end.
			mEditable.append(EditText_Hidden.getDUMMY());
			Selection.setSelection(mEditable, EditText_Hidden.getDUMMY().length());
		}
		return mEditable;
	}
	
	/**
	 * Static, so one value is shared by all connections; EditText_Hidden sets it on each
	 * onCreateInputConnection.
	 */
	public static  boolean NoSuggestion = false;
	
	@Override
	public boolean deleteSurroundingText(int leftLength, int rightLength) {
		return super.deleteSurroundingText(leftLength, rightLength);
	}

	public EditableInputConnection(EditText_Hidden targetView) 
	{
		// true marks this as a full editor for BaseInputConnection.
		super(targetView, true);

		this.editText = targetView;
	}

	// Called when text is committed.
	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) 
	{
		this.editText.commitText(text, newCursorPosition);
		// Forwarded first, so EditText_Hidden reports the text before the base connection applies
		// it.
		return super.commitText(text, newCursorPosition);
	}

	// Called when composing text is set.
	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition) 
	{
		if( KeyboardActivity.loggingEnabled )
			android.util.Log.i("setComposingText", "length : " + text.length());
		
		this.editText.setComposingText(text, newCursorPosition);
		// Forwarded first, so the composition is recorded and reported before the base connection
		// applies it.
		return super.setComposingText(text, newCursorPosition);
	}
	
	@Override
	public boolean finishComposingText() {
		if( KeyboardActivity.loggingEnabled )
			android.util.Log.i("finishComposingText",  "finishComposingText");
		
		if( this.editText.mComposition != null )
		{
			if( this.editText.mComposition.length() > 0 )
			{
				editText.commitText(this.editText.mComposition, 0);
				// Started after the commit because commitText clears the flag this sets; 10 ms
				// later mText and the composition counter are emptied unless another commit
				// arrives first.
				editText.ResetCompositTimer();
				
			}
		}
		
		return super.finishComposingText();
	}
}
