/*
 * Shows a yes/no dialog and short or long toasts on the stored Activity's UI thread, for a caller
 * that does not wait for the answer. The caller sets the texts with Alert_SetTxt, calls
 * Alert_ShowDlg, then polls Alert_IsUserClicked until it is true and reads Alert_ResultYesNo.
 * onCreate must run first, since every display method posts through the activity.
 */
package kr.co.seltetro.sa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public class MyAlert {
	private static final String TAG2 = "Unity_MyAlert";
    /**
     * Prefix for a class-loader resource path, so the icon is looked up as /assets/ plus alertIcon
     * on the classpath.
     */
    private static final String FILE_PATH = "/assets/";
    
	static Activity activity = null;
	
	public static void onCreate(Activity lactivity)
	{
		activity = lactivity;
	}
	
	/**
	 * These texts are read when the posted dialog code runs, not when Alert_ShowDlg is called.
	 */
	static String alertTitle = "";
	static String alertData = "";
	static String alertYes = "";
	static String alertNo = "";
	static String alertIcon = "";
	/**
	 * The caller polls Alert_IsUserClicked, then reads Alert_ResultYesNo. The result is written
	 * before the click flag, and both are volatile, so a clicked answer is read whole.
	 */
	static volatile boolean alertUserClick_b = false;
	static volatile boolean alertResult_b = false;
	
	public static void Alert_SetTxt(String title,String data,String yes,String no,String icon)
	{
		alertTitle = title;
		alertData = data;
		alertYes = yes;
		alertNo = no;
		alertIcon = icon;
	}
	
	public static boolean Alert_IsUserClicked()
	{
		return alertUserClick_b;
	}
	
	public static boolean Alert_ResultYesNo()
	{
		return alertResult_b;
	}
	
	public static void Alert_ShowDlg()
	{
		khan_debug.outs(TAG2, "Alert_ShowDlg()");
        // Cleared before posting so a poll cannot see the previous answer's click; alertResult_b
        // keeps its old value until the new answer.
        alertUserClick_b = false;
		activity.runOnUiThread(new Runnable() 
    	{
    		@Override
    		public void run()
    		{
    			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
    			{
    		        @Override
    		        public void onClick(DialogInterface dialog, int which)
    		        {
    		            // Any other button value is ignored, and only positive and negative
    		            // buttons are set here.
    		            switch (which)
    		            {
    		            case DialogInterface.BUTTON_POSITIVE:
			            	alertResult_b = true; // 예
			            	alertUserClick_b = true;
			                dialog.dismiss();
			                khan_debug.outs(TAG2, "Alert_ShowDlg():YES");
    		                break;

    		            case DialogInterface.BUTTON_NEGATIVE:
			            	alertResult_b = false; // 아니오
			            	alertUserClick_b = true;
    		            	dialog.dismiss();
    		            	khan_debug.outs(TAG2, "Alert_ShowDlg():NO");
    		                break;
    		            }
    		        }
    		    };
    		    
    		    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
    		    
    		    // An empty or one-character icon name means no icon.
    		    if(alertIcon.length() > 1)
    		    {
    		    	Drawable icon= null;
    		    	khan_debug.outs(TAG2, "icon name : [" + FILE_PATH + alertIcon + "]");
    		    	// getClass() here is the anonymous Runnable, and its class resolves the
    		    	// absolute resource path.
    		    	InputStream is = getClass().getResourceAsStream(FILE_PATH + alertIcon);
    		    	icon = Drawable.createFromStream(is, alertIcon);
    		    	// The stream is closed after decoding, and any close failure is ignored.
    		    	if(is != null)
    		    	{
    		    		try { is.close(); } catch (IOException e) { }
    		    	}
    		    	alert.setIcon(icon);
    		    	khan_debug.outs(TAG2, "flag 2");
    		    	
    		    }
    		    
    		    alert.setTitle(alertTitle).setMessage(alertData).setPositiveButton(alertYes, dialogClickListener)
	    		    .setNegativeButton(alertNo, dialogClickListener);
    		    // Back or a touch outside the dialog answers No.
    		    alert.setOnCancelListener(new DialogInterface.OnCancelListener()
    		    {
    		    	@Override
    		    	public void onCancel(DialogInterface dialog)
    		    	{
    		    		alertResult_b = false;
    		    		alertUserClick_b = true;
    		    	}
    		    });
    		    
    		    // findViewById finds the message view only after show has built the dialog.
    		    AlertDialog dialog = alert.show();
    		    TextView messageView = dialog.findViewById(android.R.id.message);
    		    messageView.setGravity(Gravity.CENTER); // 가운데로..
    		}
		});
	}
	
	/**
	 * Posted to the UI thread, so callers may be on any thread; msg is final so the runnable can
	 * capture it.
	 */
	public static void Toast_Short(final String msg)
    {
    	activity.runOnUiThread(new Runnable() 
    	{
    		@Override public void run() { Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show(); }
		});
    }
	
	public static void Toast_Long(final String msg)
    {
    	activity.runOnUiThread(new Runnable() 
    	{
    		@Override public void run() { Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show(); }
		});
    }
}
