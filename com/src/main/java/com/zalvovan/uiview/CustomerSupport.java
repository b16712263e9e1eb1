/*
 * Opens a full-screen customer support dialog on a page chosen by a location value, and forwards
 * lifecycle and file-picker results to it. setLocation maps a caller's base location onto five
 * page constants, and show passes the activity and location to showConsult. showConsult checks
 * permissions, reads user and game data into fields, and requires a consult URL before it sets
 * cookies. It then builds the dialog on the UI thread with a query string made by getConsultUrl.
 * The fields filled by initializeConsult are the shared state that getConsultUrl reads later, so
 * the check must run first.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.customersupport.CustomerSupportDialog;
import com.zalvovan.uiview.customersupport.CustomerSupportLog;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 고객 지원 UI를 제공합니다.
 *
 * @see UIView
 * @see IUIView
 */
public class CustomerSupport implements IUIView {

    // Version Info
    private static final String VERSION = "1.0.0";

    private static final String TAG = CustomerSupport.class.getName();

    /**
     * Base offset for this plug-in's locations; the five public page values are this base plus 0
     * to 4.
     */
    private static int DEFAULT_LOCATION;

    /**
     * 홈 페이지
     */
    public static int HOME;

    /**
     * FAQ 페이지
     */
    public static int FAQ;

    /**
     * 문의 페이지
     */
    public static int INQUIRY;

    /**
     * 가이드 페이지
     */
    public static int GUIDE;

    /**
     * 나의 문의 내역 페이지
     */
    public static int INQUIRY_HISTORY;

    /**
     * These offsets index CUSTOMER_SUPPORT_PAGE_NAMES, so their order must match the order of that
     * array.
     */
    private static final int LOC_HOME = 0;
    private static final int LOC_FAQ = 1;
    private static final int LOC_INQUIRY = 2;
    private static final int LOC_GUIDE = 3;
    private static final int LOC_INQUIRY_HISTORY = 4;

    /**
     * The name sent as urlparam for each offset; for example, offset 2 (INQUIRY) sends "consult"
     * and offset 4 sends "myList".
     */
    private static final String[] CUSTOMER_SUPPORT_PAGE_NAMES = {"home", "faq", "consult", "guide", "myList"};

    private CustomerSupportDialog customerSupportDialog;

    /**
     * Set by initializeConsult only when READ_PHONE_STATE is granted; otherwise it keeps any
     * earlier value, which is null at first.
     */
    private String mobileNumber;
    /**
     * The player ID, copied from the session during initializeConsult and later sent in four
     * separate query parameters.
     */
    private String pinId;
    private String gameCode;
    /**
     * Fixed codes sent unchanged as the consultType, partnerCode and osType query parameters.
     */
    private String consultType = "SDTY0003";
    private String partnerCode = "zalvovan";

    private final String osType = "DVTY0001";

    @Override
    public void setLocation(int DEFAULT_LOCATION,
                            int DEFAULT_LOCATION_EXTERN) {
        // For example, a base of 100 gives HOME 100, FAQ 101, INQUIRY 102, GUIDE 103 and
        // INQUIRY_HISTORY 104; the extern value is ignored.
        CustomerSupport.DEFAULT_LOCATION = DEFAULT_LOCATION;
        HOME = DEFAULT_LOCATION + LOC_HOME;
        FAQ = DEFAULT_LOCATION + LOC_FAQ;
        INQUIRY = DEFAULT_LOCATION + LOC_INQUIRY;
        GUIDE = DEFAULT_LOCATION + LOC_GUIDE;
        INQUIRY_HISTORY = DEFAULT_LOCATION + LOC_INQUIRY_HISTORY;
    }

    /**
     * Show consult page (customerSupport, contact)
     *
     * @param location      show page name(refer to CS page name)
     * @param uiViewListener UIView의 이벤트 전달을 위한 리스너
     */
    @Override
    public void show(int location, UIView.UIViewListener uiViewListener) {
        // The location is passed through unchanged, and getPageName later maps it to a page name.
        Activity mainActivity = ActivityManager.getInstance().getActivity();
        showConsult(mainActivity, location, uiViewListener);
    }

