/*
 * Keeps one shared JSON template of common fields that every log entry carries: device, OS,
 * locale, session IDs, channel type, plus any extra key/value pairs held in LogExtensionCache. A
 * single instance is created lazily through a holder class, and its constructor fills the first
 * values. Session lifecycle callbacks and cache change notifications never edit the template
 * directly. Each one queues a Runnable on LogManager.LogThread, which compares old and new values,
 * writes the changes, and calls the listener's onUpdated only when something actually changed.
 * onCreatedSession must run for cache notifications to arrive, because its task is what registers
 * this object with LogExtensionCache. getCommonLogJSONCopy turns the template into a per-entry
 * object stamped with the current time and a random key.
 */
package com.zalvovan.log;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.cache.LogExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IRequest;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both a session/activity lifecycle receiver (IRequest) and a LogExtensionCache listener,
 * so that session state and cache entries flow into a single template.
 */
public class CommonLog implements IRequest, LogExtensionCache.CacheEventListener {
    /**
     * Used only as the log tag when the Android ID comes back empty.
     */
    private static final String TAG = CommonLog.class.getSimpleName();

    /**
     * The template. It is written by the constructor and by the queued tasks, and read by
     * getCommonLog. Keys are the fixed "I_" fields plus whatever keys LogExtensionCache holds.
     */
    private JSONObject commonLogJSON;
    /**
     * May be null. Every change-detecting task checks it before calling onUpdated.
     */
    private CommonLogEventListener commonLogEventListener;

    /**
     * Holds a single listener; setting a new one replaces the previous one.
     */
    public void setCommonLogEventListener(CommonLogEventListener commonLogEventListener) {
        this.commonLogEventListener = commonLogEventListener;
    }

    /**
     * The string form is what getCommonLogJSONCopy reparses, so the copy it builds shares no
     * objects with the template.
     */
    public synchronized String getCommonLog() {
        return commonLogJSON.toString();
    }

    /**
     * Builds the object for one log entry. On JSONException it returns an empty object rather than
     * null, so callers always receive a usable JSONObject.
     */
    JSONObject getCommonLogJSONCopy() {
        JSONObject commonLogCopy;
        try {
            // SimpleDateFormat instances are not thread-safe, so a fresh one per call avoids
            // sharing. The pattern separates milliseconds with a colon, not a period.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
            String curTime = dateFormat.format(Calendar.getInstance().getTime());
            // A UUID string is 36 characters with 4 hyphens. Removing them leaves 32 hex digits,
            // uppercased with a fixed locale so the result does not depend on the device's default
            // locale.
            String logKey = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
            // Reparsing the serialized template means the puts below change only the copy.
            commonLogCopy = new JSONObject(getCommonLog());
            // These three keys are written after the copy is made, so they override any cache
            // entry with the same name.
            commonLogCopy.put("I_Now", curTime);
            commonLogCopy.put("I_NMTimestamp", Utils.getCurrentTimeMillis());
            commonLogCopy.put("I_LogKey", logKey);
        } catch (JSONException e) {
            e.printStackTrace();
            commonLogCopy = new JSONObject();
        }
        return commonLogCopy;
    }

