/*
 * Hidden text field that uses the platform's standard input connection and reports the whole text
 * and cursor to KeyboardActivity. The constructor loads the initial text. Until the text first
 * differs from it, onTextChanged only places the selection; after that it shrinks the view to 1x1
 * and reports each change through OnTextChanged and OnCursorChanged. onTextChanged also cuts text
 * longer than maxCharacterNum, and onEditorAction delivers the text through onFullTextComplete or
 * inserts a line break for multi-line Enter at cursorStart.
 */
package com.MineRio.softInput;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

public class EditText_Hidden_NEW extends EditText implements TextView.OnEditorActionListener 
{
	
	int keyboardType = 0;
	/**
	 * False until the text first differs from firstText; after the constructor nothing sets it
	 * back.
	 */
	boolean initComplete = false;
	/**
	 * The initial text, with null turned into "".
	 */
	String firstText;
	int cursorStart = 0;
	int cursorEnd = 0;

	public EditText_Hidden_NEW(Context context , int kType, String initText) {
		super(context);

		firstText = initText;

		if ( firstText == null)
			firstText = "";
		
		//do not show the first time
		initComplete = false;
		// firstText is already set, so the onTextChanged this raises sees equal text and only
		// places the selection; earlier calls see firstText null and take the null branch.
		this.setText(initText);


		keyboardType = kType;
		setOnEditorActionListener(this);

	}


	public void SetTextByUnity(String text)
	{
		this.setText( text );
	}

	public void ClearText()
	{
		if( KeyboardActivity.loggingEnabled )
			android.util.Log.i("EditText_Hidden", "ClearText");
		this.setText("");
	}

