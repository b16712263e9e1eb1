/*
 * Connects a Unity game to the Android soft keyboard. Unity calls the static synchronized entry
 * points, which store option flags or pass requests to the single instance. For each open, the
 * instance builds a RelativeLayout overlay holding either an invisible editor or a visible text
 * field with an OK button. View work is posted to the UI thread with runOnUiThread, and events go
 * back to Unity as UnitySendMessage calls to "KeyboardMessageReceiver". Init must run before Open,
 * because views and the input method manager are built from the context it stores. EditTextClose
 * clears the overlay and editor fields, and a global layout listener reports keyboard height on
 * every layout pass.
 */
package com.MineRio.softInput;

import android.app.Instrumentation;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class KeyboardActivity extends UnityPlayerActivity{
	/**
	 * Tag passed to most of the Log calls made by instance methods.
	 */
	final String tag = "KeyboardActivity";
	/**
	 * Set by the constructor, so the activity Android creates becomes the object every static
	 * entry point reaches through instance().
	 */
	private static KeyboardActivity instance;
	
	//settings
	public static boolean hideInput = false;
	/**
	 * When true and unity4 is false, Open picks the full-resize editor; the hidden editors also
	 * move to the bottom edge.
	 */
	public static boolean adjustResize = false;
	/**
	 * In OpenFullResize this puts the field and button at the top edge with alpha 0; UpdateWidth
	 * later switches alpha with orientation.
	 */
	public static boolean fullScreen = false;
	public static boolean neverEditTextOnTop = false;
	/**
	 * When true, the OK button and onTextCompleted(false) leave the overlay open and only clear or
	 * keep the text.
	 */
	public static boolean keepKeyboardOn = false;
	public static boolean loggingEnabled = false;
	/**
	 * Set by Init when editorVersion is 4; it sends Open to KeyboardFullPan or KeyboardHidden_4
	 * instead of the instance editors.
	 */
	public static boolean unity4 = false;
	public static boolean selectAllTextOnFocus = false;
	public static int maxCharacterNum = 0;
	
	/**
	 * The three editor fields and localRelativeLayout describe the current overlay; EditTextClose
	 * sets all four to null on the UI thread.
	 */
	EditText_Hidden  mainText ;
	EditText_Hidden_NEW  mainTextNEW ;
	
	EditText_FullResize voiceText;
	Button button;
	RelativeLayout localRelativeLayout;
	/**
	 * Stored by Init through setContext; view constructors and IMM() use it, so it must be set
	 * before any open.
	 */
	public static Context _context;
	/**
	 * Copied from Init's setBoxWidth argument.
	 */
	public static int minWidth = 0;
	/**
	 * Holds the latest SetText value until the posted runnable reads it, so two quick calls both
	 * apply the newer text.
	 */
	String textFromUnity;
	static String temp;
	/**
	 * Reset to 0 by the constructor and by OpenFullResize.
	 */
	int fullResizedLayoutChangedNum = 0;
	/**
	 * Set true by OpenFullResize and cleared by the layout listener once it sees a positive keypad
	 * height.
	 */
	boolean first = true;
	String tempText;
	/**
	 * -1 means no position recorded; the layout listener stores voiceText's first on-screen y and
	 * keeps it while it is 0 or more.
	 */
	int posY = -1;
	
	/**
	 * OK button handler for the full-resize overlay: sends the typed text to Unity, then closes
	 * the overlay or empties the field for more input.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The text is read first, because closing later sets voiceText to null on the UI
			// thread.
			instance().onFullTextComplete(voiceText.getText().toString());
			if (keepKeyboardOn == false)
			{
				EditTextClose();
			}
			else if (voiceText != null)
			{
				voiceText.setText("");
			}
		}
	};
	
	boolean isOpened = false;
	
    /**
     * Records itself as the singleton so that calls from Unity reach the running activity.
     */
    public KeyboardActivity()
    {	
    	fullResizedLayoutChangedNum = 0;
    	first = true;
    	instance = this;
    }
    
    /**
     * Returns the recorded instance and creates one only when none has been set yet.
     */
    public static KeyboardActivity instance()
    {
    	if (instance == null)
    	{
    		instance = new KeyboardActivity();
    	}
    	return instance;
    }
    	
 	/**
 	 * The setters below only store static flags; each is read the next time a code path such as
 	 * Open, OpenFullResize or UpdateWidth checks it.
 	 */
 	public static synchronized void SetHideInput(boolean s){
 		if (loggingEnabled)
 		{Log.i("KeyboardActivity", "SetHideInput : " + s);}
 		hideInput = s;
 	}
 	
 	public static synchronized void SetFullScreen(boolean s){
 		if (loggingEnabled)
 		{Log.i("KeyboardActivity", "SetFullScreen : " + s);}
 		fullScreen = s;
 	}
 	
 	/**
 	 * Only flips the adjustResize flag; the window's soft input mode is not changed here.
 	 */
 	public static synchronized void SetSoftInputMode(boolean s){
 		if (loggingEnabled)
 		{Log.i("KeyboardActivity", "adjustResize : " + s);}
 		adjustResize = s;
 	}
 	
 	public static synchronized void KeepKeyboardOn(boolean s){
 		if (loggingEnabled)
 		{Log.i("KeyboardActivity", "keepKeyboardOn : " + s);}
 		keepKeyboardOn = s;
 	}
 	
 	public static synchronized void SetCharacterLimit(int s){
 		if (loggingEnabled)
 		{Log.i("KeyboardActivity", "SetCharacterLimit : " + s);}
 		maxCharacterNum = s;
 	}
 	
 	/**
 	 * Starts at 100 and is overwritten with 80% of the chosen screen dimension by OpenFullResize
 	 * and UpdateWidth.
 	 */
 	public static int boxWidth = 100;
 	/**
 	 * Unity's Done request goes to DoneByUnity, which fires the Done action on the hidden editor
 	 * and notifies KeyboardHidden_4.
 	 */
 	public static synchronized void Done(){
 		if (loggingEnabled)
 		{Log.i("KeyboardActivity", "done by unity");};
 		instance().DoneByUnity();
 	}
 	
 	public static synchronized void SetNeverEditTextOnTop (boolean s){
 	if (loggingEnabled)
 	{Log.i("KeyboardActivity", "neverEditTextOnTop : " + s);}
 		neverEditTextOnTop = s;
 	}
 	
 	/**
 	 * Logs every time, whatever the current loggingEnabled value.
 	 */
 	public static synchronized void EnableLogging (boolean s){
 		Log.i("KeyboardActivity", "EnableLogging : " + s);
 		loggingEnabled = s;
 	}
 	
    /**
     * Routing: with hideInput false, adjustResize true and unity4 false the result is
     * OpenFullResize; any other case with hideInput false goes to KeyboardFullPan. With hideInput
     * true, unity4 picks KeyboardHidden_4 and otherwise OpenHiddenKeyboard_NEW. For example,
     * adjustResize true with unity4 true still opens KeyboardFullPan. Only KeyboardFullPan
     * receives maxLineCount.
     */
    public static synchronized void Open(String text, int keyboardType , boolean alert , String textPlaceholder, boolean selectAllTextOnFocus, int maxLineCount)
    {
    	KeyboardActivity.selectAllTextOnFocus = selectAllTextOnFocus;
    	// Re-registered on every open; setListenerToRootView removes the previous listener, so one
    	// listener stays attached.
    	instance().setListenerToRootView();
    	if (loggingEnabled)
    	{Log.i("KeyboardActivity", "CustomKeyboardActivity open");}
    	
    	if (hideInput == false)
    	{
    		if (adjustResize && unity4 == false)
    		{
    			instance().OpenFullResize(text, keyboardType, alert, textPlaceholder);
    		}
    		else
    		{
    			KeyboardFullPan.open(text, keyboardType, alert, textPlaceholder, maxLineCount);
    		}
    	}
    	else
    	{
    		if(unity4)
    		{
    			KeyboardHidden_4.open(text, keyboardType, alert, textPlaceholder);
    		}
    		else
    		{
    			instance().OpenHiddenKeyboard_NEW(text, keyboardType, alert, textPlaceholder);
    		}
    	}

    }  
    
    
	/**
	 * Forwarded to both hidden paths, the instance editor and KeyboardHidden_4.
	 */
	public static synchronized void SetCursorPosition(int start, int end)
	{
		if (loggingEnabled)
		{Log.i("KeyboardActivity", "SetCursorPosition start: " + start + ",  end : " + end);}
		instance().setCursorPosition(start,end);
		KeyboardHidden_4.setCursorPosition(start,end);
	}

    /**
     * Posted to the UI thread; does nothing when no EditText_Hidden_NEW editor exists.
     */
    void setCursorPosition(final int start, final int end)
    {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
             @Override
             public void run() 
             {
            	 if (mainTextNEW != null)
            	 {
            		 mainTextNEW.SetCursorPosition(start, end);
            	 }
             }

         });	    			
    }
    
	/**
	 * Returns a Configuration orientation constant and falls back to landscape when the activity,
	 * resources or configuration is missing.
	 */
	public static synchronized int GetOrientation()
	{
		if (UnityPlayer.currentActivity != null &&UnityPlayer.currentActivity.getResources() != null && UnityPlayer.currentActivity.getResources().getConfiguration() != null)
		{
			return UnityPlayer.currentActivity.getResources().getConfiguration().orientation;
		}
		else
		{
			return Configuration.ORIENTATION_LANDSCAPE;
		}
		
	}


	
	/**
	 * Goes through removeEditTextView, which skips closing during a Unity pause; CloseInCode below
	 * always closes and sends no OnKeyboardClosed.
	 */
	public static synchronized void Close()
	{
		instance().removeEditTextView();
	}
	public static synchronized void CloseInCode()
	{
		instance().removeEditTextView_NoCheckingStack();
	}

	/**
	 * An editorVersion of exactly 4 selects the unity4 paths; this must be called before Open.
	 */
	public static synchronized void Init(Context context, int setBoxWidth, int editorVersion)
	{
		unity4 = (editorVersion == 4);
		minWidth = setBoxWidth;
		instance().setContext(context);
	}
	
	public static synchronized void SetText(String text)
	{
		instance()._SetText(text);
	}	
	
	public static synchronized void ClearComposition()
	{
		instance()._ClearComposition();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.i(tag, "onCreate");
    }
    
    /**
     * Sends "start,end" as one string; for example, start 3 and end 7 become "3,7".
     */
    void OnCursorChanged(int start, int end)
    {
    	if (loggingEnabled)
    	{Log.i(tag, "OnCursorChanged");}
    	UnityPlayer.UnitySendMessage("KeyboardMessageReceiver", "OnCursorChanged", "" + start + "," + end );
    }
	/**
	 * Only text is forwarded; the composition argument is not sent.
	 */
	void OnTextChanged(String text, String comoposionText)
    {
    	if (loggingEnabled)
    	{Log.i(tag, "OnTextChanged");}
    	UnityPlayer.UnitySendMessage("KeyboardMessageReceiver", "OnTextChanged", text );
    }
    void OnCompositionChanged(String text)
    {
    	if (loggingEnabled)
    	{Log.i(tag, "OnCompositionChanged");}
    	UnityPlayer.UnitySendMessage("KeyboardMessageReceiver", "OnCompositionChanged", text);
    }
    
    /**
     * Receives the keypad height in pixels as a decimal string from the layout listener.
     */
    void UpdateKeyboardHeight(String text)
    {
    	if (loggingEnabled)
    	{Log.i(tag, "UpdateKeyboardHeight");}
    	UnityPlayer.UnitySendMessage("KeyboardMessageReceiver", "UpdateKeyboardHeight", text);
    }
    
    /**
     * A true argument forces the close even when keepKeyboardOn is set, and Unity receives "true"
     * or "false" to match. For example, with keepKeyboardOn true and false passed in, the overlay
     * stays and Unity gets "false".
     */
    public void onTextCompleted(boolean bool)
    {
    	if (loggingEnabled)
    	{Log.i(tag, "onTextCompleted");}
    
    	if (keepKeyboardOn == false || bool)
    	{
    		removeEditTextView();
    	}
    	
    	String by = "false";
    	if (bool)
    	{
    		by = "true";
    	}
    	
    	UnityPlayer.UnitySendMessage("KeyboardMessageReceiver", "onTextCompleted", by );
    	
    	// Uses the same condition as the close above, so the editor references are dropped only
    	// when the overlay is being closed.
    	if (keepKeyboardOn == false || bool)
    	{
        	mainText = null;
        	mainTextNEW = null;
    	}
    }
    
    /**
     * Closes first, unless keepKeyboardOn is set, then passes the full text to Unity.
     */
    public void onFullTextComplete(String text)
    {
    	if (loggingEnabled)
    	{Log.i(tag, "onFullTextComplete : " + text);}
    	
    	if (keepKeyboardOn == false)
    	{
    		removeEditTextView();
    	}
    	
    	UnityPlayer.UnitySendMessage("KeyboardMessageReceiver", "onFullTextComplete", text );
    }
    
    public void onTouch(String text)
    {
    	if (loggingEnabled)
    	{Log.i(tag, "onTouch : " + text);}
    	
    	UnityPlayer.UnitySendMessage("KeyboardMessageReceiver", "onTouch", text);
    }
 
    /**
     * Applies the text on the UI thread to mainText if present, otherwise to mainTextNEW; with
     * neither, it only logs.
     */
    public void _SetText(String text)
    {
    	textFromUnity = text;
    	UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
 		{
         @Override
         public void run() 
         {
        	 if (loggingEnabled)
        	 {Log.i("KeyboardActivity", "keyboard set Text : " + textFromUnity );} 
   	 			if (mainText != null)
    	 			{
       	 		 		mainText.SetTextByUnity(textFromUnity);
    	 			}
    	 			else if (mainTextNEW != null)
    	 			{
       	 		 		mainTextNEW.SetTextByUnity(textFromUnity);
        	 			
          	 		}
    	 			else
    	 			{
    	 				if (loggingEnabled)
    	 				{Log.e(tag, "mainText null");}
    	 			}

         }
 		});
    }

    /**
     * Runs on a new thread so the synchronous key send does not block the caller; exceptions are
     * swallowed and logged only when logging is on.
     */
    public static void simulateKey(final int KeyCode){
    	Thread d = new Thread() {
    		@Override  public void run() {
    			try {        			
    				if (loggingEnabled)
    				{Log.i("simulateKey", "keycode : " + KeyCode);}    				
    				Instrumentation inst = new Instrumentation();
    				inst.sendKeyDownUpSync(KeyCode);
    			} catch (Exception e) {
    				if (loggingEnabled)
    				{Log.e("Exception when sendKeyDownUpSync", e.toString());}
    			}
    		}
    	};
    	
    	d.start();
    }
    
    /**
     * Acts only on the EditText_Hidden editor; an EditText_Hidden_NEW editor is not touched.
     */
    public void _ClearComposition()
    {
    	UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
        @Override
        public void run() 
        {
       	 if (loggingEnabled)
    	 {Log.i(tag, "ClearComposition");}
       	 if (mainText!= null)
       	 {
       		 mainText.ClearComposition();
       	 }
       	 else
       	 {
       		 if (loggingEnabled)
       		 {Log.e(tag, "mainText null");}
       	 }

        }
		});   	
    }
    

    /**
     * Stores the context; the full-screen flag test on the Unity window only decides what gets
     * logged.
     */
    public void setContext(Context context)
    {    	
        if (loggingEnabled)
        {Log.i(tag, "on");}
        
        _context = context;  
        
    	if ((UnityPlayer.currentActivity.getWindow().getAttributes().flags &  WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            // full screen mode
            if (loggingEnabled)
        	{Log.i("UnityPlayer LayoutParams.FLAG_FULLSCREEN",  "true");}
        }
        else if (loggingEnabled)
        {Log.i("UnityPlayer LayoutParams.FLAG_FULLSCREEN",  "false");}
    }
    
    void PluginToUnitySendMessage()
    {
    	 UnityPlayer.UnitySendMessage("GameObjectName", "CallFunctionName", "Message is Txt... Called PluginToUnitySendMessage");
    }
    
    /**
     * Requires _context to be set by Init; with a null _context this call throws
     * NullPointerException.
     */
    InputMethodManager IMM()
    {
    	return (InputMethodManager)_context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    /**
     * Guards every show and hide call made on the input method manager.
     */
    boolean  CheckIMM()
    {
    	if (IMM() == null)
    	{
    		if (loggingEnabled)
    		{Log.e(tag, "No imm");}
    		return false;
    	}
    	else
    	{
    		return true;
    	}
    }

    
    /**
     * Empties any old overlay, then on the UI thread builds a text field on the left and an OK
     * button on the right, sizes them 80% and 20%, adds them over the Unity view, focuses the
     * field and forces the keyboard up.
     */
    public void OpenFullResize(final String text, final int keyboardType , final boolean alert , String textPlaceholder)
    {
    	fullResizedLayoutChangedNum = 0;
    	if (loggingEnabled)
    	{Log.i(tag, "KeyboardActivity OpenFullKeyboard on");}
    	removeEditTextView();//시작하기 전에 비우는거
    	
 	   	UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
 		{
         @Override
         public void run() {

         RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
         
         // Both views share this rule, so they sit on the same edge: bottom normally, top in full
         // screen.
         int align = RelativeLayout.ALIGN_PARENT_BOTTOM;
         if (fullScreen)	   	 	        	 	        		 
         {
        	 align = RelativeLayout.ALIGN_PARENT_TOP;
         }  
         	localLayoutParams.addRule(align);
         	localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

         localRelativeLayout = new RelativeLayout(_context);

        	 voiceText = new EditText_FullResize(_context, keyboardType, text);
        	 voiceText.setText(text);
        	 voiceText.setFocusableInTouchMode(true);
        	
					voiceText.setInputType(keyboardType);
					voiceText.setWillNotDraw(false);
					voiceText.setCursorVisible(true);
					voiceText.setTextColor(0xFF000000);
					voiceText.setBackgroundResource(android.R.drawable.edit_text);						
        	 // Black cursor to match the black text on the default edit background.
        	 EditText_FullResize.setCursorDrawableColor(voiceText, 0xFF000000);
					voiceText.setLayoutParams(localLayoutParams);
					localRelativeLayout.addView(voiceText);

      	 button = new Button(_context);
      	 	// Clearing the transformation method stops the button from showing its label in
      	 	// capitals, so Util.Capitalize controls the OK text's case.
      	 	button.setTransformationMethod(null);
        	 button.setText(Util.Capitalize(_context.getString(android.R.string.ok)));
        	 button.setTextColor(0xFF000000);
        	 button.setBackgroundResource(android.R.drawable.btn_default);		
        	 button.setMinimumWidth(10);
        	 button.setWidth(50);

           RelativeLayout.LayoutParams buttonLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
           buttonLayoutParam.addRule(align);
           buttonLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
           button.setLayoutParams(buttonLayoutParam);
           button.setOnClickListener(mClickListener);					

           localRelativeLayout.addView(button);
      	 
           // Asks the window to show the soft input when a field has focus.
           UnityPlayer.currentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

         if (_context != null && _context.getResources() != null)
         {
      	 				 DisplayMetrics displaymetrics = _context.getResources().getDisplayMetrics();
             if (displaymetrics != null)
             {
	             int screenHeight = displaymetrics.heightPixels;
	             int screenWidth = displaymetrics.widthPixels;
	
	             // Landscape takes the larger dimension and portrait the smaller one. For example,
	             // landscape with width 1080 and height 1920 gives 1920, so the field is 1536 and
	             // the button 384. Portrait with width 1920 and height 1080 gives 1080, so 864 and
	             // 216.
	             int screenSize = screenWidth;
	
	             if (GetOrientation() == Configuration.ORIENTATION_LANDSCAPE) // 2는 landscape
	             {
			                 if (screenHeight > screenWidth)
			                 {
			              	 	 screenSize = screenHeight;
			                 } 
		            }
		            else
		            {
			                 if (screenHeight < screenWidth)
			                 {
			              	 	 screenSize = screenHeight;
			                 } 
		            }
			        
	             int widthText =  (int)(screenSize * 0.8f) ;

	             if (loggingEnabled)
       		 	{Log.i("OpenFullKeyboard","widthText : " + widthText);}
	             boxWidth = widthText;
	             voiceText.setWidth(widthText);	            	
	            	
	             int widthButton =  (int)( screenSize * 0.2f) ;
	             if (loggingEnabled)
       		 	{Log.i("OpenFullKeyboard","widthButton : " + widthButton);}
	             button.setWidth(widthButton);
             }
 			}

       		 // With alpha 0 the views stay laid out and focusable but are not visible.
       		 if (fullScreen)
           {
           	setAlphaForView(voiceText, 0f);
           	setAlphaForView(button, 0f);
           }
           else
           {
               setAlphaForView(voiceText, 1f);
               setAlphaForView(button, 1f);
           }

           ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
           		WindowManager.LayoutParams.WRAP_CONTENT);
           // Adds the overlay as an extra content view across the full width, on top of the Unity
           // view.
           UnityPlayer.currentActivity.getWindow().addContentView(localRelativeLayout, vlp);
    			     			
			voiceText.requestFocus();
    		IMM().toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			
         }
 		});
         // Runs on the calling thread, possibly before the posted runnable has built the views.
         first = true;

     }
     
     
 	/**
 	 * Uppercases the first character and lowercases the rest, so "oK" becomes "Ok". Strings of
 	 * length 0 or 1 are returned unchanged, and null throws.
 	 */
 	public static String capitalize(String line)
 	{
 		if (line.length() > 1)
 		{
		 	return Character.toUpperCase(line.charAt(0)) + line.substring(1).toLowerCase();
 		}
 		else
 		{
 			return line;
 		}
 	}
 	 
 	/**
 	 * Hidden editor path using EditText_Hidden: any existing editor resets its composition, the
 	 * old overlay is removed, then a new editor is built and focused on the UI thread.
 	 */
 	public void OpenHiddenKeyboard(final String text, final int keyboardType , final boolean alert , String textPlaceholder)
    {
    	if (loggingEnabled)
    	{Log.i("KeyboardActivity", "CustomKeyboardActivity OpenHiddenKeyboard on");}
    	if (mainText != null)
    	{
    		mainText.InitComposition();
    	}
    	
    	removeEditTextView();//그리기 전에 전에 만들어져있던 edittext를 삭제하는 코드. 
       	 
       	UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
       		{
				@Override
				public void run() {

					// Top edge by default, bottom edge when adjustResize is set.
					int layout = RelativeLayout.ALIGN_PARENT_TOP;
					if (adjustResize)
					{
						layout = RelativeLayout.ALIGN_PARENT_BOTTOM;
					}
					
					RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				
					localLayoutParams.addRule(layout);
	        	 	localRelativeLayout = new RelativeLayout(_context);

	    				mainText = new EditText_Hidden(_context, keyboardType);

					mainText.setCursorVisible(false);
					mainText.SetTextByUnity(text);
					// A 1 by 1 pixel editor with alpha 0 still takes keyboard input while showing
					// nothing itself.
					mainText.setHeight(1);
					mainText.setWidth(1);
					mainText.setWillNotDraw(true);  // for hand draw the composition text
					setAlphaForView(mainText, 0f);
					mainText.setLayoutParams(localLayoutParams);
					localRelativeLayout.addView(mainText);

					ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					UnityPlayer.currentActivity.getWindow().addContentView(localRelativeLayout, vlp);
			
			
	  				if (loggingEnabled)
	  				{Log.i("KeyboardActivity", "end");}

	  				if (CheckIMM())
		  				{
		  					mainText.requestFocus();
		  					IMM().showSoftInput(mainText, 0);
		   			}		

				}
       		});
        
    }
 	 

    
    /**
     * A zero-duration AlphaAnimation with fillAfter keeps the given alpha after the animation
     * ends, applied through the view's animation rather than its alpha property.
     */
    static void setAlphaForView( View v, float alpha )
    {
        AlphaAnimation animation = new AlphaAnimation( alpha, alpha );
        animation.setDuration( 0 );
        animation.setFillAfter( true );
         v.startAnimation ( animation );
    }

    /**
     * True if any of the three paths reports an open editor.
     */
    public static synchronized boolean IsOpen()
	{
		boolean  result = KeyboardFullPan.IsOpen() || KeyboardHidden_4.IsOpen() || isOpen();
    	if (loggingEnabled)
		{Log.i("KeyboardActivity", "IsOpen : "+ result);}
		return result;
	}
    
    /**
     * True when mainTextNEW or voiceText is set; mainText is not counted.
     */
    static boolean isOpen()
	{
    	return !(instance().mainTextNEW == null && instance().voiceText == null );
	}
    
	/**
	 * Fires the IME Done action on the NEW hidden editor on the UI thread, and calls
	 * KeyboardHidden_4.done() right away without waiting for that runnable.
	 */
	public void DoneByUnity()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
  		{
          @Override
          public void run() 
          {
        	  // the hidden editor completes as on the keyboard's Done
        	  if (mainTextNEW != null)
        		  mainTextNEW.onEditorAction(mainTextNEW, EditorInfo.IME_ACTION_DONE, null);
          }
  		});   
		KeyboardHidden_4.done();
	}
	
    /**
     * When any frame on the current stack is UnityPlayer.nativePause, it returns without closing
     * or notifying, so the keyboard survives a pause. Otherwise Unity is told first, then all
     * three paths are closed.
     */
    public void removeEditTextView() // 삭제하는 method
    {
    	StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

    	// skip closing while Unity is pausing
    	for(StackTraceElement ste : stackTrace){
    	    // Each frame is printed to standard output before it is tested.
    	    System.out.println(ste);
    	    if(ste.toString().contains("com.unity3d.player.UnityPlayer.nativePause"))
    	    {
    	    	if (loggingEnabled)
    	 		{Log.i(tag, "contains (com.unity3d.player.UnityPlayer.nativePause)");}
    	    	return;
    	    }
    	    	
    	}
    	UnityPlayer.UnitySendMessage("KeyboardMessageReceiver", "OnKeyboardClosed", "");
    	if (loggingEnabled)
    	{Log.i(tag, "removeEditTextView");}
    	
    	KeyboardFullPan.close();
    	KeyboardHidden_4.close();
        EditTextClose();
    }
    
    /**
     * Same close sequence with no pause check and no OnKeyboardClosed message to Unity.
     */
    public void removeEditTextView_NoCheckingStack() // 삭제하는 method
    {
    	if (loggingEnabled)
        {Log.i(tag, "removeEditTextView_NoCheckingStack");}
        
        KeyboardFullPan.close();
        KeyboardHidden_4.close();
        EditTextClose();
    }
    
    /**
     * Works only when an overlay exists. On the UI thread it hides the keyboard for each editor
     * that is set, detaches the overlay and clears all references.
     */
    public void EditTextClose()
    {
        if (localRelativeLayout != null)
        {
        	UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
       		{
                @Override
                public void run() 
                {
                	if (CheckIMM())
                	{
                		if (mainText != null)
                		{
                			// The older hidden editor's text is cleared before its keyboard is
                			// hidden.
                			mainText.ClearText();
                			if (loggingEnabled)
                        	{Log.i(tag, "hideSoftInputFromWindow maintext");}
                			IMM().hideSoftInputFromWindow(mainText.getWindowToken(), 0);
                		}
                		if (mainTextNEW != null)
                		{
                			if (loggingEnabled)
                        	{Log.i(tag, "hideSoftInputFromWindow mainTextNEW");}
                			IMM().hideSoftInputFromWindow(mainTextNEW.getWindowToken(), 0);
                		}
                		if (voiceText != null)
                		{
                			if (loggingEnabled)
                        	{Log.i(tag, "hideSoftInputFromWindow voiceText");}
                			IMM().hideSoftInputFromWindow(voiceText.getWindowToken(), 0);
                		}	
                	}
                	
                	// Checked again because a second posted close can run after the first one has
                	// already set the layout to null.
                	if (localRelativeLayout != null)
                	{
                		// A layout that is already detached has no parent, so there is nothing to
                		// remove.
                		if (localRelativeLayout.getParent() != null)
                		{
                			((ViewManager)localRelativeLayout.getParent()).removeView(localRelativeLayout);
                		}
                		
                	}	
  				
                	localRelativeLayout = null;
                	mainText = null;
                	mainTextNEW = null;
                	voiceText = null;
                }
       		});    	
        }
		else
		{
			if (loggingEnabled)
			{Log.i(tag, "no EditTextView to remove");}
		}    
    }
    
    /**
     * Clears the NEW hidden editor on the UI thread and also the KeyboardHidden_4 path.
     */
    public static synchronized void ClearText()
	{
		instance().clearText();
	}
    
    public void clearText()
    {
    	UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
   		{
            @Override
            public void run() 
            {
             	if (mainTextNEW != null)
            	 {
             		mainTextNEW.ClearText();
            	 }
            }
   		});  
    	
    	KeyboardHidden_4.clearText();
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (loggingEnabled)
    	{Log.i(tag, String.valueOf(keyCode));}
        return super.onKeyDown(keyCode, event);
    }
    
	/**
	 * After rotation, KeyboardFullPan is told of the new configuration and the full-resize widths
	 * are recomputed; the switch only logs.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		 
		 int orientation = newConfig.orientation;
		 
		 if (loggingEnabled)
		 {Log.i("onConfigurationChanged", "Configuration : " + orientation);}
		 	
		 KeyboardFullPan.onConfigurationChanged(newConfig);
		 UpdateWidth(orientation);
		 
		 	switch (orientation)
		 	{
		 		case Configuration.ORIENTATION_PORTRAIT:
		 		{
		 			if (loggingEnabled)
				 	{Log.i("onConfigurationChanged", "Configuration.ORIENTATION_PORTRAIT");}
		 		}
		 		break;
		 		case Configuration.ORIENTATION_LANDSCAPE:
		 		{
		 			if (loggingEnabled)
				 	{Log.i("onConfigurationChanged", "Configuration.ORIENTATION_LANDSCAPE");}
		 		}
		 		break;
		 		default:
		 			break;
		 		
		 	}
	}
	
	/**
	 * Kept in a field so setListenerToRootView can remove the old listener before adding a new
	 * one.
	 */
	ViewTreeObserver.OnGlobalLayoutListener		onGlobalLayoutListener = null;
	/**
	 * Installs a layout listener on the content view that reports keypad height to Unity and
	 * records voiceText's position.
	 */
	public void setListenerToRootView()
	{
	    final View activityRootView =  UnityPlayer.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content);
	    if (onGlobalLayoutListener != null)
	    {
	    	activityRootView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
	    }
	    
	    onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() 
		{
			@Override
			public void onGlobalLayout()
			{
				Rect r = new Rect();
			    activityRootView.getWindowVisibleDisplayFrame(r);
			    // The keypad height below is root height minus visible frame height. For example,
			    // root 1920 with a frame from 0 to 1200 gives 720. Any area outside the frame,
			    // such as system bars, also counts, so the value can be above 0 with no keyboard
			    // shown.
			    int screenHeight = activityRootView.getRootView().getHeight();
			     
	
			    // r.bottom is the position above soft keypad or device button.
			    // if keypad is shown, the r.bottom is smaller than that before.
	
			    int keypadHeight = screenHeight - (r.bottom - r.top);
			    if (loggingEnabled)
		 		{Log.d("Keyboard Size", "Size: " + keypadHeight);}
			    
			    // Sent on every layout pass, even when the height has not changed.
			    UpdateKeyboardHeight(String.valueOf(keypadHeight));

			    if (keypadHeight > 0 && first)
			    {
			        first = false;
			    }

			    if (voiceText != null)
			    {
	    			int[] location = new int[2];
	    			voiceText.getLocationOnScreen(location);
	    			
	    			// Recorded only once, until posY is reset below 0.
	    			if (posY < 0)
	    			{
	    				posY = location[1];
	    			}
			    }
			
				if (loggingEnabled)
		 		{Log.i("setListenerToRootView", "onGlobalLayout");}
			}
		};

	   
	    
	    activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
	}

	/**
	 * Runs only when the full-resize overlay exists. It uses the same 80%/20% sizing as
	 * OpenFullResize, with the sizing dimension chosen from GetOrientation() rather than the
	 * argument.
	 */
	public void UpdateWidth(int orientation)
	{
		 if (localRelativeLayout == null || this == null || voiceText == null || button == null)
		 {
			 return;
		 }
		 
	     if (_context != null && _context.getResources() != null)
	     {
	  		 DisplayMetrics displaymetrics = _context.getResources().getDisplayMetrics();
	         if (displaymetrics != null)
	         {
	                 int screenHeight = displaymetrics.heightPixels;
	                 int screenWidth = displaymetrics.widthPixels;
	
	                 int screenSize = screenWidth;
	
	                 if (GetOrientation() == Configuration.ORIENTATION_LANDSCAPE)
	                 {
	                     if (screenHeight > screenWidth)
	                     {
	                   	 screenSize = screenHeight;
	                     } 
	                 }
	                 else
	                 {
	                     if (screenHeight < screenWidth)
	                     {
	                   	 screenSize = screenHeight;
	                     } 
	                 }
	 		        
	                 
	                 int widthText =  (int)(screenSize * 0.8f) ;
	
	                 if (loggingEnabled)
	            		 {Log.i("OpenFullKeyboard","UpdateWidth  widthText : " + widthText);}
	                 boxWidth = widthText;
	                 voiceText.setWidth(widthText);	            	
	            	
	                 int widthButton =  (int)( screenSize * 0.2f) ;
	                 if (loggingEnabled)
	            		 {Log.i("OpenFullKeyboard","UpdateWidth widthButton : " + widthButton);}
	                 
	                 button.setMinimumWidth(10);
	                 button.setWidth(widthButton);
	         }
	 	}
	     
		 // The argument only matters in full screen: landscape hides the views and any other
		 // orientation shows them. For example, full screen in portrait gives alpha 1.
		 if (fullScreen)
		 {
		 	if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		 	{
		 		setAlphaForView(voiceText, 0f);
		 		setAlphaForView(button, 0f);
		 	}
		 	else
		 	{
		 		setAlphaForView(voiceText, 1f);
		 		setAlphaForView(button, 1f);
		 	}
		 }
	}

	/**
	 * Hidden editor path used by Open when unity4 is false. It matches OpenHiddenKeyboard but
	 * builds EditText_Hidden_NEW with the initial text and leaves the editor's size to
	 * wrap_content.
	 */
	public void OpenHiddenKeyboard_NEW(final String text, final int keyboardType , final boolean alert , String textPlaceholder)
    {
    	if (loggingEnabled)
    	{Log.i("KeyboardActivity", "CustomKeyboardActivity OpenHiddenKeyboard on");}

    	removeEditTextView();//그리기 전에 전에 만들어져있던 edittext를 삭제하는 코드. 
       	 
       	UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
       		{
				@Override
				public void run() {
					int layout = RelativeLayout.ALIGN_PARENT_TOP;
					if (adjustResize)
					{
						// Logged whether or not logging is enabled.
						Log.i("KeyboardActivity", "KeyboardActivity.adjustResize");
						layout = RelativeLayout.ALIGN_PARENT_BOTTOM;
					}
					
					RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				
					localLayoutParams.addRule(layout);
					
	        	 	localRelativeLayout = new RelativeLayout(_context);
	
	    			mainTextNEW = new EditText_Hidden_NEW(_context, keyboardType, text);
	
	    			mainTextNEW.setCursorVisible(false);
	    			mainTextNEW.SetTextByUnity(text);
	    			mainTextNEW.setWillNotDraw(true);  // for hand draw the composition text
	    			setAlphaForView(mainTextNEW, 0f);
	    			mainTextNEW.setLayoutParams(localLayoutParams);
	    			localRelativeLayout.addView(mainTextNEW);
	
					ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					UnityPlayer.currentActivity.getWindow().addContentView(localRelativeLayout, vlp);
			
			
	  				if (loggingEnabled)
	  				{Log.i("KeyboardActivity", "end");}

	  				if (CheckIMM())
		  				{
	  					mainTextNEW.requestFocus();
		  				IMM().showSoftInput(mainTextNEW, 0);
		   			}		

				}
       		});
        
    }
    
}
