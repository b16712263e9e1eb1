package com.zalvovan.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zalvovan.core.ActivityManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's helpers: JSON and collection conversions and what the device tells about itself.
 */
public class Utils {

    /**
     * Maps and lists inside become JSON objects and arrays.
     */
    public static JSONObject toJSON(Map<String, Object> map) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            try {
                json.put(entry.getKey(), toJSONValue(entry.getValue()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    @SuppressWarnings("unchecked")
    private static Object toJSONValue(Object value) {
        if (value instanceof Map) {
            return toJSON((Map<String, Object>) value);
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<Object>) value) {
                array.put(toJSONValue(item));
            }
            return array;
        }
        return value;
    }

    /**
     * Objects and arrays inside become maps and lists.
     */
    public static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJSONValue(json.opt(key)));
        }
        return map;
    }

    public static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJSONValue(array.opt(i)));
        }
        return list;
    }

    private static Object fromJSONValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        return JSONObject.NULL.equals(value) ? null : value;
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static String getDeviceModelName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The device's offset from UTC, e.g. "+0900".
     */
    public static String getTimeZone() {
        return new SimpleDateFormat("Z", Locale.US).format(new Date());
    }

    /**
     * The device's offset from UTC as the logs write it, e.g. "+09:00" ("Z" for UTC).
     */
    public static String getTimeZoneOnLog() {
        return new SimpleDateFormat("XXX", Locale.US).format(new Date());
    }

    /**
     * The app's version name, or "" when it cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * No advertising-ID service runs here: the answer, right away and through the callback, is the
     * advertising ID that the device's settings hold, if any.
     */
    public static String getAdvertisingId(Context context, AdvertisingIdCallback callback) {
        String advertisingId = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), "advertising_id");
        if (callback != null) {
            callback.onReceived(advertisingId);
        }
        return advertisingId;
    }

    public interface AdvertisingIdCallback {
        void onReceived(String advertisingId);
    }

    /**
     * The ID of the app's string resource with that name, or 0.
     */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static boolean checkPermission(Context context, String permission) {
        return PackageManager.PERMISSION_GRANTED == context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /**
     * The phone number of the SIM, or null when it cannot be read.
     */
    public static String getMobileNumber(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager == null ? null : manager.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * A key of this device for this app, made from its Android ID and package; "" before the SDK
     * knows the application context.
     */
    public static String getNMDeviceKey() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            return "";
        }
        String seed = getAndroidID(context) + context.getPackageName();
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
    }
}