    /**
     * Refreshes every fixed field, overwriting the constructor's values. Unlike the other
     * callbacks it does not compare values or notify the listener. Its task ends by registering
     * for cache notifications.
     */
    @Override
    public synchronized void onCreatedSession() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Context context = ActivityManager.getInstance().getApplicationContext();
                try {
                    commonLogJSON.put("I_CountryCD", SessionImpl.getInstance().getCountryCode());
                    commonLogJSON.put("I_OS", "1"); // 1: Android
                    commonLogJSON.put("I_DeviceOSVersion", Build.VERSION.RELEASE);
                    commonLogJSON.put("I_DeviceModel", Utils.getDeviceModelName());
                    commonLogJSON.put("I_PID", SessionImpl.getInstance().getPlayerID());
                    commonLogJSON.put("I_TimeZone", Utils.getTimeZoneOnLog());
                    commonLogJSON.put("I_LanguageCD", Locale.getDefault().toString()); // en_US
                    commonLogJSON.put("I_SDKVersion", Configuration.getSDKVersion());
                    commonLogJSON.put("I_ChannelType", "100"); // default normal
                    commonLogJSON.put("I_ConnectIP", getClientIP());
                    commonLogJSON.put("I_TID", SessionImpl.getInstance().getTrackingID());
                    commonLogJSON.put("I_GameVersion", Utils.getAppVersion(context));
                    // Region, joined country code and world are reset to empty here. They are
                    // filled later by onSignedSession and onUpdatedSession.
                    commonLogJSON.put("I_Region", new String());
                    commonLogJSON.put("I_UDID", getAndroidID(context));
                    // Stores whatever ID is available right away. If the ID arrives later through
                    // the callback, another queued task overwrites this key.
                    commonLogJSON.put("I_PlatformADID", getAdvertisingID(context));
                    commonLogJSON.put("I_JoinedCountryCode", new String());
                    commonLogJSON.put("I_World", new String());
                    commonLogJSON.put("I_City", getCity());
                    commonLogJSON.put("I_GameCode", Configuration.getGameCode());
                    // Cache entries are merged after the fixed keys, so a cache key named like an
                    // "I_" field replaces its value. Entries whose value is null are skipped.
                    Set<String> cacheKeys = LogExtensionCache.getInstance().keySet();
                    for (String key : cacheKeys) {
                        String value = LogExtensionCache.getInstance().get(key);
                        if (value != null) {
                            commonLogJSON.put(key, value);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // From here on, cache put, update and remove notifications reach this object and
                // keep the template in step with the cache.
                LogExtensionCache.getInstance().registerListener(CommonLog.this);
            }
        };
        /* Runnable Put */
        LogManager.LogThread.getInstance().put(runnable);
    }

