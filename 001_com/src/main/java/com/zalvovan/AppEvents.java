package com.zalvovan;

import android.net.Uri;

/**
 * The app's events for the game: deep links that open the app, and rewards that a web view
 * grants.
 */
public class AppEvents {
    private static DeepLinkListener deepLinkListener;
    private static RewardListener rewardListener;

    public static void setDeepLinkListener(DeepLinkListener listener) {
        Log.APICalled("void AppEvents.setDeepLinkListener()", "listener : " + listener);
        deepLinkListener = listener;
    }

    public static void setRewardListener(RewardListener listener) {
        Log.APICalled("void AppEvents.setRewardListener()", "listener : " + listener);
        rewardListener = listener;
    }

    public interface DeepLinkListener {
        void onDeepLink(Uri uri);
    }

    public interface RewardListener {
        void onRewarded();
    }
}
