package com.zalvovan;

import android.net.Uri;

import com.zalvovan.uiview.CommonWebView;
import com.zalvovan.uiview.common.CommonWebViewDeepLinkManager;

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

    /**
     * A deep link that reached the app: the rewarded URI goes to the reward listener, the common
     * web view's links (zalvovan://commonwebview/...) to the common web view, any other to the
     * game's deep-link listener.
     */
    public static void onDeepLink(Uri uri) {
        Log.d("AppEvents", "onDeepLink: " + uri);
        if (uri == null) {
            return;
        }
        if (CommonWebViewDeepLinkManager.getRewardedUri().equals(uri)) {
            if (rewardListener != null) {
                rewardListener.onRewarded();
            }
        } else if (CommonWebViewDeepLinkManager.SCHEME.equals(uri.getScheme()) && CommonWebViewDeepLinkManager.HOST.equals(uri.getHost())) {
            CommonWebView.getInstance().onDeepLink(uri);
        } else if (deepLinkListener != null) {
            deepLinkListener.onDeepLink(uri);
        }
    }

    public interface DeepLinkListener {
        void onDeepLink(Uri uri);
    }

    public interface RewardListener {
        void onRewarded();
    }
}