    /**
     * Refreshes the player ID and sets the channel type to "100" whatever channels are connected.
     * If either value changed, the listener fires once. For example, an old PID of "" and a new
     * PID of "abc" give one put and one onUpdated call.
     */
    @Override
    public synchronized void onInitializedSession() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isUpdated = false;
                try {
                    // optString turns a missing key into "" (or "100" for channel type). A missing
                    // key whose new value equals that default therefore does not count as a
                    // change.
                    String oldPID = commonLogJSON.optString("I_PID", "");
                    String pid = SessionImpl.getInstance().getPlayerID();
                    if (!oldPID.equals(pid)) {
                        commonLogJSON.put("I_PID", pid);
                        isUpdated = true;
                    }

                    String oldChannelType = commonLogJSON.optString("I_ChannelType", "100");
                    String channelType = "100"; // guest
                    if (!oldChannelType.equals(channelType)) {
                        commonLogJSON.put("I_ChannelType", channelType);
                        isUpdated = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (isUpdated) {
                    if (commonLogEventListener != null) {
                        commonLogEventListener.onUpdated();
                    }
                }
            }
        };
        /* Runnable Put */
        LogManager.LogThread.getInstance().put(runnable);
    }

    /**
     * Refreshes region, joined country code and the channel type computed from connected channels.
     * The three checks share one flag, so at most one onUpdated call results.
     */
    @Override
    public synchronized void onSignedSession() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isUpdated = false;
                try {
                    String oldRegion = commonLogJSON.optString("I_Region", "");
                    String region = getRegion();
                    if (!oldRegion.equals(region)) {
                        commonLogJSON.put("I_Region", region);
                        isUpdated = true;
                    }

                    String oldJoinedCountryCode = commonLogJSON.optString("I_JoinedCountryCode", "");
                    String joinedCountryCode = getJoinedCountryCode();
                    if (!oldJoinedCountryCode.equals(joinedCountryCode)) {
                        commonLogJSON.put("I_JoinedCountryCode", joinedCountryCode);
                        isUpdated = true;
                    }

                    String oldChannelType = commonLogJSON.optString("I_ChannelType", "100");
                    // Unlike onInitializedSession, the channel type here comes from the channels
                    // that are actually connected.
                    String channelType = getChannelTypeData();
                    if (!oldChannelType.equals(channelType)) {
                        commonLogJSON.put("I_ChannelType", channelType);
                        isUpdated = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (isUpdated) {
                    if (commonLogEventListener != null) {
                        commonLogEventListener.onUpdated();
                    }
                }
            }
        };
        /* Runnable Put */
        LogManager.LogThread.getInstance().put(runnable);
    }

    /**
     * Which fields are rechecked depends on actionCode. Codes 1 and 2 check world. Codes 3 and 4
     * check region, joined country code, channel type and PID. Code 5 checks channel type only.
     * Any other code matches no case, changes nothing and never notifies.
     */
    @Override
    public synchronized void onUpdatedSession(final int actionCode) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isUpdated = false;
                // actionCode is final so that the queued task can read it after this method
                // returns.
                switch (actionCode) {
                    case 1:
                    case 2:
                        try {
                            String oldWorld = commonLogJSON.optString("I_World", "");
                            String world = getWorld();
                            if (!oldWorld.equals(world)) {
                                commonLogJSON.put("I_World", world);
                                isUpdated = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                    case 4:
                        try {
                            String oldRegion = commonLogJSON.optString("I_Region", "");
                            String region = getRegion();
                            if (!oldRegion.equals(region)) {
                                commonLogJSON.put("I_Region", region);
                                isUpdated = true;
                            }

                            String oldJoinedCountryCode = commonLogJSON.optString("I_JoinedCountryCode", "");
                            String joinedCountryCode = getJoinedCountryCode();
                            if (!oldJoinedCountryCode.equals(joinedCountryCode)) {
                                commonLogJSON.put("I_JoinedCountryCode", joinedCountryCode);
                                isUpdated = true;
                            }

                            String oldChannelType = commonLogJSON.optString("I_ChannelType", "100");
                            String channelType = getChannelTypeData();
                            if (!oldChannelType.equals(channelType)) {
                                commonLogJSON.put("I_ChannelType", channelType);
                                isUpdated = true;
                            }

                            String oldPID = commonLogJSON.optString("I_PID", "");
                            String pid = SessionImpl.getInstance().getPlayerID();
                            if (!oldPID.equals(pid)) {
                                commonLogJSON.put("I_PID", pid);
                                isUpdated = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 5:
                        try {
                            String oldChannelType = commonLogJSON.optString("I_ChannelType", "100");
                            // Example: connected channels with codes 1 and 3 give "1,3". Compared
                            // with the previous "100", this differs, so the key is replaced.
                            String channelType = getChannelTypeData(); // If multiple Channels are connected, they are delimited by commas.
                            if (!oldChannelType.equals(channelType)) {
                                commonLogJSON.put("I_ChannelType", channelType);
                                isUpdated = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }

                if (isUpdated) {
                    if (commonLogEventListener != null) {
                        commonLogEventListener.onUpdated();
                    }
                }
            }
        };
        /* Runnable Put */
        LogManager.LogThread.getInstance().put(runnable);
    }

    /**
     * Rechecks the time zone on each resume, so a zone change made while the app was in the
     * background reaches later log entries.
     */
    @Override
    public synchronized void onResume() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isUpdated = false;
                try {
                    String oldTimeZone = commonLogJSON.optString("I_TimeZone", "");
                    String timeZone = Utils.getTimeZoneOnLog();
                    if (!oldTimeZone.equals(timeZone)) {
                        commonLogJSON.put("I_TimeZone", timeZone);
                        isUpdated = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (isUpdated) {
                    if (commonLogEventListener != null) {
                        commonLogEventListener.onUpdated();
                    }
                }
            }
        };
        /* Runnable Put */
        LogManager.LogThread.getInstance().put(runnable);
    }

    /**
     * Pausing changes no common field, so the template is left as it is.
     */
    @Override
    public void onPause() {

    }

    /**
     * Stopping changes no common field.
     */
    @Override
    public void onStop() {

    }

    /**
     * Destroying leaves the template and the cache registration in place.
     */
    @Override
    public void onDestroy() {

    }

    /**
     * Does not read newConfig. The language is re-read from Locale.getDefault(), which reflects
     * the device locale when the task runs.
     */
    @Override
    public synchronized void onConfigurationChanged(android.content.res.Configuration newConfig) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isUpdated = false;
                try {
                    String oldLanguageCD = commonLogJSON.optString("I_LanguageCD", "");
                    // Locale.toString joins language and country with an underscore, so a change
                    // of either counts as an update.
                    String languageCD = Locale.getDefault().toString(); // en_US
                    if (!oldLanguageCD.equals(languageCD)) {
                        commonLogJSON.put("I_LanguageCD", languageCD);
                        isUpdated = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (isUpdated) {
                    if (commonLogEventListener != null) {
                        commonLogEventListener.onUpdated();
                    }
                }
            }
        };
        /* Runnable Put */
        LogManager.LogThread.getInstance().put(runnable);
    }

    /**
     * No common field depends on permission results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

    }

    /**
     * No common field depends on activity results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Drops the key from the template if it is present; otherwise nothing happens and no
     * notification is sent. This applies to any key, including an "I_" key if the cache used that
     * name.
     */
    @Override
    public synchronized void notifyElementRemoved(Map<String, Object> cache, final String key) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isUpdated = false;
                if (commonLogJSON.has(key)) {
                    commonLogJSON.remove(key);
                    isUpdated = true;
                }

                if (isUpdated) {
                    if (commonLogEventListener != null) {
                        commonLogEventListener.onUpdated();
                    }
                }
            }
        };
        /* Runnable Put */
        LogManager.LogThread.getInstance().put(runnable);
    }

    /**
     * The value is read from the cache when the task runs, not when the notification arrives.
     * Several quick puts may therefore each see the latest value.
     */
    @Override
    public synchronized void notifyElementPut(final Map<String, Object> cache, final String key) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isUpdated = false;
                try {
                    if (commonLogJSON.has(key)) {
                        // has() is checked first, because getString throws JSONException when the
                        // key is missing.
                        String oldElement = commonLogJSON.getString(key);
                        String element = (String) cache.get(key);
                        // If the cache now holds null, equals is false and the put goes ahead.
                        // With org.json, putting a null value removes the key.
                        if (!oldElement.equals(element)) {
                            commonLogJSON.put(key, element);
                            isUpdated = true;
                        }
                    } else {
                        String element = (String) cache.get(key);
                        commonLogJSON.put(key, element);
                        isUpdated = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (isUpdated) {
                    if (commonLogEventListener != null) {
                        commonLogEventListener.onUpdated();
                    }
                }
            }
        };
        /* Runnable Put */
        LogManager.LogThread.getInstance().put(runnable);
    }

    /**
     * Same logic as notifyElementPut, so listeners see identical behavior for a new key and a
     * changed key.
     */
    @Override
    public synchronized void notifyElementUpdated(final Map<String, Object> cache, final String key) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isUpdated = false;
                try {
                    if (commonLogJSON.has(key)) {
                        String oldElement = commonLogJSON.getString(key);
                        String element = (String) cache.get(key);
                        if (!oldElement.equals(element)) {
                            commonLogJSON.put(key, element);
                            isUpdated = true;
                        }
                    } else {
                        String element = (String) cache.get(key);
                        commonLogJSON.put(key, element);
                        isUpdated = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (isUpdated) {
                    if (commonLogEventListener != null) {
                        commonLogEventListener.onUpdated();
                    }
                }
            }
        };
        /* Runnable Put */
        LogManager.LogThread.getInstance().put(runnable);
    }

    /**
     * A null or empty client IP becomes an empty string, so the stored value is never null.
     */
    private String getClientIP() {
        String clientIP = SessionImpl.getInstance().getClientIP();
        if (TextUtils.isEmpty(clientIP)) {
            clientIP = new String();
        }
        return clientIP;
    }

    /**
     * Normalizes a null region to an empty string, so the optString comparisons in the callbacks
     * compare like with like.
     */
    private String getRegion() {
        String region = SessionImpl.getInstance().getRegion();
        if (TextUtils.isEmpty(region)) {
            region = new String();
        }
        return region;
    }

    /**
     * Logs an error when the ID is missing but still returns a non-null empty string.
     */
    private String getAndroidID(Context context) {
        String androidID = Utils.getAndroidID(context);
        if (TextUtils.isEmpty(androidID)) {
            Log.e(TAG, "ANDROID_ID is null or empty");
            androidID = new String();
        }
        return androidID;
    }

    /**
     * The ID can arrive in two ways: as the immediate return value of Utils.getAdvertisingId, or
     * later through the callback. The callback queues its own task that writes I_PlatformADID
     * directly without notifying the listener.
     */
    private String getAdvertisingID(final Context context) {
        String advertisingIdValue = Utils.getAdvertisingId(context, new Utils.AdvertisingIdCallback() {
            @Override
            public void onReceived(String advertisingId) {
                synchronized (this) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // An empty or null ID from the callback is stored as an empty
                                // string, which keeps the key present.
                                if (TextUtils.isEmpty(advertisingId)) {
                                    commonLogJSON.put("I_PlatformADID", new String());
                                } else {
                                    commonLogJSON.put("I_PlatformADID", advertisingId);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    /* Runnable Put */
                    LogManager.LogThread.getInstance().put(runnable);
                }
            }
        });
        // The immediate value may be empty when the ID is only delivered through the callback.
        if (TextUtils.isEmpty(advertisingIdValue)) {
            advertisingIdValue = new String();
        }
        return advertisingIdValue;
    }

    /**
     * Null or empty becomes an empty string, matching the default used by optString in the
     * comparisons.
     */
    private String getJoinedCountryCode() {
        String joinedCountryCode = SessionImpl.getInstance().getJoinedCountryCode();
        if (TextUtils.isEmpty(joinedCountryCode)) {
            joinedCountryCode = new String();
        }
        return joinedCountryCode;
    }

    /**
     * Null or empty becomes an empty string, so a world that never gets set compares equal to the
     * template's initial value.
     */
    private String getWorld() {
        String world = SessionImpl.getInstance().getWorld();
        if (TextUtils.isEmpty(world)) {
            world = new String();
        }
        return world;
    }

    /**
     * Null or empty becomes an empty string before it is stored.
     */
    private String getCity() {
        String city = SessionImpl.getInstance().getCity();
        if (TextUtils.isEmpty(city)) {
            city = new String();
        }
        return city;
    }

    /**
     * Builds a comma-separated list of the codes of connected channels, in the iteration order of
     * getChannelKeys. If no channel has a non-empty connected ID, the result is "100".
     */
    private String getChannelTypeData() {
        StringBuffer sb = new StringBuffer();
        Context context = ActivityManager.getInstance().getApplicationContext();
        ChannelManager channelManager = ChannelManager.getInstance();
        boolean isGuest = true;
        Set<String> channelNames = channelManager.getChannelKeys();
        for (String channelName : channelNames) {
            String channelId = ChannelDataManager.getConnectedChannelID(context, channelName);
            // A channel counts as connected only when a non-empty ID is stored for it.
            if (!TextUtils.isEmpty(channelId)) {
                isGuest = false;
                // The comma goes only between entries, so a single channel yields just its code.
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(channelManager.getChannel(channelName).getCode());
            }
        }
        if (isGuest) {
            sb.append("100"); // guest
        }
        return sb.toString();
    }

    /**
     * Runs once, through the holder. When the application context is null, the session- and
     * device-specific fields start empty. The fields that need no context are filled either way.
     */
    private CommonLog() {
        commonLogJSON = new JSONObject();

        Context context = ActivityManager.getInstance().getApplicationContext();
        try {
            if (context == null) {
                commonLogJSON.put("I_CountryCD", new String());
                commonLogJSON.put("I_PID", new String());
                commonLogJSON.put("I_TID", new String());
                commonLogJSON.put("I_GameVersion", new String());
                commonLogJSON.put("I_UDID", new String());
                commonLogJSON.put("I_PlatformADID", new String());
                commonLogJSON.put("I_City", new String());
            } else {
                commonLogJSON.put("I_CountryCD", SessionImpl.getInstance().getCountryCode());
                commonLogJSON.put("I_PID", SessionImpl.getInstance().getPlayerID());
                commonLogJSON.put("I_TID", SessionImpl.getInstance().getTrackingID());
                commonLogJSON.put("I_GameVersion", Utils.getAppVersion(context));
                commonLogJSON.put("I_UDID", getAndroidID(context));
                // This also starts the advertising ID callback, so a late ID can update the
                // template before onCreatedSession runs.
                commonLogJSON.put("I_PlatformADID", getAdvertisingID(context));
                commonLogJSON.put("I_City", getCity());
            }
            commonLogJSON.put("I_OS", "1"); // 1: Android
            commonLogJSON.put("I_DeviceOSVersion", Build.VERSION.RELEASE);
            commonLogJSON.put("I_DeviceModel", Utils.getDeviceModelName());
            commonLogJSON.put("I_TimeZone", Utils.getTimeZoneOnLog());
            commonLogJSON.put("I_LanguageCD", Locale.getDefault().toString()); // en_US
            commonLogJSON.put("I_SDKVersion", Configuration.getSDKVersion());
            commonLogJSON.put("I_ChannelType", "100"); // default normal
            commonLogJSON.put("I_ConnectIP", getClientIP());
            commonLogJSON.put("I_Region", new String());
            commonLogJSON.put("I_JoinedCountryCode", new String());
            commonLogJSON.put("I_World", new String());
            commonLogJSON.put("I_GameCode", Configuration.getGameCode());
            // As in onCreatedSession, cache entries are merged last and null values are skipped.
            Set<String> cacheKeys = LogExtensionCache.getInstance().keySet();
            for (String key : cacheKeys) {
                String value = LogExtensionCache.getInstance().get(key);
                if (value != null) {
                    commonLogJSON.put(key, value);
                }
            }
        } catch (JSONException e) {
            // A failure here leaves the template partly filled. Later callbacks add the missing
            // keys.
            e.printStackTrace();
        }
    }

    /**
     * Private inner class to offer thread safe
     * and efficient singleton pattern.
     */
    private static class CommonLogHolder {
        /**
         * Because construction happens here, the constructor reads ActivityManager, SessionImpl
         * and LogExtensionCache at the first getInstance call. The values present at that moment
         * decide the initial template.
         */
        static final CommonLog instance = new CommonLog();
    }

    /**
     * Every caller shares this one template.
     */
    public static CommonLog getInstance() {
        return CommonLogHolder.instance;
    }

    /**
     * The notification carries no data. Receivers read the new state through getCommonLog or
     * getCommonLogJSONCopy.
     */
    public interface CommonLogEventListener {
        /**
         * Called from queued tasks, only after a compared value actually changed or a cache key
         * was added or removed. It is never called by onCreatedSession or by the advertising ID
         * callback.
         */
        void onUpdated();
    }
}
