package com.zalvovan.uiview.common;

import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The common web view's platform logs.
 */
public class CommonWebViewLog {
    public static final int COMMON_WEBVIEW = 1300;

    /**
     * Sent once when a new plug-in version runs for the first time.
     */
    public static void sendNewVersion(String coreId, String pluginVersion, String gameCode) {
        Map<String, Object> logDataMap = new HashMap<String, Object>();
        logDataMap.put("CoreID", coreId);
        logDataMap.put("PluginVersion", pluginVersion);
        logDataMap.put("GameCode", gameCode);
        LogImpl.getInstance().sendPlatformLog(COMMON_WEBVIEW, 1, logDataMap);
    }
}
