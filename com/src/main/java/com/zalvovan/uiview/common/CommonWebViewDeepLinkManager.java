package com.zalvovan.uiview.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.zalvovan.AppEvents;
import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;

/**
 * Deep links that the common web view starts: the close and callback links that a /show deep
 * link names, and the link that tells of a reward.
 */
public class CommonWebViewDeepLinkManager {
    private static final String TAG = CommonWebViewDeepLinkManager.class.getName();
    public static final String SCHEME = "zalvovan";
    public static final String HOST = "commonwebview";
    public static final String REWARDED_URI = SCHEME + "://" + HOST + "/rewarded";

    public static Uri getCloseUri(String close) {
        return Uri.parse(close);
    }

    public static Uri getCallbackUri(String callback) {
        return Uri.parse(callback);
    }

    public static Uri getRewardedUri() {
        return Uri.parse(REWARDED_URI);
    }

    /**
     * Opens the deep link: one of this SDK's scheme goes straight to AppEvents, as the app is
     * its target; any other as a VIEW intent from the current activity.
     */
    public static void startDeepLink(Uri uri) {
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null || uri == null) {
            Log.w(TAG, "startDeepLink: activity or uri is null");
            return;
        }
        if (SCHEME.equals(uri.getScheme())) {
            AppEvents.onDeepLink(uri);
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No activity for " + uri);
        }
    }
}
