/*
 * Shows a URL in a dialog over the current activity through one lazily created singleton. The
 * dialog can be started by the static show methods or by deep links whose path is /show, /close or
 * /callback. The singleton's fields hold the live dialog, the wrapper listener from the last
 * static show and the callback taken from the last /show link. Session callbacks record the
 * activity's requested orientation in a static field. That orientation is reapplied whenever
 * rotation is not enabled and again each time a dialog is dismissed. Dialog creation is always
 * posted to the main looper, so listeners hear onOpened only after that posted work has run.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.common.CommonWebViewDataManager;
import com.zalvovan.uiview.common.CommonWebViewDeepLinkManager;
import com.zalvovan.uiview.common.CommonWebViewDialog;
import com.zalvovan.uiview.common.CommonWebViewLog;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class CommonWebView implements IUIView, IDeepLink {

    private static final String TAG = CommonWebView.class.getName();
    public static final String VERSION = "1.4.0.4007.11";
    /**
     * Holds the last location passed to setLocation; the saveMode argument is not used by the
     * shown code.
     */
    public static int COMMON_WEBVIEW = 0;

    /**
     * Set from the callback query parameter of a /show deep link, read through getCallback, and
     * reset to null by /close and by both listeners' onClosed.
     */
    private String callbackKit;
    /**
     * Static, so the orientation captured in onCreatedSession is the one restored by every
     * dialog's dismiss listener; it holds 0 until that callback runs.
     */
    private static int savedOrientation;

    /**
     * Set to the wrapper listener by the three-argument static show and cleared in that wrapper's
     * onClosed; the /callback deep link fires it.
     */
    private UIView.UIViewListener savedListener;
    /**
     * Null until the first showDialog run on the main thread, then replaced by a new dialog on
     * every later show.
     */
    private CommonWebViewDialog commonWebViewDialog;

    @Override
    public void setLocation(int location, int saveMode) {
        COMMON_WEBVIEW = location;
    }

    /**
     * No URL can be derived from a location, so this overload only logs and reports onFailed to a
     * non-null listener.
     */
    @Override
    public void show(int location, @Nullable UIView.UIViewListener listener) {
        Log.w(TAG, "Cannot know url to load");
        Log.w(TAG, "Use this API: show(String url, UIViewListener listener)");

        if (null != listener) {
            listener.onFailed();
        }
    }

    /**
     * Closes only a dialog that exists and is showing, so calling it repeatedly or before any show
     * does nothing.
     */
    @Override
    public void close() {
        if (commonWebViewDialog != null) {
            if (commonWebViewDialog.isShowing()) {
                commonWebViewDialog.close();
            }
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Same guard as close, so a destroyed activity does not leave a visible dialog behind.
        if (commonWebViewDialog != null) {
            if (commonWebViewDialog.isShowing()) {
                commonWebViewDialog.close();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Forwards the change only to a visible dialog, leaving hidden or absent dialogs
        // untouched.
        if (commonWebViewDialog != null) {
            if (commonWebViewDialog.isShowing()) {
                commonWebViewDialog.onConfigurationChanged();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Each invalid input shows an alert with its own bracketed code appended to a localized
     * message and returns early. A null activity is only logged, because the alert builder needs
     * an activity.
     */
    @Override
    public void onDeepLink(Uri uri) {
        Log.d(TAG, "onDeepLink: " + uri);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.w(TAG, "activity is null");
            return;
        }

        if (uri == null) {
            Log.w(TAG, "onDeepLink: uri is null");

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(
                    activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_common_webview_unexpected_error"))
                            + " [-5010100]");
            builder.setNegativeButton(activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_common_webview_confirm")), null);
            builder.create().show();
            return;
        }

        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            Log.w(TAG, "path is null or empty.");

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(
                    activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_common_webview_unexpected_error"))
                            + " [-5010101]");
            builder.setNegativeButton(activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_common_webview_confirm")), null);
            builder.create().show();
            return;
        }

        // Routes on the exact path string; any other path, such as a trailing-slash variant,
        // reaches the default error alert.
        switch (path) {
            case "/show":
                // Only url is required; callback and close may be absent, and an empty value is
                // treated like a missing one.
                String url = uri.getQueryParameter("url");
                final String callback = uri.getQueryParameter("callback");
                final String close = uri.getQueryParameter("close");
                Log.d(TAG, "/show url: " + url + ", callback: " + callback + ", close: " + close);

                if (TextUtils.isEmpty(url)) {
                    Log.w(TAG, "url is null or empty.");

                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(
                            activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_common_webview_unexpected_error"))
                                    + " [-5011002]");
                    builder.setNegativeButton(activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_common_webview_confirm")), null);
                    builder.create().show();
                    return;
                }

                // Stored before the dialog is posted, so getCallback already returns it while the
                // dialog is opening.
                callbackKit = callback;

                if (!TextUtils.isEmpty(close)) {
                    Log.d(TAG, "start close deeplink.");
                    // The close deep link is started right away, before the dialog is posted, not
                    // when the dialog closes.
                    CommonWebViewDeepLinkManager.startDeepLink(CommonWebViewDeepLinkManager.getCloseUri(close));
                }

                // Default configuration; with rotation off, showDialog applies savedOrientation.
                final CommonWebViewConfiguration configuration = new CommonWebViewConfiguration.Builder().build();

                // This listener is not stored in savedListener, so a later /callback link fires
                // whatever the last static show saved, not this one.
                showDialog(activity, url, configuration, new UIView.UIViewListener() {
                    @Override
                    public void onOpened() {
                        Log.d(TAG, "onDeepLink CommonWebView Opened");
                    }

                    @Override
                    public void onClosed() {
                        Log.d(TAG, "onDeepLink CommonWebView Closed");

                        // Uses the callback value captured from this link's query, so a later
                        // /show that overwrites callbackKit does not change it.
                        if (!TextUtils.isEmpty(callback)) {
                            Log.d(TAG, "start callback deeplink.");
                            CommonWebViewDeepLinkManager.startDeepLink(CommonWebViewDeepLinkManager.getCallbackUri(callback));
                        }

                        callbackKit = null;
                    }

                    @Override
                    public void onFailed() {
                        Log.d(TAG, "onDeepLink CommonWebView Failed");
                    }

                    @Override
                    public void onRewarded() {
                        Log.d(TAG, "onDeepLink CommonWebView Rewarded");
                        Uri uri = CommonWebViewDeepLinkManager.getRewardedUri();
                        CommonWebViewDeepLinkManager.startDeepLink(uri);
                    }
                });
                break;
            case "/close":
                // Uses dismiss without the isShowing check; the dismiss listener set in showDialog
                // then restores the saved orientation.
                if (commonWebViewDialog != null) {
                    commonWebViewDialog.dismiss();
                }
                callbackKit = null;
                break;
            case "/callback":
                // For a dialog opened by the three-argument static show, this runs the wrapper's
                // onClosed, which clears shared state and notifies the caller without dismissing
                // the dialog.
                if (savedListener != null) {
                    savedListener.onClosed();
                }
                break;
            default:
                Log.w(TAG, "undefined path.");

                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(
                        activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_common_webview_unexpected_error"))
                                + " [-5010102]");
                builder.setNegativeButton(activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_common_webview_confirm")), null);
                builder.create().show();
                break;
        }
    }

    @Override
    public void onCreatedSession() {
        // Sends the new-version log only on the first session after the stored version differs
        // from VERSION, because isNewVersion also overwrites the stored value.
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            final String coreId = "CommonWebView";
            final String pluginVersion = VERSION;
            final String gameCode = ConfigurationImpl.getInstance().getGameCode();

            CommonWebViewLog.sendNewVersion(coreId, pluginVersion, gameCode);
        }

        // Captures the orientation the activity requested before any dialog changes it;
        // getActivity must be non-null here.
        savedOrientation = ActivityManager.getInstance().getActivity().getRequestedOrientation();
    }

    @Override
    public void onInitializedSession() {

    }

    @Override
    public void onSignedSession() {

    }

    @Override
    public void onUpdatedSession(int playStatus) {

    }

    public String getCallback() {
        return callbackKit;
    }



    /**
     * Delegates with a default configuration, so rotation follows the saved orientation.
     */
    public static void show(String url, final UIView.UIViewListener uiViewListener) {
        final String log_method = "void CommonWebView.show()";
        final String log_parameters = "Parameters\n"
                + "url : " + url + "\n"
                + "listener : " + uiViewListener;

        Log.APICalled(log_method, log_parameters);
        Log.d(TAG, log_parameters);

        final CommonWebViewConfiguration configuration = new CommonWebViewConfiguration.Builder().build();
        show(url, configuration, uiViewListener);
    }

    public static void show(String url, CommonWebViewConfiguration configuration, final UIView.UIViewListener uiViewListener) {
        final String log_method = "void CommonWebView.show()";
        final String log_parameters = "Parameters\n"
                + "url : " + url + "\n"
                + "configuration : " + configuration + "\n"
                + "listener : " + uiViewListener;

        Log.APICalled(log_method, log_parameters);
        Log.d(TAG, log_parameters);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.w(TAG, "activity is null");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }

        // The stored string is compared with today's date formatted as yyyyMMdd in the default
        // locale. It must be non-null, since equals is called on it.
        String date = CommonWebViewDataManager.loadTransactions(activity.getApplicationContext(), url);
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date systemDate = new Date();
        String systemTime = df.format(systemDate);
        if (date.equals(systemTime)) {
            Log.i(TAG, "Not Show Today");
            // A dialog suppressed for today is reported as onClosed, not onFailed, so callers
            // cannot tell it apart from a user close.
            if (uiViewListener != null) {
                uiViewListener.onClosed();
            }

            return;
        }

        UIView.UIViewListener listener = new UIView.UIViewListener() {
            @Override
            public void onOpened() {
                if (uiViewListener != null) {
                    uiViewListener.onOpened();
                }
            }

            @Override
            public void onClosed() {
                // Clears shared singleton state before forwarding, so the caller's onClosed
                // already sees getCallback return null.
                CommonWebView.getInstance().savedListener = null;
                CommonWebView.getInstance().callbackKit = null;

                if (uiViewListener != null) {
                    uiViewListener.onClosed();
                }
            }

            @Override
            public void onFailed() {
                if (uiViewListener != null) {
                    uiViewListener.onFailed();
                }
            }

            @Override
            public void onRewarded() {
                if (uiViewListener != null) {
                    uiViewListener.onRewarded();
                }
            }
        };

        // Saved before the dialog is posted, so a /callback deep link arriving while it opens can
        // still reach this listener.
        CommonWebView.getInstance().savedListener = listener;

        CommonWebView.getInstance().showDialog(activity, url, configuration, listener);
    }


    /**
     * Captures the arguments in final locals and posts all UI work to the main looper, so this may
     * be called from any thread and returns before the dialog exists.
     */
    private void showDialog(Activity activity, String url, CommonWebViewConfiguration configuration, UIView.UIViewListener listener) {

        final Activity fActivity = activity;
        final String fUrl = url;
        final CommonWebViewConfiguration fConfiguration = configuration;
        final UIView.UIViewListener fListener = listener;

        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                final int theme = com.zalvovan.Configuration.UIVIEW_DEFAULT_THEME;

                // cookie setting
                Map<String, String> cookies = SessionImpl.getInstance().getCommonCookies();
                // Session cookies are written through CookieHelper before the dialog is
                // constructed.
                CookieHelper.setZalvovanCookies(fActivity, cookies);

                // A null configuration counts as rotation disabled and restores savedOrientation
                // instead of switching to sensor rotation.
                if (fConfiguration != null && fConfiguration.isUseRotation()) {
                    fActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    fActivity.setRequestedOrientation(savedOrientation);
                }

                CommonWebView commonWebView = CommonWebView.getInstance();
                commonWebView.commonWebViewDialog = new CommonWebViewDialog(fActivity, theme, fUrl, fConfiguration, fListener);

                // Restores savedOrientation on whichever activity is current when the dialog is
                // dismissed, not necessarily fActivity.
                commonWebView.commonWebViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ActivityManager.getInstance().getActivity().setRequestedOrientation(savedOrientation);
                    }
                });

                commonWebView.commonWebViewDialog.show();

                // Fired right after show on the main thread, so for static callers onOpened is
                // always asynchronous.
                if (fListener != null) {
                    fListener.onOpened();
                }
            }
        });
    }

    /**
     * Returns true only when the stored version differs from VERSION, writing VERSION back at the
     * same time. For example, a stored "1.4.0.4007.10" yields true once and false on every later
     * call; the stored value must be non-null.
     */
    boolean isNewVersion(Context context){
        String postVersion = CommonWebViewDataManager.getVersion(context);
        String currentVersion = VERSION;
        boolean isNewVersion = false;

        if (!postVersion.equals(currentVersion)) {
            CommonWebViewDataManager.setVersion(context, currentVersion);
            isNewVersion = true;

        }
        return isNewVersion;
    }

    private CommonWebView() {
        // Logs the version once, when the holder class creates the single instance.
        android.util.Log.i(TAG, "[Plug-in Version] CommonWebView : " + VERSION);
    }

    public static CommonWebView getInstance() {
        return CommonWebViewHolder.instance;
    }

    /**
     * The JVM initialises this holder on the first getInstance call, so the instance is created
     * lazily and exactly once.
     */
    private static class CommonWebViewHolder {
        static final CommonWebView instance = new CommonWebView();
    }
}
