/*
 * Tracks the session's stage, fetches its constants, and passes session and lifecycle events on to
 * plug-ins. createSession stores the activity, registers CommonLog and the UI views and tells them
 * the session exists. initialize then requests the constants from the GMC2 URL; on success getUrl,
 * the country code and the cookies can read them, and every plug-in is told. Work queued through
 * getQueue waits for that answer and runs when it arrives, and the player, token, region and world
 * values that other classes set are read back into the web cookies.
 */
package com.zalvovan.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.log.CommonLog;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IRequest;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The session's core: its status, the constants that initialization fetches from the GMC2 URL
 * (service URLs, countryCode, clientIP, city), the player's values, and the plug-ins that hear the
 * session's changes and the activity's lifecycle.
 */
public class SessionImpl {

    private static final String TAG = SessionImpl.class.getName();

    /**
     * Volatile so a status set in the request callback is seen by other threads; initialize also
     * reads it under its lock.
     */
    private volatile SessionStatus status = SessionStatus.NONE;
    /**
     * A concurrent queue, so runnables may be added from any thread while the callback drains it.
     */
    private final Queue<Runnable> queue = new ConcurrentLinkedQueue<Runnable>();
    /**
     * Copy-on-write, so the loops below can run while a plug-in is added; each loop sees the list
     * as it was when it began.
     */
    private final List<IRequest> plugins = new CopyOnWriteArrayList<IRequest>();
    /**
     * Starts empty, so every getUrl lookup returns null until initialize succeeds.
     */
    private JSONObject constants = new JSONObject();
    /**
     * Made once with the single instance, so it stays the same for the life of the process.
     */
    private final String trackingID = UUID.randomUUID().toString();
    private String playerID;
    private String gameToken;
    private String region;
    private String joinedCountryCode;
    private String world;

    private SessionImpl() {
    }

    public static SessionImpl getInstance() {
        return SessionImplHolder.instance;
    }

    private static class SessionImplHolder {
        static final SessionImpl instance = new SessionImpl();
    }

    public SessionStatus getStatus() {
        return status;
    }

    public void setStatus(SessionStatus status) {
        this.status = status;
    }

    /**
     * Runnables that wait for initialization; they run once it ends, whether it worked or not.
     */
    public Queue<Runnable> getQueue() {
        return queue;
    }

    /**
     * Keeps the activity, registers the plug-ins (CommonLog and the UI views) and tells them that
     * the session exists.
     */
    public boolean createSession(Activity activity) {
        if (activity == null) {
            return false;
        }
        ActivityManager.getInstance().setActivity(activity);
        // The default plug-ins are added only while the list is empty, so a second call does not
        // register them twice; onCreatedSession still reaches every plug-in on each call.
        if (plugins.isEmpty()) {
            plugins.add(CommonLog.getInstance());
            plugins.addAll(UIView.getUIViews());
        }
        // The player ID is reloaded from the device on each call.
        playerID = SessionDataManager.getPlayerID(activity);
        for (IRequest plugin : plugins) {
            plugin.onCreatedSession();
        }
        return true;
    }

    public void addPlugin(IRequest plugin) {
        // Duplicates are judged by equals.
        if (!plugins.contains(plugin)) {
            plugins.add(plugin);
        }
    }

