package com.zalvovan.uiview.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the common web view keeps on the device: the day a page was closed with "not today"
 * (yyyyMMdd, per URL) and the plug-in version last run.
 */
public class CommonWebViewDataManager {
    private static final String PREFERENCES = "com.zalvovan.uiview.common";
    private static final String KEY_TRANSACTION = "transaction_";
    private static final String KEY_VERSION = "version";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Returns the day the page was last closed with "not today", or "" when it never was.
     */
    public static String loadTransactions(Context context, String url) {
        return getPreferences(context).getString(KEY_TRANSACTION + url, "");
    }

    public static void saveTransactions(Context context, String url, String date) {
        getPreferences(context).edit().putString(KEY_TRANSACTION + url, date).apply();
    }

    /**
     * Returns the version last saved, or "" before the first run.
     */
    public static String getVersion(Context context) {
        return getPreferences(context).getString(KEY_VERSION, "");
    }

    public static void setVersion(Context context, String version) {
        getPreferences(context).edit().putString(KEY_VERSION, version).apply();
    }
}
