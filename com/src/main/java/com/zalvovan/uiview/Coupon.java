/*
 * Shows a coupon dialog on the current activity and forwards lifecycle events to it while it is
 * open. show looks up the activity from ActivityManager and hands it to showCoupon. On the UI
 * thread, showCoupon writes coupon and session cookies, replaces any earlier dialog with a new
 * CouponDialog, and reports open and close through the listener. The single instance is created
 * lazily through a holder class, and the couponDialog field holds the state that close, onResume,
 * onConfigurationChanged and onDestroy all act on.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.coupon.CouponDialog;
import com.zalvovan.uiview.coupon.CouponLog;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 쿠폰 관련 UI를 제공합니다.
 *
 * @see UIView
 * @see IUIView
 */
public class Coupon implements IUIView {

    /**
     * 쿠폰 타입
     */
    public static int COUPON;
    private static final String VERSION = "1.0.0";

    private static final String TAG = Coupon.class.getName();

    /**
     * The one dialog this singleton controls; showCoupon replaces it, and every lifecycle hook
     * reads it, so it is null until the first show.
     */
    private CouponDialog couponDialog;

    /**
     * Only the first argument is kept, as the public COUPON value; the extern location is ignored.
     */
    @Override
    public void setLocation(int DEFAULT_LOCATION,
                            int DEFAULT_LOCATION_EXTERN) {
        COUPON = DEFAULT_LOCATION;
    }

    /**
     * 넷마블 쿠폰 화면을 보여준다.
     *
     * @param location      노출시킬 화면(Ex. {@link Coupon#COUPON})
     * @param uiViewListener UIView의 이벤트 전달을 위한 리스너
     */
    @Override
    public void show(int location, UIView.UIViewListener uiViewListener) {
        // The location argument is not used, because there is only one coupon screen; a null
        // activity is handled in showCoupon.
        Activity mainActivity = ActivityManager.getInstance().getActivity();
        showCoupon(mainActivity, uiViewListener);
    }

    /**
     * 열려진 UI 화면을 닫는다.
     */
    @Override
    public void close() {
        // Dismissing only a dialog that is showing keeps close a no-op when nothing is open.
        if (couponDialog != null && couponDialog.isShowing()) {
            couponDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        if (couponDialog != null && couponDialog.isShowing()) {
            couponDialog.onResume();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // Unlike close, this dismisses without checking isShowing; the field keeps its reference
        // afterwards.
        if (couponDialog != null) {
            couponDialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (couponDialog != null && couponDialog.isShowing()) {
            couponDialog.onConfigurationChanged();
        }
    }

    /**
     * The permission, activity-result and session hooks from here to onUpdatedSession take no
     * action for coupons.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreatedSession() {
    }

    @Override
    public void onInitializedSession() {
    }

    @Override
    public void onSignedSession() {
    }

    @Override
    public void onUpdatedSession(int actionCode) {
    }

    /**
     * With no activity, the listener gets onFailed and no dialog or cookie work happens; otherwise
     * all the work is posted to the activity's UI thread.
     */
    private void showCoupon(final Activity activity, final UIView.UIViewListener uiViewListener) {
        if (null == activity) {
            Log.e(TAG, "Activity is null");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }

        // Android views, including dialogs, must be created and shown on the UI thread, so cookie
        // setup and dialog construction run inside this Runnable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SessionImpl session = SessionImpl.getInstance();
                String couponUrl = session.getUrl("couponUrl");

                // Cookies are written before the dialog is built with couponUrl, so they are
                // already stored when it is created.
                setCouponCookie(activity.getApplicationContext(), couponUrl);

                Map<String, String> cookies = session.getCommonCookies();
                CookieHelper.setZalvovanCookies(activity, cookies);

                String gameInfoUrl = session.getUrl("gameInfoUrl");
                int theme = android.R.style.Theme_Translucent_NoTitleBar;
                // An earlier dialog is closed before the field is replaced, so none stays open
                // out of reach of close() and the lifecycle hooks.
                close();
                couponDialog = new CouponDialog(activity, theme, couponUrl, gameInfoUrl,
                        uiViewListener);
                // This fires on every dismissal, whether from close, onDestroy or the user, so the
                // listener gets onClosed in each case.
                couponDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (uiViewListener != null) {
                            uiViewListener.onClosed();
                        }
                    }
                });
                couponDialog.show();

                CouponLog.showCoupon();

                // onOpened is sent only after show has been called, so listeners never see it
                // before the dialog exists.
                if (uiViewListener != null) {
                    uiViewListener.onOpened();
                }
            }
        });
    }

    /**
     * Builds one map of coupon parameters and writes the same values under six host names, a bare
     * and a dot-prefixed form for each of three domains. channelingCode is always "100", and
     * reference carries the coupon URL itself.
     */
    private void setCouponCookie(final Context context, final String couponURL) {
        SessionImpl session = SessionImpl.getInstance();
        Map<String, String> cookieValueMap = new HashMap<String, String>();

        // The configured market must not be null, since convertMarketType calls equalsIgnoreCase
        // on it.
        String market = convertMarketType(com.zalvovan.Configuration.getMarket());
        cookieValueMap.put("marketType", market);
        cookieValueMap.put("gameCode", com.zalvovan.Configuration.getGameCode());
        String gameToken = session.getGameToken();
        cookieValueMap.put("gameToken", gameToken);
        cookieValueMap.put("channelingCode", "100");
        cookieValueMap.put("userId", session.getPlayerID());
        cookieValueMap.put("reference", couponURL);
        cookieValueMap.put("couponVersion", com.zalvovan.Configuration.getSDKVersion());
        cookieValueMap.put("timeZone", Utils.getTimeZone());
        cookieValueMap.put("NS_Lang", Locale.getDefault().toString());
        cookieValueMap.put("NS_Region", session.getRegion());
        CookieHelper.setCookies(context, "zalvovan.net", cookieValueMap);
        CookieHelper.setCookies(context, ".zalvovan.net", cookieValueMap);
        CookieHelper.setCookies(context, "zalvovan.com", cookieValueMap);
        CookieHelper.setCookies(context, ".zalvovan.com", cookieValueMap);
        CookieHelper.setCookies(context, "zalvovan.com.cn", cookieValueMap);
        CookieHelper.setCookies(context, ".zalvovan.com.cn", cookieValueMap);
    }

    /**
     * Following market need to convert code
     * GooglePlay, OneStore
     */
    private String convertMarketType(String market) {
        // "001" is the default, so any market except the second recognised name yields "001". For
        // example, the first name in any case gives "001", the second gives "003", and "other"
        // gives "001".
        String marketCode = "001";
        if (true == market.equalsIgnoreCase("googleplay")) {
            marketCode = "001";
        } else if (true == market.equalsIgnoreCase("onestore")) {
            marketCode = "003";
        }

        return marketCode;
    }

    // Singleton Getter
    private Coupon() {
        // Runs once, when the holder class first initializes, so the plug-in version is logged a
        // single time.
        android.util.Log.i(TAG, "[Plug-in Version] Coupon : " + VERSION);
    }

    /**
     * The holder idiom defers creating the instance until the first call, and JVM class
     * initialization makes that creation happen only once across threads.
     */
    public static Coupon getInstance() {
        return CouponHolder.instance;
    }

    private static class CouponHolder {
        static final Coupon instance = new Coupon();
    }
}