	/**
	 * Clamps both ends to 0 through the text length, stores them and selects: with 5 characters,
	 * (-2, 9) becomes (0, 5).
	 */
	public void SetCursorPosition(int start, int end)
	{
		if( KeyboardActivity.loggingEnabled )
			android.util.Log.i("EditText_Hidden_NEW", "SetCursorPosition start: " + start);
		if( KeyboardActivity.loggingEnabled )
			android.util.Log.i("EditText_Hidden_NEW", "SetCursorPosition end : " + end);

		int textLen = this.getText().length();
		if ( textLen < 0)
			textLen = 0;

		if ( start < 0)
			start = 0;
		if( start > textLen)
			start = textLen;
		if ( end < 0)
			end = 0;
		if( end > textLen)
			end = textLen;

		cursorStart = start;
		cursorEnd = end;

		this.setSelection(start, end);
	}


	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if( KeyboardActivity.loggingEnabled )
			android.util.Log.i("FullEditText", "TextView getText : " + v.getText().toString() );
		if( KeyboardActivity.loggingEnabled )
			android.util.Log.i("FullEditText", "actionId : " + actionId );
		if( KeyboardActivity.loggingEnabled )
			android.util.Log.i("FullEditText", "onEditorAction : " + event );
		// Action ids 1 to IME_ACTION_PREVIOUS hand the whole text to onFullTextComplete; with
		// keepKeyboardOn the field is then emptied for the next entry.
		if ((actionId > 0 && actionId <= EditorInfo.IME_ACTION_PREVIOUS)) {

			KeyboardActivity.instance().onFullTextComplete( v.getText().toString() );

			if( KeyboardActivity.keepKeyboardOn )
				v.setText("");

		}
		else if( (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) )
		{
			// Only multi-line fields act on Enter key-down; for others the event is consumed with
			// nothing done.
			if ( (((keyboardType) & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == InputType.TYPE_TEXT_FLAG_MULTI_LINE) )
			{
				// Insert a line break at the cursor.
				int cursor_pos = cursorStart;
				if( KeyboardActivity.loggingEnabled )
					android.util.Log.i("FullEditText", "cursorStart : " + String.valueOf(cursor_pos) );
				String text = v.getText().toString();
				// cursorStart can be past the end if the text shrank. With text "ab" and
				// cursorStart 1, the result is "a\nb" and the cursor behind the break,
				// OnCursorChanged(2, 2).
				if ( cursor_pos > text.length() )
					cursor_pos = text.length();
				text = new StringBuilder(text).insert(cursor_pos, "\n").toString();
				v.setText( text );
				// Re-read after setText so end_pos is bounded by what the view actually holds.
				text = v.getText().toString();
				int end_pos = Math.min(cursor_pos + 1, text.length());
				KeyboardActivity.instance().OnCursorChanged(end_pos, end_pos);
				this.setSelection( end_pos);
			}
		}
		// Always true, so every editor action counts as handled.
		return true;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// The base connection is built first; the options and inputType written below overwrite
		// what it put in outAttrs.
		InputConnection conn = super.onCreateInputConnection(outAttrs);

		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN;

		if ( (((keyboardType) & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != InputType.TYPE_TEXT_FLAG_MULTI_LINE) )
		{
			outAttrs.imeOptions = outAttrs.imeOptions | EditorInfo.IME_ACTION_DONE;
		}
		else
		{
			// Multi-line fields get IME_FLAG_NO_ENTER_ACTION instead of the Done action.
			outAttrs.imeOptions |= (EditorInfo.IME_FLAG_NO_ENTER_ACTION);
		}

		// Unlike EditText_Hidden, the IME sees the caller's keyboardType.
		outAttrs.inputType = keyboardType;

		return conn;
	}

	// / If key event is Back, complete the text.
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if( KeyboardActivity.loggingEnabled )
			android.util.Log.i("onKeyPreIme", "onKeyPreIme : " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if( KeyboardActivity.loggingEnabled )
				android.util.Log.i("onKeyPreIme", "KeyEvent.KEYCODE_BACK");

			// Finish Editing text, once a press: the key-up is consumed too.
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				KeyboardActivity.instance().onTextCompleted(true);
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if( KeyboardActivity.loggingEnabled )
			android.util.Log.i("onKeyDown", String.valueOf(keyCode));

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		if( KeyboardActivity.loggingEnabled )
			android.util.Log.i("onTextChanged", text.toString());

		boolean textTypeSelected = false;

		// A limit of 0 or less means no limit.
		if (KeyboardActivity.maxCharacterNum > 0 ) {
			String txt = text.toString();

			if( TextUtils.isEmpty(txt) == false)
			{
				// With a limit of 10, an 11-character text is cut to its first 10; setText runs
				// onTextChanged again with those 10, and that inner call does the reporting, so
				// textTypeSelected makes this outer call skip it.
				if ( txt.length() >= KeyboardActivity.maxCharacterNum + 1 )
				{
					txt = txt.substring(0,KeyboardActivity.maxCharacterNum);
					textTypeSelected = true;
					this.setText(txt);

					SetCursorPosition( txt.length(), txt.length() );
					KeyboardActivity.instance().OnCursorChanged(txt.length(), txt.length());
				}
			}
		}
		if( textTypeSelected == false)
		{
			if ( this.firstText == null )
			{
				initComplete = false;
			}
			else
			{
				// Any text different from firstText ends the initial phase and shrinks the view to
				// 1 by 1 pixels.
				if ( this.firstText!=null && text!=null && this.firstText.compareTo( text.toString() )!=0 )
				{

					initComplete = true;
					this.setHeight(1);
					this.setWidth(1);
				}

				// In the initial phase the selection covers all text when selectAllTextOnFocus is
				// set, else the caret goes to the end, and nothing is reported.
				if ( initComplete==false )
				{
					if (KeyboardActivity.selectAllTextOnFocus)
						SetCursorPosition(0, text.length());
					else
						SetCursorPosition(text.length(), text.length());
				}
				else
				{

					// Keeps cursorStart current so a later multi-line Enter inserts the break at
					// the caret.
					cursorStart = getSelectionStart();
					cursorEnd = getSelectionEnd();
					KeyboardActivity.instance().OnTextChanged( text.toString(), "");
					KeyboardActivity.instance().OnCursorChanged(getSelectionStart(), getSelectionEnd());
				}
			}
		}
	}
}
