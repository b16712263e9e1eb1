/*
 * Hidden text field that takes soft-keyboard input through an EditableInputConnection and reports
 * it to KeyboardActivity piece by piece. The connection forwards commitText, setComposingText and
 * finishComposingText here. Committed text is passed on through OnTextChanged and then dropped,
 * while the current composition is kept in mComposition and passed on through
 * OnCompositionChanged. Back, the editor action and Enter end editing through onTextCompleted, and
 * a delete or a repeated one-character composition can report an empty text through resetText. The
 * static DUMMY string built in the constructor is what the connection fills its buffer with.
 */
package com.MineRio.softInput;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class EditText_Hidden extends EditText implements TextView.OnEditorActionListener , View.OnKeyListener
{

	/**
	 * Shared by every instance and rebuilt by each constructor; EditableInputConnection seeds and
	 * refills its editable buffer with it.
	 */
	private static String DUMMY;
	public static String getDUMMY() {
		return DUMMY;
	}
	public static void setDUMMY(String dUMMY) {
		DUMMY = dUMMY;
	}


	/**
	 * Bitmask of InputType flags; only TYPE_TEXT_FLAG_NO_SUGGESTIONS and TYPE_TEXT_FLAG_MULTI_LINE
	 * are tested here.
	 */
	protected int keyboardType = 0;

	/**
	 * Committed text waiting to be reported; commitText appends to it and empties it again right
	 * after OnTextChanged.
	 */
	protected String mText = new String();
	/**
	 * Text the IME is composing now, replaced on each setComposingText and emptied on each commit.
	 */
	protected String mComposition = new String();

	/**
	 * Replaced by a new connection on every onCreateInputConnection call.
	 */
	protected EditableInputConnection editableInputConnection;



	public EditText_Hidden(Context context , int keyboardType) {
		super(context);
		this.keyboardType = keyboardType;
		setOnEditorActionListener(this);
		setOnKeyListener(this);
		

		// Starts DUMMY afresh and appends one '\0' per pass, giving 1000 characters.
		setDUMMY( "" );

		for (int i = 0; i < 1000; i++) {
			setDUMMY( DUMMY + "\0" );
		}
	}
	
	public void InitComposition()
	{
		mComposition = "";
	}
	
	/**
	 * Empties both fields and the view without reporting to KeyboardActivity, unlike resetText.
	 */
	public void ClearText()
	{
		if( KeyboardActivity.loggingEnabled )
			android.util.Log.i("EditText_Hidden", "ClearText");
		mText = "";
		mComposition = "";
		this.setText("");
	}
	
	/**
	 * Reports an empty text and composition, used when a delete finds nothing left or a committed
	 * character is composed again.
	 */
	public void resetText()
	{
		if( KeyboardActivity.loggingEnabled )
			android.util.Log.i("commitText", "resetText");
		
		mText = "";
		mComposition = "";
		
		KeyboardActivity.instance().OnTextChanged(mText, mComposition);
		 ShowWholeText();
	}

	/**
	 * Appends text to mText, reports it with an empty composition, then empties mText, so each
	 * commit is reported on its own: composing "a" and committing "a" gives OnTextChanged("a",
	 * ""). Clearing the flag stops a pending ResetCompositTimer task from clearing state.
	 */
	public void commitText(CharSequence text, int newCursorPosition) {
		timerCheckIfAtuallyCompositionWasTyped = false;
		if( KeyboardActivity.loggingEnabled )
		{
			android.util.Log.i("commitText", "text : " + text.toString());
			android.util.Log.i("commitText", "mComposition : " + mComposition.toString());
		}
		// True when the IME commits exactly what it was composing; only other commits are
		// remembered in lastCommitText.
		boolean compositionComplete = mComposition.equals(text.toString());
		mText += text.toString();
		if (!compositionComplete)
		{
			lastCommitText =  text;
		}
			
		mComposition = "";
		
		// Any setComposingText since the last commit drops the remembered text, so the repeat
		// check in setComposingText only follows commits made without composing.
		if(compositCount>0)
			lastCommitText = "";
		
		KeyboardActivity.instance().OnTextChanged(mText, mComposition);
		 ShowWholeText();
		 mText = "";
		 compositCount = 0;
	}
	
	/**
	 * The stored text goes out together with the next commit, since commitText appends to it.
	 */
	public void SetTextByUnity(String text)
	{
		mText = text;
	}
	/**
	 * Posted to the UI thread because ResetCompositTimer calls it from its Timer thread; it
	 * empties mText and the counter, not mComposition.
	 */
	public void ClearComposition()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mText = "";
				compositCount = 0;
			}});
	}
	
	void ShowWholeText()
	{
		String whole = mText + mComposition;
		if( KeyboardActivity.loggingEnabled )
		{
			android.util.Log.i("Whole Text", "text : " + whole.toString());
		}
	}
	
	/**
	 * Set by ResetCompositTimer and cleared by commitText; the timer task clears state only if no
	 * commit came in between.
	 */
	public boolean timerCheckIfAtuallyCompositionWasTyped = false;
	Timer timer;

	/**
	 * Number of setComposingText calls since the last commit, key press or new connection.
	 */
	int compositCount = 0;
	/**
	 * Last commit that did not match the composition, compared against one-character compositions.
	 */
	CharSequence lastCommitText = "";
	/**
	 * With lastCommitText "a" and a new composition "a", resetText reports an empty text first,
	 * then "a" goes out as the composition; any other composition forgets lastCommitText.
	 */
	public void setComposingText(CharSequence text, int newCursorPosition) {
		compositCount++;
		
		// A single character composition repeating the last committed text resets the text.
		if( text!=null && text.length() == 1 && lastCommitText.equals(text) )
		{
			resetText();
		}
		else
		{
			lastCommitText = "";
		}

		{
			mComposition = text.toString();
			KeyboardActivity.instance().OnCompositionChanged(mComposition);
		}

		
		if( KeyboardActivity.loggingEnabled )
			android.util.Log.i("setComposingText", "text : " + text.toString());
		ShowWholeText();
	}

	// Creates Input connection.
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		if( KeyboardActivity.loggingEnabled )
			android.util.Log.i("onCreateInputConnection", "softInpuMode : " + keyboardType);
		// The IME always gets TYPE_NULL; keyboardType only steers suggestions, imeOptions and
		// Done. NoSuggestion, set next, is static, so that write works even before
		// editableInputConnection is first assigned at the end of this method.
		outAttrs.inputType = InputType.TYPE_NULL;
		
		// TYPE_TEXT_FLAG_NO_SUGGESTIONS turns suggestions off.
		if ( (((keyboardType) & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS))
			editableInputConnection.NoSuggestion = true;
		else
			editableInputConnection.NoSuggestion = false;

		compositCount = 0;
		// NO_FULLSCREEN is left out only when the window does not adjust-resize and suggestions
		// are off.
		if ( (!KeyboardActivity.adjustResize) && editableInputConnection.NoSuggestion )
		{
			outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		}
		else
		{
			outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN;
		}

		// With TYPE_TEXT_FLAG_MULTI_LINE set, no Done action is requested, and OnDone commits "\n"
		// instead of completing.
		if ( (((keyboardType) & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == InputType.TYPE_TEXT_FLAG_MULTI_LINE))
		{

		}
		else
		{
			outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
		}

		if( KeyboardActivity.loggingEnabled )
			android.util.Log.i("onCreateInputConnection", "onCreateInputConnection");
		
		// The connection holds this view and forwards the IME's text calls back to it.
		editableInputConnection = new EditableInputConnection(this);
		return editableInputConnection;
	}

	// / Should test whether textInterface is text editor.
	@Override
	public boolean onCheckIsTextEditor() {
		// Returning true lets the IME attach to this view.
		return true;
	}

	// / If key event is Back, commit the composition and complete the text.
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if( KeyboardActivity.loggingEnabled )
				android.util.Log.i("onKeyPreIme", "KeyEvent.KEYCODE_BACK");
			// Only the key-down completes; the key-up is consumed too.
			if (event.getAction() != KeyEvent.ACTION_DOWN)
				return true;
			// Pending composition is reported before editing is finished.
			this.commitText(mComposition, 0);
			// Finish Editing text.
			KeyboardActivity.instance().onTextCompleted(true);
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}

	// / Should test whether ime action should be done.
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		compositCount = 0;
	// Action ids 1 to IME_ACTION_PREVIOUS, or any key-up event, run OnDone; other events are
	// consumed with nothing done.
	if ((actionId > 0 && actionId <= EditorInfo.IME_ACTION_PREVIOUS) || (event != null && event.getAction() == KeyEvent.ACTION_UP)) {
			
			OnDone(  actionId );
		}
		return true;
	}
	
	/**
	 * Commits and clears any pending composition first; multi-line fields then get a line break
	 * and keep editing, others drop the composition and finish with onTextCompleted(false).
	 */
	public void OnDone(int actionId) {
		if( mComposition.length()  > 0)
		{
			this.commitText(mComposition, 0);
			
			this.setText("");
		}
		
		if ( (((keyboardType) & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == InputType.TYPE_TEXT_FLAG_MULTI_LINE))
		{
			if( KeyboardActivity.loggingEnabled )
				android.util.Log.i("onEditorAction", "event.getAction() == KeyEvent.ACTION_UP");
			this.commitText("\n", 0);
		} else {
			if( KeyboardActivity.loggingEnabled )
				android.util.Log.i("onEditorAction", "actionId : " + actionId);
			mComposition = "";
			// Finish Editing text.
			KeyboardActivity.instance().onTextCompleted(false);
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if( KeyboardActivity.loggingEnabled )
			android.util.Log.i("onKeyDown", String.valueOf(keyCode));

		// Check delete key.
		if (keyCode == KeyEvent.KEYCODE_DEL) 
		{
			compositCount = 0;
			if( KeyboardActivity.loggingEnabled )
				android.util.Log.i("keyCode", "KeyEvent.KEYCODE_DEL");
				
			// Snapshot of committed plus composing text as it stands when the key arrives.
			final String whole = mText + mComposition;
			if( KeyboardActivity.loggingEnabled )
			{
				android.util.Log.i("whole", whole);
				android.util.Log.i("whole.length()", String.valueOf(whole.length() ) );
				
				android.util.Log.i("mText", mText);
			}
			if (whole.length() == 1)
			{
				if( KeyboardActivity.loggingEnabled )
					android.util.Log.i("length", "whole.length() == 1");
			}
			else
			{
				if( KeyboardActivity.loggingEnabled )
					android.util.Log.i("length", "whole.length() != 1");
			}
			if( mText == "|" )
			{
				if( KeyboardActivity.loggingEnabled )
					android.util.Log.i("mText", "mText == |");
			}
			else
			{
				if( KeyboardActivity.loggingEnabled )
					android.util.Log.i("mText != |", mText);
			}
			
			// An empty field, or a lone "|" in mText, reports an empty text through resetText; the
			// checks above only log.
			if ( whole.length() == 0) {
				if( KeyboardActivity.loggingEnabled )
					android.util.Log.i("resetText", "whole.length() == 0");
				resetText();
			}
			if ( whole.length() == 1 && mText.equals("|")) {
				if( KeyboardActivity.loggingEnabled )
					android.util.Log.i("resetText", "(whole.length() == 1 && mText.equals(|)");
				resetText();
			}

			

		}
		// Check if key is 0-9.
		else if (KeyEvent.KEYCODE_0 <= keyCode && keyCode <= KeyEvent.KEYCODE_9) {
			compositCount = 0;
			// Digits are committed directly: KEYCODE_7 minus KEYCODE_0 gives "7".
			this.commitText("" + (keyCode - KeyEvent.KEYCODE_0), 0);
		}
		// The key still reaches EditText's own handling after the steps above.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		if( KeyboardActivity.loggingEnabled )
			android.util.Log.i("onTextChanged", text.toString());
	}

	/**
	 * Schedules a one-shot task 10 ms ahead that calls ClearComposition unless commitText clears
	 * the flag first; while a task is pending, further calls return without rescheduling.
	 */
	void ResetCompositTimer()
	{
		android.util.Log.i("EditText_Hidden", "ResetCompositTimer");
		if( timer != null)return;
		
		timerCheckIfAtuallyCompositionWasTyped = true;
		TimerTask timerTask = new TimerTask()
		{
			public void run()
			{
				if( timerCheckIfAtuallyCompositionWasTyped )
				{
					ClearComposition();
				}
				
				timerCheckIfAtuallyCompositionWasTyped = false;
				// Ends the timer's thread once this run is over.
				timer.cancel();
				timer = null;
			}
		};
		timer = new Timer("MyTimer"); //Create the timer
		timer.schedule(timerTask, 10);//Start the timer

	}


	@Override
	public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
		if( KeyboardActivity.loggingEnabled )
			android.util.Log.i("onKey", String.valueOf(keyCode));

		int action = keyEvent.getAction();
		if( action == 2 )// KeyEvent.ACTION_MULTIPLE
		{
			String text = keyEvent.getCharacters();

			if ( text.equals( getDUMMY() )   == false )
			{
			}
		}

		// Returning false lets the key event go on to the view's normal handling.
		return false;
	}

}
