/*
 * Keeps one Activity and switches its window into or out of full-screen immersive mode. onCreate
 * stores the activity, clears the cached model check and decor view, and reads the theme's action
 * bar height. Each system UI method first asks IsEnableActionBar, which is false on three listed
 * models and below Honeycomb. It then looks up the decor view once and posts the flag change to
 * the UI thread.
 */
package kr.co.seltetro.sa;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.View;
import android.view.Window;

@SuppressLint("NewApi")
public class MyActionBar
{
	private static final String TAG2 = "Unity_MyActionBar";
	private static ActionBar actionBar = null;
	private static Activity activity = null;
	private static float actionBarHeight = 0f;
	
	// 액션바/시스템 UI 처리에서 제외되는 기기 검색 결과 (-1: 미검색, 0: 아님, 1: 제외 기기)
	private static int searchExceptModel = -1;
	/**
	 * Computes the model check once and caches it in searchExceptModel until the next onCreate.
	 */
	public static boolean IsExceptModel()
	{
		if(searchExceptModel < 0)
		{
			final String[] exceptModels = { "HUAWEI P6-U06", "XT907", "C2105" };
			String model = Model().trim();
			
			boolean isFound = false;
			for(int i=0; i<exceptModels.length; ++i)
			{
				// Exact match after trimming the model name, so case and spacing must agree.
				if(0 == model.compareTo(exceptModels[i]))
				{
					isFound = true; break;
				}
			}
			
			searchExceptModel = isFound ? 1 : 0;
			
			khan_debug.outs(TAG2, "IsExceptModel():searchExceptModel:" + searchExceptModel);
		}
		
		return searchExceptModel == 1 ? true : false;
	}
	
	public static String Model()
	{
		return Build.MODEL;
	}
	
	public static int GetSDKLevel()
	{
		return Build.VERSION.SDK_INT;
	}
	
	public static boolean IsEnableActionBar()
	{
		// Action bars exist from Honeycomb (API 11).
		return !IsExceptModel() && (GetSDKLevel() >= Build.VERSION_CODES.HONEYCOMB);
	}
	
	public static void onCreate(Activity lactivity)
	{
		activity = lactivity;
		// Reset so a new activity checks the model again and its own window is looked up.
		searchExceptModel = -1;
		mDecorView = null;

		if(IsEnableActionBar())
		{
			TypedArray styledAttributes = activity.getTheme().obtainStyledAttributes(
					new int[] { android.R.attr.actionBarSize });
			// The dimension is in pixels, or 0 if the theme does not define actionBarSize.
			actionBarHeight = styledAttributes.getDimension(0, 0);
			styledAttributes.recycle();

			actionBar = activity.getActionBar();
			
			// A null action bar is only logged, and the height read above is kept.
			if(actionBar == null) { khan_debug.outs(TAG2, "onCreate():actionBar == null "); }
		}
	}
	
	public static float GetActionBarHeight()
    {
        // Stays 0 until onCreate runs on an enabled device.
        return actionBarHeight;
    }
	
	/**
	 * Looked up from the window the first time it is needed after onCreate, then reused by all
	 * three UI methods.
	 */
	private static View mDecorView = null;
	private static void HideSystemUI()
	{
		if(IsEnableActionBar())
		{
			if(mDecorView == null)
			{
				Window w = activity.getWindow();
				if(w != null) mDecorView = w.getDecorView();
			}
			
			if(mDecorView == null)
			{
				khan_debug.outs(TAG2,"HideSystemUI():mDecorView == null "); return;
			}
			
			// Views must be changed on the UI thread, so the flags are posted there instead of
			// being set on the caller's thread.
			activity.runOnUiThread(new Runnable() 
	    	{
	    		@Override
	    		public void run()
	    		{
					// Hides the status and navigation bars; sticky immersive lets a swipe show
					// them briefly before they hide again.
					mDecorView.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LOW_PROFILE // (1 = 0x1)
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // (2 = 0x2)
							| View.SYSTEM_UI_FLAG_FULLSCREEN // (4 = 0x4)
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE // (256 = 0x100)
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // (512 = 0x200)
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // (1024 = 0x400)
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // (4096 = 0x1000)
					);
	    		}
    		});
		}
	}
	
	private static void ShowSystemUI()
	{
		if(IsEnableActionBar())
		{
			if(mDecorView == null)
			{
				Window w = activity.getWindow();
				if(w != null) mDecorView = w.getDecorView();
			}
			
			if(mDecorView == null)
			{
				khan_debug.outs(TAG2,"HideSystemUI():mDecorView == null "); return;
			}

			// Keeping the stable layout flags lays content out as if the bars were hidden, so it
			// does not jump when they appear.
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// 레이아웃 플래그만 남기고 나머지는 해제.
					mDecorView.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					);
				}
			});
		}
	}

	public static void OnWindowFocusChanged(boolean hasFocus)
	{
		if(IsEnableActionBar())
		{
			// Only regaining focus reapplies the flags; losing focus leaves the UI as it is.
			if(hasFocus)
			{
				if(mDecorView == null)
				{
					Window w = activity.getWindow();
					if(w != null) mDecorView = w.getDecorView();
				}

				if(mDecorView == null)
				{
					khan_debug.outs(TAG2,"OnWindowFocusChanged():mDecorView == null "); return;
				}

				// Same flags as HideSystemUI, except low profile.
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// 포커스를 다시 얻으면 몰입 모드(풀스크린)로 되돌린다.
						mDecorView.setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				    	);
					}
				});
			}
		}
	}
}
