package net.zalvovan;

import java.util.List;
import java.util.Map;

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
     * Sends a push message to the players.
     */
    public static void sendPushNotification(String message, List<String> playerIDList, SendPushNotificationListener listener) {
    }

    /**
     * Sends a push message of the given notification ID to the players.
     */
    public static void sendPushNotification(String message, int notificationID, List<String> playerIDList, SendPushNotificationListener listener) {
    }

    /**
     * Turns push messages to this player on or off.
     */
    public static void setUsePushNotification(boolean use, SetUsePushNotificationListener listener) {
    }

    /**
     * Turns push messages of one notification ID to this player on or off.
     */
    public static void setUsePushNotification(boolean use, int notificationID, SetUsePushNotificationListener listener) {
    }

    public static void getUsePushNotification(GetUsePushNotificationListener listener) {
    }

    public static void getUsePushNotificationList(GetUsePushNotificationListListener listener) {
    }

    /**
     * Shows a notification on this device after the given seconds.
     *
     * @return the ID that cancels it
     */
    public static int setLocalNotification(int triggerSeconds, String message, int notificationID, String soundFileName, Map<String, Object> extras) {
        return 0;
    }

    /**
     * @return true when the local notification was set and is now cancelled
     */
    public static boolean cancelLocalNotification(int localPushID) {
        return false;
    }

    public static void setAllowPushNotification(AllowPushNotification notice, AllowPushNotification game, AllowPushNotification nightNotice, SetAllowPushNotificationListener listener) {
    }

    public static void getAllowPushNotification(GetAllowPushNotificationListener listener) {
    }

    public static void setWorldsAllowPushNotification(List<WorldAllowPushNotification> worldAllowPushNotificationList, SetWorldsAllowPushNotificationListener listener) {
    }

    public static void getWorldsAllowPushNotification(GetWorldsAllowPushNotificationListener listener) {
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