    /**
     * Fetches the constants from the GMC2 URL; INITIALIZED on success, back to NONE on failure.
     */
    public synchronized void initialize() {
        // Only a session in NONE starts a request: INITIALIZING turns away repeat calls until the
        // answer comes, any later stage returns at once, and the reset to NONE on failure lets a
        // later call try again.
        if (SessionStatus.NONE != status) {
            return;
        }
        status = SessionStatus.INITIALIZING;
        ConfigurationImpl configuration = ConfigurationImpl.getInstance();
        // appendQueryParameter encodes each value; with the defaults the query reads
        // gameCode=...&zone=real&market=googleplay.
        String url = Uri.parse(configuration.getGmc2Url()).buildUpon()
                .appendQueryParameter("gameCode", configuration.getGameCode())
                .appendQueryParameter("zone", configuration.getZone())
                .appendQueryParameter("market", configuration.getMarket()).build().toString();
        HttpAsyncTask.request(url, null, new HttpAsyncTask.JSONListener() {
            @Override
            public void onReceived(Result result, JSONObject json) {
                if (!result.isSuccess()) {
                    Log.w(TAG, "no constants : " + result);
                    status = SessionStatus.NONE;
                } else {
                    // The constants are stored before the status changes and before the plug-ins
                    // are told, so code they run already reads the new values.
                    constants = json;
                    status = SessionStatus.INITIALIZED;
                    // the common log fields that come from the constants (country, IP, city)
                    CommonLog.getInstance().onCreatedSession();
                    // CommonLog is in this list too, so it also receives onInitializedSession
                    // after the call above.
                    for (IRequest plugin : plugins) {
                        plugin.onInitializedSession();
                    }
                }
                Runnable runnable;
                // Drained on both paths, so waiting work learns the outcome through getStatus;
                // within this class nothing else drains the queue, so a runnable added after this
                // loop waits for the next answer.
                while ((runnable = queue.poll()) != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * A constant of the GMC2 answer (a service URL such as "noticeUrl"), or null.
     */
    public String getUrl(String key) {
        // The null default makes a missing key return null rather than an empty string.
        return constants.optString(key, null);
    }

    public String getCountryCode() {
        return getUrl("countryCode");
    }

    public String getClientIP() {
        return getUrl("clientIP");
    }

    public String getCity() {
        return getUrl("city");
    }

    public String getPlayerID() {
        return playerID;
    }

    /**
     * Also keeps the player ID on the device.
     */
    public void setPlayerID(String playerID) {
        this.playerID = playerID;
        // Persisted so the next createSession reloads it.
        SessionDataManager.setPlayerID(ActivityManager.getInstance().getApplicationContext(), playerID);
    }

    public String getTrackingID() {
        return trackingID;
    }

    public String getGameToken() {
        return gameToken;
    }

    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getJoinedCountryCode() {
        return joinedCountryCode;
    }

    public void setJoinedCountryCode(String joinedCountryCode) {
        this.joinedCountryCode = joinedCountryCode;
    }

    public String getWorld() {
        return world;
    }

    public void setWorld(String world) {
        this.world = world;
    }

    /**
     * The cookies that every SDK web page gets.
     */
    public Map<String, String> getCommonCookies() {
        Map<String, String> cookies = new HashMap<String, String>();
        cookies.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
        // Values may be null: the player ID, token, region and world until they are set, and the
        // country code until initialize succeeds.
        cookies.put("playerId", playerID);
        cookies.put("gameToken", gameToken);
        cookies.put("countryCode", getCountryCode());
        cookies.put("region", region);
        cookies.put("world", world);
        String language = ConfigurationImpl.getInstance().getLanguage();
        // The configured language wins unless it is empty; otherwise the default locale's string
        // form is used, such as "ko_KR".
        cookies.put("languageCode", TextUtils.isEmpty(language) ? Locale.getDefault().toString() : language);
        return cookies;
    }

    /**
     * The cookies of the promotion (notice) pages.
     */
    public Map<String, String> getCookieForPromotionView() {
        // A new map each call, so callers may change it freely.
        Map<String, String> cookies = new HashMap<String, String>();
        cookies.put("marketType", ConfigurationImpl.getInstance().getMarket());
        cookies.put("sdkVersion", com.zalvovan.Configuration.getSDKVersion());
        cookies.put("timeZone", Utils.getTimeZone());
        cookies.put("deviceKey", Utils.getNMDeviceKey());
        return cookies;
    }

    public void onSignedSession() {
        // Each forwarder below calls the plug-ins in registration order, CommonLog first when
        // createSession added the defaults.
        for (IRequest plugin : plugins) {
            plugin.onSignedSession();
        }
    }

    public void onUpdatedSession(int actionCode) {
        for (IRequest plugin : plugins) {
            plugin.onUpdatedSession(actionCode);
        }
    }

    public void onResume() {
        for (IRequest plugin : plugins) {
            plugin.onResume();
        }
    }

    public void onPause() {
        for (IRequest plugin : plugins) {
            plugin.onPause();
        }
    }

    public void onStop() {
        for (IRequest plugin : plugins) {
            plugin.onStop();
        }
    }

    public void onDestroy() {
        for (IRequest plugin : plugins) {
            plugin.onDestroy();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (IRequest plugin : plugins) {
            plugin.onConfigurationChanged(newConfig);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IRequest plugin : plugins) {
            plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IRequest plugin : plugins) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }
}
