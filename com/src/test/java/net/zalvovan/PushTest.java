/*
 * Tests the push entry points of NMUnityPlayerActivity under Robolectric. Each test starts the
 * test GameServer and the game, signs in when the call needs a session, calls an nm_push_* method
 * with a handler number, and reads the callback that TestGame.awaitMessage picks up. Remote calls
 * are checked against what the server stored for the player. Local notifications are checked
 * through the shadowed AlarmManager and NotificationManager, with the main looper advanced so the
 * alarms fire.
 */
package net.zalvovan;

import static com.zalvovan.stoneage.TestGame.awaitMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.stoneage.TestGame;
import java.time.Duration;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import stubs.gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Started fresh for each test; its players map and requests list show what actually reached
     * it.
     */
    private GameServer server;
    private AlarmManager alarmManager;
    private NotificationManager notificationManager;

    @Before
    public void setUp() throws Exception {
        server = TestGame.startServer();
        TestGame.startGame(NMUnityPlayerActivity.class, "GameObj");
        Context context = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Auto-scheduling lets alarms fire as idleFor advances the main looper's clock, which both
        // local-notification tests rely on.
        ShadowAlarmManager.setAutoSchedule(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs in as the game does; returns the new player's ID. */
    private String signIn() throws Exception {
        TestGame.signIn(0);
        return SessionImpl.getInstance().getPlayerID();
    }

    /** The message of a callback: after its handler number, the result (domain, code, message) and the values. */
    private static String callback(String method, int handlerNum) throws Exception {
        // The trailing '$' after the handler number keeps handler 2 from matching a callback for
        // handler 20. The substring drops everything up to '(' and the closing ')'. For example,
        // "GameObj.x_callback(2$9$ZalvovanS$0$7$Success$)" becomes "2$9$ZalvovanS$0$7$Success$".
        String line = awaitMessage(method + "_callback(" + handlerNum + "$");
        return line.substring(line.indexOf('(') + 1, line.length() - 1);
    }

    private int pushRequests() {
        // Counts only requests whose path starts with /push, so a rejected call can be shown to
        // have sent nothing.
        return (int) server.requests.stream().filter(request -> request.path.startsWith("/push")).count();
    }

    @Test
    public void pushMessagesReachThePlayers() throws Exception {
        String playerID = signIn();
        NMUnityPlayerActivity.nm_push_sendPushNotification("Come back", "[\"" + playerID + "\"]", 2);
        // Strings in the result carry their length first: 9 before ZalvovanS and 7 before Success.
        // No values follow a successful send.
        assertEquals("2$9$ZalvovanS$0$7$Success$", callback("nm_push_sendPushNotification", 2));
        // The WithNotificationID variant answers under the same callback name. Waiting for it
        // ensures the server has stored both messages before they are read.
        NMUnityPlayerActivity.nm_push_sendPushNotificationWithNotificationID("Raid at 9", 4, "[\"" + playerID + "\"]", 3);
        callback("nm_push_sendPushNotification", 3);

        // The server keeps pushMessages in the order they were sent. Index 0 is the plain send,
        // which names the sender as from; index 1 carries notificationID 4.
        JSONArray received = server.players.get(playerID).getJSONArray("pushMessages");
        assertEquals(2, received.length());
        assertEquals("Come back", received.getJSONObject(0).getString("message"));
        assertEquals(playerID, received.getJSONObject(0).getString("from"));
        assertEquals(4, received.getJSONObject(1).getInt("notificationID"));
    }

    @Test
    public void usePushSettingsReadBackAsSet() throws Exception {
        signIn();
        NMUnityPlayerActivity.nm_push_setUsePushNotification(false, 1);
        callback("nm_push_setUsePushNotification", 1);
        NMUnityPlayerActivity.nm_push_setUsePushNotificationWithNotificationID(true, 3, 2);
        callback("nm_push_setUsePushNotification", 2);
        // After these three sets, the plain flag is false, ID 3 is true and ID 7 is false; the
        // list read-back below expects exactly that.
        NMUnityPlayerActivity.nm_push_setUsePushNotificationWithNotificationID(false, 7, 3);
        callback("nm_push_setUsePushNotification", 3);

        NMUnityPlayerActivity.nm_push_getUsePushNotification(4);
        assertEquals("4$9$ZalvovanS$0$7$Success$false$", callback("nm_push_getUsePushNotification", 4));
        NMUnityPlayerActivity.nm_push_getUsePushNotificationList(5);
        // The list result gives the count 2, then each ID followed by its flag: 3 true, 7 false.
        assertEquals("5$9$ZalvovanS$0$7$Success$2$3$true$7$false$", callback("nm_push_getUsePushNotificationList", 5));
    }

    @Test
    public void allowSettingsReadBackAsSet() throws Exception {
        signIn();
        NMUnityPlayerActivity.nm_push_getAllowPushNotification(1);
        // Before anything is set, all three allow values read back as 0.
        assertEquals("1$9$ZalvovanS$0$7$Success$0$0$0$", callback("nm_push_getAllowPushNotification", 1));
        NMUnityPlayerActivity.nm_push_setAllowPushNotification(1, 2, 0, 2);
        callback("nm_push_setAllowPushNotification", 2);
        NMUnityPlayerActivity.nm_push_getAllowPushNotification(3);
        assertEquals("3$9$ZalvovanS$0$7$Success$1$2$0$", callback("nm_push_getAllowPushNotification", 3));

        // The request uses capitalised keys, while the read-back JSON uses camelCase keys. The
        // result gives the world count 2, then the JSON string prefixed by its length, which is
        // why the expected text is built from worlds.length().
        NMUnityPlayerActivity.nm_push_setWorldsAllowPushNotification("[{\"WorldID\":\"w1\",\"Notice\":1,\"Game\":1,\"NightNotice\":2},"
                + "{\"WorldID\":\"w2\",\"Notice\":2,\"Game\":0,\"NightNotice\":1}]", 4);
        callback("nm_push_setWorldsAllowPushNotification", 4);
        NMUnityPlayerActivity.nm_push_getWorldsAllowPushNotification(5);
        String worlds = "[{\"worldID\":\"w1\",\"notice\":1,\"game\":1,\"nightNotice\":2},"
                + "{\"worldID\":\"w2\",\"notice\":2,\"game\":0,\"nightNotice\":1}]";
        assertEquals("5$9$ZalvovanS$0$7$Success$2$" + worlds.length() + "$" + worlds + "$",
                callback("nm_push_getWorldsAllowPushNotification", 5));
    }

    @Test
    public void callsBeforeSignInOrWithoutPlayersFailWithoutAsking() throws Exception {
        NMUnityPlayerActivity.nm_push_getUsePushNotification(1);
        // Without a session the call still answers through its callback, with a failure message
        // and false as the value.
        assertEquals("1$9$ZalvovanS$196609$21$Session is not signed$false$", callback("nm_push_getUsePushNotification", 1));

        signIn();
        NMUnityPlayerActivity.nm_push_sendPushNotification("Nobody", "[]", 2);
        assertEquals("2$9$ZalvovanS$65538$17$Invalid parameter$", callback("nm_push_sendPushNotification", 2));
        NMUnityPlayerActivity.nm_push_setWorldsAllowPushNotification("not JSON", 3);
        assertEquals("3$9$ZalvovanS$65538$17$Invalid parameter$", callback("nm_push_setWorldsAllowPushNotification", 3));
        // No /push request was recorded, so the empty player list and the bad JSON were both
        // rejected before the server was asked.
        assertEquals(0, pushRequests());
    }

    @Test
    public void localNotificationIsPostedWhenItsAlarmFires() {
        // The time is taken before scheduling, because the trigger is expected exactly 60 000 ms
        // of elapsed realtime later.
        long now = SystemClock.elapsedRealtime();
        int id = NMUnityPlayerActivity.nm_push_setLocalNotification(60, "Your stamina is full", 3, "", "{\"stage\":\"7\"}");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertEquals(now + 60_000, alarm.getTriggerAtMs());

        // At 59 s the 60 s alarm has not fired. Two more seconds, 61 s in all, pass its trigger.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(0, shadowOf(notificationManager).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Notification notification = shadowOf(notificationManager).getNotification(id);
        assertEquals("Your stamina is full", shadowOf(notification).getContentText());
        // The JSON extras string is unpacked into string extras on the notification's content
        // intent, so "stage" reads back as "7".
        assertEquals("7", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("stage"));
        // once fired, the ID is no longer pending
        assertFalse(NMUnityPlayerActivity.nm_push_cancelLocalNotification(id));
    }

    @Test
    public void cancelledLocalNotificationNeverFires() {
        int first = NMUnityPlayerActivity.nm_push_setLocalNotification(10, "first", 1, null, null);
        int second = NMUnityPlayerActivity.nm_push_setLocalNotification(10, "second", 1, null, null);
        // Every call to setLocalNotification returns its own ID, even when the arguments are the
        // same.
        assertTrue(first != second);

        // Cancel returns true only for a pending ID. A second cancel of the same ID, or an ID that
        // was never issued, returns false.
        assertTrue(NMUnityPlayerActivity.nm_push_cancelLocalNotification(first));
        assertFalse(NMUnityPlayerActivity.nm_push_cancelLocalNotification(first));
        assertFalse(NMUnityPlayerActivity.nm_push_cancelLocalNotification(second + 100));
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());

        // Eleven seconds passes the 10 s trigger, and only the uncancelled alarm posts a
        // notification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, shadowOf(notificationManager).size());
        assertEquals("second", shadowOf(shadowOf(notificationManager).getNotification(second)).getContentText());
    }
}
