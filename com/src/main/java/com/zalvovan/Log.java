package com.zalvovan;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.LogImpl;

import java.util.Map;

/**
 * The SDK's log. Messages reach android.util.Log only while Configuration.getUseLog() is on; each
 * names the class and line that logged it. API calls and callbacks also go to the trace log.
 */
public class Log {

    private static final String TAG = "ZalvovanS";

    public static void d(String tag, String msg) {
        if (ConfigurationImpl.getInstance().getUseLog()) {
            android.util.Log.d(tag, msg + LogImpl.getInstance().getCallingClassInfo());
        }
    }

    public static void i(String tag, String msg) {
        if (ConfigurationImpl.getInstance().getUseLog()) {
            android.util.Log.i(tag, msg + LogImpl.getInstance().getCallingClassInfo());
        }
    }

    public static void w(String tag, String msg) {
        if (ConfigurationImpl.getInstance().getUseLog()) {
            android.util.Log.w(tag, msg + LogImpl.getInstance().getCallingClassInfo());
        }
    }

    public static void e(String tag, String msg) {
        if (ConfigurationImpl.getInstance().getUseLog()) {
            android.util.Log.e(tag, msg + LogImpl.getInstance().getCallingClassInfo());
        }
    }

    public static void v(String tag, String msg) {
        if (ConfigurationImpl.getInstance().getUseLog()) {
            android.util.Log.v(tag, msg + LogImpl.getInstance().getCallingClassInfo());
        }
    }

    /**
     * Records a call of a public API with its parameters.
     */
    public static void APICalled(String method, String parameters) {
        i(TAG, "[API Called] " + method + "\n" + parameters);
        LogImpl.getInstance().addTraceLog("[API Called] " + method + "\n" + parameters);
    }

    /**
     * Records the answer that a public API hands to its listener.
     */
    public static void APICallback(String method, String result) {
        i(TAG, "[API Callback] " + method + "\n" + result);
        LogImpl.getInstance().addTraceLog("[API Callback] " + method + "\n" + result);
    }

    /**
     * Sends a game log record to the log server.
     */
    public static void sendGameLog(int logID, int detailID, String pcSeq, Map<String, Object> logDataMap) {
        LogImpl.getInstance().sendGameLog(logID, detailID, pcSeq, logDataMap);
    }
}
