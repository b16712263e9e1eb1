/*
 * Wraps the game server's push calls and the device's local notifications. Each server call builds
 * a map of string parameters and goes through request. request checks that the session is signed
 * in and that the caller's validity flag holds, posts the map to the push URL plus the call's
 * name, and hands the result and JSON answer to a ServerListener. Each call's ServerListener
 * parses that answer for its own listener. Local notifications take increasing IDs kept in shared
 * preferences. Each ID is the request code of an AlarmManager broadcast to
 * LocalNotificationReceiver and is used again to find and cancel it.
 */
package net.zalvovan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Push notifications: those that players send each other through the game server, the player's
 * push settings on the server, and local notifications set on the device.
 */
public class Push {
    private static final String TAG = Push.class.getName();

    /**
     * A push setting: not set, on or off.
     */
    public static enum AllowPushNotification {
        NONE,
        ON,
        OFF
    }

    /**
     * The code of a call with a missing or empty parameter.
     */
    public static final int INVALID_PARAMETER = 65538;

    /**
     * The preferences file that keeps local push IDs across app restarts.
     */
    private static final String PREFERENCES = "ZalvovanS.Push";
    /**
     * Holds the last ID handed out; a missing value counts as 0.
     */
    private static final String KEY_LAST_LOCAL_PUSH_ID = "lastLocalPushID";

    /**
     * Sends a push message to the players.
     */
    public static void sendPushNotification(String message, List<String> playerIDList, SendPushNotificationListener listener) {
        // -1 leaves out the notificationID parameter.
        sendPushNotification(message, -1, playerIDList, listener);
    }

    /**
     * Sends a push message of the given notification ID to the players; -1 sends it without one.
     */
    public static void sendPushNotification(String message, int notificationID, List<String> playerIDList, final SendPushNotificationListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("message", message);
        putNotificationID(params, notificationID);
        // The list goes as one JSON array string, such as ["p1","p2"].
        params.put("playerIDList", playerIDList == null ? null : new JSONArray(playerIDList).toString());
        // A null or empty list fails with INVALID_PARAMETER, and nothing is sent.
        boolean valid = playerIDList != null && !playerIDList.isEmpty();
        request("send", params, valid, new ServerListener() {
            public void onAnswer(Result result, JSONObject answer) {
                if (listener != null) {
                    listener.onSend(result);
                }
            }
        });
    }

    /**
     * Turns push messages to this player on or off.
     */
    public static void setUsePushNotification(boolean use, SetUsePushNotificationListener listener) {
        setUsePushNotification(use, -1, listener);
    }

    /**
     * Turns push messages of one notification ID to this player on or off; -1 turns all of them.
     */
    public static void setUsePushNotification(boolean use, int notificationID, final SetUsePushNotificationListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        // Sent as the text "true" or "false".
        params.put("use", String.valueOf(use));
        putNotificationID(params, notificationID);
        request("setUse", params, true, new ServerListener() {
            public void onAnswer(Result result, JSONObject answer) {
                if (listener != null) {
                    listener.onSet(result);
                }
            }
        });
    }

    public static void getUsePushNotification(final GetUsePushNotificationListener listener) {
        request("getUse", new HashMap<String, String>(), true, new ServerListener() {
            public void onAnswer(Result result, JSONObject answer) {
                if (listener != null) {
                    // On an error the answer is an empty JSON object, so the listener gets false
                    // together with the error result.
                    listener.onGet(result, answer.optBoolean("use"));
                }
            }
        });
    }

