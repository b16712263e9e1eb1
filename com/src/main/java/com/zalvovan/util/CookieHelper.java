package com.zalvovan.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.zalvovan.core.ConfigurationImpl;

import java.util.Map;

/**
 * Writes the SDK's cookies into the WebViews' CookieManager.
 */
public class CookieHelper {

    private static final String[] ZALVOVAN_DOMAINS = {".zalvovan.net", ".zalvovan.com", ".zalvovan.com.cn"};

    /**
     * Sets the cookies on the SDK's domains and on the host of the GMC2 URL, whose constants name
     * the pages.
     */
    public static void setZalvovanCookies(Activity activity, Map<String, String> cookies) {
        for (String domain : ZALVOVAN_DOMAINS) {
            setCookies(activity, domain, cookies);
        }
        String host = Uri.parse(ConfigurationImpl.getInstance().getGmc2Url()).getHost();
        if (!TextUtils.isEmpty(host)) {
            setCookies(activity, host, cookies);
        }
    }

    /**
     * Null values are left out.
     */
    public static void setCookies(Context context, String domain, Map<String, String> cookies) {
        if (cookies == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            if (entry.getValue() != null) {
                cookieManager.setCookie(domain, entry.getKey() + "=" + entry.getValue() + "; domain=" + domain + "; path=/");
            }
        }
        cookieManager.flush();
    }
}
