package net.zalvovan;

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
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private AlarmManager alarmManager;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        Robolectric.buildActivity(NMUnityPlayerActivity.class).setup();
        Context context = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowAlarmManager.setAutoSchedule(true);
    }

    @Test
    public void localNotificationIsPostedWhenItsAlarmFires() {
        long now = SystemClock.elapsedRealtime();
        int id = NMUnityPlayerActivity.nm_push_setLocalNotification(60, "Your stamina is full", 3, "", "{\"stage\":\"7\"}");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertEquals(now + 60_000, alarm.getTriggerAtMs());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(0, shadowOf(notificationManager).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Notification notification = shadowOf(notificationManager).getNotification(id);
        assertEquals("Your stamina is full", shadowOf(notification).getContentText());
        assertEquals("7", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("stage"));
        // once fired, the ID is no longer pending
        assertFalse(NMUnityPlayerActivity.nm_push_cancelLocalNotification(id));
    }

    @Test
    public void cancelledLocalNotificationNeverFires() {
        int first = NMUnityPlayerActivity.nm_push_setLocalNotification(10, "first", 1, null, null);
        int second = NMUnityPlayerActivity.nm_push_setLocalNotification(10, "second", 1, null, null);
        assertTrue(first != second);

        assertTrue(NMUnityPlayerActivity.nm_push_cancelLocalNotification(first));
        assertFalse(NMUnityPlayerActivity.nm_push_cancelLocalNotification(first));
        assertFalse(NMUnityPlayerActivity.nm_push_cancelLocalNotification(second + 100));
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, shadowOf(notificationManager).size());
        assertEquals("second", shadowOf(shadowOf(notificationManager).getNotification(second)).getContentText());
    }
}
