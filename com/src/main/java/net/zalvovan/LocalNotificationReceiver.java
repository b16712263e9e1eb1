/*
 * Posts the notification for a local alarm, first cancelling the alarm's pending intent so that it
 * no longer counts as set. Tapping the notification opens the app's launch activity with the
 * notification ID and each key of the extras' JSON as a string extra. The local push ID serves as
 * the request code of both pending intents and as the notification's ID. On Android O and later
 * the sound belongs to a notification channel, one per sound resource; on earlier versions it is
 * set on the builder.
 */
package net.zalvovan;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.stoneage.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the alarm of a local notification set with {@link Push#setLocalNotification} and posts the
 * notification; touching it opens the game with the notification's extras.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = LocalNotificationReceiver.class.getName();

    /**
     * These extras are written by Push.setLocalNotification and read back here.
     */
    static final String EXTRA_LOCAL_PUSH_ID = "localPushID";
    static final String EXTRA_MESSAGE = "message";
    static final String EXTRA_NOTIFICATION_ID = "notificationID";
    static final String EXTRA_SOUND = "soundFileName";
    static final String EXTRA_EXTRAS = "extras";

    /**
     * The base channel ID. A notification with its own sound uses this ID plus the sound's
     * resource ID.
     */
    private static final String CHANNEL_ID = "ZalvovanS.LocalNotification";

    @Override
    public void onReceive(Context context, Intent intent) {
        int localPushID = intent.getIntExtra(EXTRA_LOCAL_PUSH_ID, 0);
        Log.i(TAG, "local notification " + localPushID);
        // FLAG_NO_CREATE only finds the pending intent of this alarm and never makes one.
        // Cancelling it means a later Push.cancelLocalNotification for this ID finds nothing and
        // returns false.
        PendingIntent alarm = Push.getLocalPushIntent(context, localPushID, intent, PendingIntent.FLAG_NO_CREATE);
        if (alarm != null) {
            alarm.cancel();
        }

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With no launch activity, a bare intent still carries the extras.
        if (launchIntent == null) {
            launchIntent = new Intent();
        }
        // -1 when the alarm carried no notification ID.
        launchIntent.putExtra(EXTRA_NOTIFICATION_ID, intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1));
        String extras = intent.getStringExtra(EXTRA_EXTRAS);
        if (!TextUtils.isEmpty(extras)) {
            try {
                JSONObject json = new JSONObject(extras);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Every value is passed on as a string: {"stage":3} becomes the extra "stage"
                    // with the value "3".
                    launchIntent.putExtra(key, json.optString(key));
                }
            } catch (JSONException e) {
                // Malformed extras are only logged; the notification is still posted without them.
                Log.w(TAG, "extras are not JSON : " + extras);
            }
        }
        // FLAG_UPDATE_CURRENT puts this launch intent's extras into any earlier pending intent
        // with the same request code. FLAG_IMMUTABLE is added from Android M on.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent contentIntent = PendingIntent.getActivity(context, localPushID, launchIntent, flags);

        // A sound file of res/raw named without its extension; else the default sound.
        String sound = intent.getStringExtra(EXTRA_SOUND);
        // The extension is stripped before the raw resource is looked up: "bell.mp3" gives "bell"
        // and "a.b.ogg" gives "a.b". An unknown name gives 0, which means the default sound.
        int soundID = TextUtils.isEmpty(sound) ? 0
                : context.getResources().getIdentifier(sound.replaceFirst("\\.[^.]*$", ""), "raw", context.getPackageName());
        Uri soundUri = soundID == 0 ? null : Uri.parse("android.resource://" + context.getPackageName() + "/" + soundID);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Once a channel is created, its sound stays fixed, so each sound gets its own channel
            // ID. Sounds that share a resource share a channel.
            String channelID = soundUri == null ? CHANNEL_ID : CHANNEL_ID + "." + soundID;
            NotificationChannel channel = new NotificationChannel(channelID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT);
            if (soundUri != null) {
                channel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, channelID);
        } else {
            // Below O, sound is set on each notification: the default sound, or the found
            // resource.
            builder = new Notification.Builder(context);
            if (soundUri == null) {
                builder.setDefaults(Notification.DEFAULT_SOUND);
            } else {
                builder.setSound(soundUri);
            }
        }
        builder.setSmallIcon(R.drawable.nm_push_icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(intent.getStringExtra(EXTRA_MESSAGE))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Because the local push ID is the notification ID, each alarm posts its own notification.
        manager.notify(localPushID, builder.build());
    }
}
