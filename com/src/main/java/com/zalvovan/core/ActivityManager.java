/*
 * Keeps the current activity and an application context that other SDK classes fetch; the single
 * instance is made on the first getInstance call.
 */
package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the game's activity and the application context for the whole SDK.
 */
public class ActivityManager {

    private Activity activity;
    private Context applicationContext;

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return ActivityManagerHolder.instance;
    }

    private static class ActivityManagerHolder {
        static final ActivityManager instance = new ActivityManager();
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Also keeps the activity's application context.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        // A null activity clears the activity but leaves the last application context in place.
        if (activity != null) {
            setApplicationContext(activity);
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context context) {
        if (context != null) {
            // A null context is ignored; when the context gives no application context, the
            // context itself is kept.
            applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }
}