    public static void getUsePushNotificationList(final GetUsePushNotificationListListener listener) {
        request("getUseList", new HashMap<String, String>(), true, new ServerListener() {
            public void onAnswer(Result result, JSONObject answer) {
                List<UsePush> usePushList = new ArrayList<UsePush>();
                JSONArray array = answer.optJSONArray("useList");
                // A missing useList gives an empty list. A missing notificationID reads as 0, and
                // a missing use flag reads as false.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject usePush = array.optJSONObject(i);
                    usePushList.add(new UsePush(usePush.optInt("notificationID"), usePush.optBoolean("use")));
                }
                if (listener != null) {
                    listener.onGet(result, usePushList);
                }
            }
        });
    }

    /**
     * Shows a notification on this device after the given seconds.
     *
     * @return the ID that cancels it, or -1 when the SDK has no context yet
     */
    public static int setLocalNotification(int triggerSeconds, String message, int notificationID, String soundFileName, Map<String, Object> extras) {
        Log.APICalled("int Push.setLocalNotification()", "triggerSeconds : " + triggerSeconds + "\nmessage : " + message
                + "\nnotificationID : " + notificationID + "\nsoundFileName : " + soundFileName + "\nextras : " + extras);
        // The application context is needed for preferences, alarms and the receiver intent.
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            return -1;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // IDs start at 1 and go up by one with each call, even across restarts: a stored 4 gives
        // 5.
        int localPushID = preferences.getInt(KEY_LAST_LOCAL_PUSH_ID, 0) + 1;
        // commit writes the new ID synchronously before the alarm is set.
        preferences.edit().putInt(KEY_LAST_LOCAL_PUSH_ID, localPushID).commit();

        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.putExtra(LocalNotificationReceiver.EXTRA_LOCAL_PUSH_ID, localPushID);
        intent.putExtra(LocalNotificationReceiver.EXTRA_MESSAGE, message);
        intent.putExtra(LocalNotificationReceiver.EXTRA_NOTIFICATION_ID, notificationID);
        intent.putExtra(LocalNotificationReceiver.EXTRA_SOUND, soundFileName);
        if (extras != null) {
            // Extras travel as one JSON string, which the receiver turns back into string extras.
            intent.putExtra(LocalNotificationReceiver.EXTRA_EXTRAS, Utils.toJSON(extras).toString());
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The delay counts from boot time, including sleep, and the alarm wakes the device. With
        // 1000L the product is a long: 3,000,000 seconds gives 3,000,000,000 ms, which would
        // overflow an int.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + triggerSeconds * 1000L,
                getLocalPushIntent(context, localPushID, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        Log.APICallback("int Push.setLocalNotification()", "localPushID : " + localPushID);
        return localPushID;
    }

    /**
     * @return true when the local notification was set and is now cancelled
     */
    public static boolean cancelLocalNotification(int localPushID) {
        Log.APICalled("boolean Push.cancelLocalNotification()", "localPushID : " + localPushID);
        Context context = ActivityManager.getInstance().getApplicationContext();
        // A bare intent to the receiver finds the stored alarm, because pending intents are
        // matched by class and request code but not by extras. A null context returns false.
        PendingIntent pendingIntent = context == null ? null : getLocalPushIntent(context, localPushID,
                new Intent(context, LocalNotificationReceiver.class), PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent == null) {
            return false;
        }
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        // Both the alarm and the pending intent are cancelled, so a second cancel with this ID
        // finds nothing and returns false.
        pendingIntent.cancel();
        return true;
    }

    /**
     * The alarm's intent of a local notification; with FLAG_NO_CREATE, null once it fired or was cancelled.
     */
    static PendingIntent getLocalPushIntent(Context context, int localPushID, Intent intent, int flag) {
        // The caller's flag is kept, and FLAG_IMMUTABLE is added from Android M on.
        int flags = flag | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        return PendingIntent.getBroadcast(context, localPushID, intent, flags);
    }

    public static void setAllowPushNotification(AllowPushNotification notice, AllowPushNotification game, AllowPushNotification nightNotice, final SetAllowPushNotificationListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        // Each setting is sent as its enum name, such as "ON"; a null setting is sent as "null".
        params.put("notice", String.valueOf(notice));
        params.put("game", String.valueOf(game));
        params.put("nightNotice", String.valueOf(nightNotice));
        request("setAllow", params, true, new ServerListener() {
            public void onAnswer(Result result, JSONObject answer) {
                if (listener != null) {
                    listener.onSet(result);
                }
            }
        });
    }

    public static void getAllowPushNotification(final GetAllowPushNotificationListener listener) {
        request("getAllow", new HashMap<String, String>(), true, new ServerListener() {
            public void onAnswer(Result result, JSONObject answer) {
                if (listener != null) {
                    // Missing or unknown values in the answer, and every value after an error,
                    // read as NONE.
                    listener.onGet(result, getAllow(answer, "notice"), getAllow(answer, "game"), getAllow(answer, "nightNotice"));
                }
            }
        });
    }

    public static void setWorldsAllowPushNotification(List<WorldAllowPushNotification> worldAllowPushNotificationList, final SetWorldsAllowPushNotificationListener listener) {
        JSONArray worldAllows = new JSONArray();
        // A null list gives an empty array, which fails the validity check below.
        for (int i = 0; worldAllowPushNotificationList != null && i < worldAllowPushNotificationList.size(); i++) {
            WorldAllowPushNotification worldAllow = worldAllowPushNotificationList.get(i);
            Map<String, Object> json = new HashMap<String, Object>();
            // Each world becomes an object such as
            // {"worldID":"w1","notice":"ON","game":"OFF","nightNotice":"NONE"}.
            json.put("worldID", worldAllow.getWorldID());
            json.put("notice", String.valueOf(worldAllow.getNotice()));
            json.put("game", String.valueOf(worldAllow.getGame()));
            json.put("nightNotice", String.valueOf(worldAllow.getNightNotice()));
            worldAllows.put(Utils.toJSON(json));
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("worldAllows", worldAllows.toString());
        // Valid only when at least one world is given.
        request("setWorldsAllow", params, worldAllows.length() > 0, new ServerListener() {
            public void onAnswer(Result result, JSONObject answer) {
                if (listener != null) {
                    listener.onSet(result);
                }
            }
        });
    }

    public static void getWorldsAllowPushNotification(final GetWorldsAllowPushNotificationListener listener) {
        request("getWorldsAllow", new HashMap<String, String>(), true, new ServerListener() {
            public void onAnswer(Result result, JSONObject answer) {
                List<WorldAllowPushNotification> worldAllowList = new ArrayList<WorldAllowPushNotification>();
                JSONArray array = answer.optJSONArray("worldAllows");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject worldAllow = array.optJSONObject(i);
                    // A missing worldID reads as an empty string.
                    worldAllowList.add(new WorldAllowPushNotification(worldAllow.optString("worldID"), getAllow(worldAllow, "notice"),
                            getAllow(worldAllow, "game"), getAllow(worldAllow, "nightNotice")));
                }
                if (listener != null) {
                    listener.onGet(result, worldAllowList);
                }
            }
        });
    }

    private static void putNotificationID(Map<String, String> params, int notificationID) {
        // Any negative ID is left out, not just -1.
        if (notificationID >= 0) {
            params.put("notificationID", String.valueOf(notificationID));
        }
    }

    private static AllowPushNotification getAllow(JSONObject json, String key) {
        try {
            // A missing key reads as "NONE". A name that matches no constant, such as lowercase
            // "on", makes valueOf throw and also gives NONE.
            return AllowPushNotification.valueOf(json.optString(key, "NONE"));
        } catch (IllegalArgumentException e) {
            return AllowPushNotification.NONE;
        }
    }

    /**
     * Gets the game server's answer to a push call: the result, and the answer's JSON (empty on failure).
     */
    private interface ServerListener {
        void onAnswer(Result result, JSONObject answer);
    }

    /**
     * Posts a push call for the signed-in player to the push URL of the constants. Before sign-in, or
     * with an invalid parameter, the listener gets the error at once and nothing is sent.
     */
    private static void request(final String api, Map<String, String> params, boolean valid, final ServerListener listener) {
        Log.APICalled("Push." + api, "params : " + params);
        SessionImpl sessionImpl = SessionImpl.getInstance();
        Result error = null;
        // The session is checked first, so a call made before sign-in with a bad parameter reports
        // INVALID_STATUS.
        if (SessionStatus.SIGNED != sessionImpl.getStatus()) {
            error = new Result(Session.INVALID_STATUS, "Session is not signed");
        } else if (!valid) {
            error = new Result(INVALID_PARAMETER, "Invalid parameter");
        }
        if (error != null) {
            Log.e(TAG, api + " : " + error);
            Log.APICallback("Push." + api, error.toString());
            // On error the listener is called synchronously with an empty JSON object, so its
            // parsing yields defaults.
            listener.onAnswer(error, new JSONObject());
            return;
        }
        // The URL is the session's pushUrl plus the call's name, for example pushUrl + "/send".
        HttpAsyncTask.request(sessionImpl.getUrl("pushUrl") + "/" + api, params, new HttpAsyncTask.JSONListener() {
            public void onReceived(com.zalvovan.Result result, JSONObject answer) {
                Log.APICallback("Push." + api, result + "\n" + answer);
                // The network result is copied into this package's Result by code and message.
                listener.onAnswer(new Result(result.getCode(), result.getMessage()), answer);
            }
        });
    }

    /**
     * Whether push messages of one notification ID reach this player.
     */
    public static class UsePush {
        private final int notificationID;
        private final boolean use;

        public UsePush(int notificationID, boolean use) {
            this.notificationID = notificationID;
            this.use = use;
        }

        public int getNotificationID() {
            return notificationID;
        }

        public boolean isUse() {
            return use;
        }
    }

    /**
     * The push settings of one world.
     */
    public static class WorldAllowPushNotification {
        /**
         * Each field holds one of the three AllowPushNotification values for this world.
         */
        private final String worldID;
        private final AllowPushNotification notice;
        private final AllowPushNotification game;
        private final AllowPushNotification nightNotice;

        public WorldAllowPushNotification(String worldID, AllowPushNotification notice, AllowPushNotification game, AllowPushNotification nightNotice) {
            this.worldID = worldID;
            this.notice = notice;
            this.game = game;
            this.nightNotice = nightNotice;
        }

        public String getWorldID() {
            return worldID;
        }

        public AllowPushNotification getNotice() {
            return notice;
        }

        public AllowPushNotification getGame() {
            return game;
        }

        public AllowPushNotification getNightNotice() {
            return nightNotice;
        }
    }

    public static interface SendPushNotificationListener {
        public void onSend(Result result);
    }

    public static interface SetUsePushNotificationListener {
        public void onSet(Result result);
    }

    public static interface GetUsePushNotificationListener {
        public void onGet(Result result, boolean use);
    }

    public static interface GetUsePushNotificationListListener {
        public void onGet(Result result, List<UsePush> usePushList);
    }

    public static interface SetAllowPushNotificationListener {
        public void onSet(Result result);
    }

    public static interface GetAllowPushNotificationListener {
        public void onGet(Result result, AllowPushNotification notice, AllowPushNotification game, AllowPushNotification nightNotice);
    }

    public static interface SetWorldsAllowPushNotificationListener {
        public void onSet(Result result);
    }

    public static interface GetWorldsAllowPushNotificationListener {
        public void onGet(Result result, List<WorldAllowPushNotification> worldAllowPushNotificationList);
    }
}