    /**
     * Finish consult dialog
     */
    @Override
    public void close() {
        // Unlike onResume, this dismisses whenever a dialog exists, whether or not it is showing.
        if (customerSupportDialog != null) {
            customerSupportDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        if (customerSupportDialog != null && customerSupportDialog.isShowing()) {
            customerSupportDialog.onResume();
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
        if (customerSupportDialog != null) {
            customerSupportDialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (customerSupportDialog != null && customerSupportDialog.isShowing()) {
            customerSupportDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with the dialog's file request code are forwarded; all other request codes
        // are dropped here.
        if (requestCode == CustomerSupportDialog.REQUEST_FILE) {
            if (customerSupportDialog != null) {
                customerSupportDialog.onActivityResult(requestCode, resultCode, data);
            }
        }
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
     * Each failure (no activity, missing INTERNET permission, null consult URL) sends onFailed and
     * returns before any cookie or dialog work is done.
     */
    private void showConsult(final Activity activity, final int location, final UIView.UIViewListener uiViewListener) {
        if (null == activity) {
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }

        // Check Permission
        boolean isCheckPass = initializeConsult(activity.getApplicationContext());
        // initializeConsult also fills gameCode, pinId and mobileNumber, which getConsultUrl
        // reads, so it has to run before the dialog is built.
        if (isCheckPass == false) {
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }


        SessionImpl session = SessionImpl.getInstance();
        String consultUrl = session.getUrl("consultUrl");
        // Only null counts as missing; an empty URL passes this check.
        if (consultUrl == null) {
            com.zalvovan.Log.e(TAG, "consultUrl: " + consultUrl);
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        } else {
            com.zalvovan.Log.d(TAG, "consultUrl: " + consultUrl);
        }

        Map<String, String> cookies = session.getCommonCookies();
        CookieHelper.setZalvovanCookies(activity, cookies);

        // The dialog is built later on the UI thread, so the view is logged right after posting,
        // possibly before the dialog appears.
        showCustomerSupportDialog(activity, consultUrl, location, uiViewListener);
        CustomerSupportLog.showConsultView();
    }

    /**
     * Only a missing INTERNET permission makes the check fail. A missing READ_PHONE_STATE
     * permission only logs a warning and leaves mobileNumber unset.
     */
    private boolean initializeConsult(Context context) {
        // Check Permission
        boolean isCheckPass = true;
        boolean isPermissionGrantedInternet = Utils.checkPermission(context,
                android.Manifest.permission.INTERNET);
        boolean isPermissionGrantedReadPhoneState = Utils.checkPermission(context,
                android.Manifest.permission.READ_PHONE_STATE);
        // Collects the INTERNET denial message, which is logged at info level only when the check
        // fails.
        StringBuffer stringBuffer = new StringBuffer();
        // Internet Permission Status
        if (isPermissionGrantedInternet == false) {
            stringBuffer.append("Permission Denied" + "\n");
            stringBuffer.append("Please Check AndroidManifest" + "\n");
            stringBuffer.append("<uses-permission android:name=\"android.permission.INTERNET\"/>"
                    + "\n");
            isCheckPass = false;
        }

        // Read PhoneState Permission Status
        if (isPermissionGrantedReadPhoneState == false) {
            StringBuffer warningLog = new StringBuffer();
            warningLog.append("Permission Denied" + "\n");
            warningLog.append("Please Check AndroidManifest" + "\n");
            warningLog
                    .append("<uses-permission android:name=\"android.permission.READ_PHONE_STATE\"/>"
                            + "\n");
            com.zalvovan.Log.w(TAG, warningLog.toString());
        }

        if (isCheckPass == false) {
            com.zalvovan.Log.i(TAG, stringBuffer.toString());
        } else {
            // Fields are refreshed only when the check passes, so a failed check leaves the values
            // from an earlier call in place.
            gameCode = com.zalvovan.Configuration.getGameCode();
            SessionImpl session = SessionImpl.getInstance();
            pinId = session.getPlayerID();
            if (isPermissionGrantedReadPhoneState) {
                mobileNumber = Utils.getMobileNumber(context);
                // With TOA_International, PhoneNumberUtils adds a leading "+" when the number does
                // not already start with one.
                mobileNumber = PhoneNumberUtils.stringFromStringAndTOA(mobileNumber,
                        PhoneNumberUtils.TOA_International);
            }
        }
        return isCheckPass;
    }

    private void showCustomerSupportDialog(final Activity activity,
                                           final String url, final int location, final UIView.UIViewListener uiViewListener) {
        // Dialog work must run on the UI thread; only this part is posted, because the checks and
        // cookie setup above already ran on the caller's thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The previous dialog is dismissed before it is dropped from the field.
                close();
                // The old dialog is cleared after dismissal, so the field is null if building the
                // new URL or dialog throws.
                customerSupportDialog = null;
                String consultUrl = getConsultUrl(activity.getApplicationContext(), url, location);
                // A full-screen translucent theme, in contrast to the coupon dialog's
                // non-fullscreen one.
                int theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;

                com.zalvovan.Log.d(TAG, "consultUrl : " + consultUrl);
                customerSupportDialog = new CustomerSupportDialog(activity, theme,
                        consultUrl);
                // Every dismissal, including those from close and onDestroy, reaches the listener
                // as onClosed.
                customerSupportDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (uiViewListener != null) {
                            uiViewListener.onClosed();
                        }
                    }
                });
                customerSupportDialog.show();
                if (uiViewListener != null) {
                    uiViewListener.onOpened();
                }
            }
        });
    }

    /**
     * Appends fixed and session values as query parameters to the base URL. Only device and
     * mobileNumber are URL-encoded, and every other value is appended as is. For example, HOME
     * gives "?urlparam=home&gameCode=...", while an out-of-range location appends the text "null".
     */
    private String getConsultUrl(Context context, String url, int location) {
        String lcCountry = SessionImpl.getInstance().getCountryCode();
        String lcLocale = Locale.getDefault().getLanguage();
        String osVersion = Build.VERSION.RELEASE;
        String appVersion = Utils.getAppVersion(context);
        String device = Build.MODEL;

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(url);
        stringBuffer.append("?urlparam=");
        stringBuffer.append(getPageName(location));
        stringBuffer.append("&gameCode=");
        stringBuffer.append(gameCode);
        stringBuffer.append("&consultType=");
        stringBuffer.append(consultType);
        stringBuffer.append("&consultUserPinId=");
        stringBuffer.append(pinId);
        stringBuffer.append("&pinId=");
        stringBuffer.append(pinId);
        stringBuffer.append("&nickName=");
        stringBuffer.append(pinId);
        stringBuffer.append("&userId=");
        stringBuffer.append(pinId);
        stringBuffer.append("&partnerCode=");
        stringBuffer.append(partnerCode);
        stringBuffer.append("&osType=");
        stringBuffer.append(osType);
        stringBuffer.append("&osVersion=");
        stringBuffer.append(osVersion);
        stringBuffer.append("&gameVersion=");
        stringBuffer.append(appVersion);
        stringBuffer.append("&lcCountry=");
        stringBuffer.append(lcCountry);
        stringBuffer.append("&lcLocale=");
        stringBuffer.append(lcLocale);
        stringBuffer.append("&device=");
        try {
            // UTF-8 is a charset every Java runtime must support; the catch appends the raw model
            // name if encoding still fails.
            String encodedDevice = URLEncoder.encode(device, "UTF-8");
            stringBuffer.append(encodedDevice);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            stringBuffer.append(device);
        }
        stringBuffer.append("&channelUserId=");
        // This appends a brace-delimited channel-to-ID string without encoding, or nothing when no
        // channel has an ID.
        stringBuffer.append(getChannelUserIDList());
        stringBuffer.append("&nickNameOpenFlag=1");

        // The mobileNumber parameter is left out entirely when the number is null or empty.
        if (TextUtils.isEmpty(mobileNumber) == false) {
            stringBuffer.append("&mobileNumber=");
            try {
                String encodedPhoneNumber = URLEncoder.encode(mobileNumber, "UTF-8");
                stringBuffer.append(encodedPhoneNumber);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                stringBuffer.append(mobileNumber);
            }
        }
        stringBuffer.append("&store=");
        String market = com.zalvovan.Configuration.getMarket();
        stringBuffer.append(market);

        stringBuffer.append("&sdkVer=");
        String SDKVersion = com.zalvovan.Configuration.getSDKVersion();
        stringBuffer.append(SDKVersion);

        stringBuffer.append("&nmlocalizedlevel=");
        String localizedLevel = com.zalvovan.Configuration.getLocalizedLevel();
        stringBuffer.append(localizedLevel);

        return stringBuffer.toString();
    }

    private String getPageName(int location) {
        String pageName = null;

        // For example, with a base of 100, location 102 maps to index 2, "consult", and 105 gives
        // null. Before setLocation runs, every bound is 0, so only location 0 maps, to "home".
        if (DEFAULT_LOCATION <= location && INQUIRY_HISTORY >= location) {
            pageName = CUSTOMER_SUPPORT_PAGE_NAMES[location - DEFAULT_LOCATION];
        }

        return pageName;
    }

    /**
     * Joins each channel that has a non-empty user ID as "name":"id" pairs, in the set's iteration
     * order. For example, two channels give {"a":"x","b":"y"}, and none gives an empty string.
     * Names and IDs are not escaped.
     */
    private String getChannelUserIDList() {
        StringBuilder stringBuilder = new StringBuilder();
        // Get ChannelKey list
        Set<String> channelNameSet = ChannelManager.getInstance().getChannelKeys();
        // Add ChannelUserID if exist
        for (String channelName : channelNameSet) {
            String channelUserID = ChannelManager.getInstance().getChannelID(channelName);
            if (TextUtils.isEmpty(channelUserID) == false) {
                // {"facebook":"user001","line":"user002"}
                if (stringBuilder.length() == 0) {
                    stringBuilder.append("{\"");
                } else {
                    stringBuilder.append("\",\"");
                }
                stringBuilder.append(channelName);
                stringBuilder.append("\":\"");
                stringBuilder.append(channelUserID);
            }
        }
        if (stringBuilder.length() != 0) {
            stringBuilder.append("\"}");
        }
        return stringBuilder.toString();
    }

    // Singleton Getter
    private CustomerSupport() {
        // Runs once, when the holder class initializes, and logs the plug-in version.
        Log.i(TAG, "[Plug-in Version] CustomerSupport : " + VERSION);
    }

    /**
     * JVM class initialization creates the instance lazily, on the first call, and only once.
     */
    public static CustomerSupport getInstance() {
        return CustomerSupportHolder.instance;
    }

    private static class CustomerSupportHolder {
        static final CustomerSupport instance = new CustomerSupport();
    }
}
