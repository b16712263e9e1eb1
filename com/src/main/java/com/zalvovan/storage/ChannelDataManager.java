package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Keeps on the device the ID of each channel that the player connected.
 */
public class ChannelDataManager {
    public static final String KEY_CONNECTED_CHANNEL_ID = "ZalvovanS.Channel.connectedChannelID.";
    public static final String SETTING_FILENAME = "ZalvovanS.Channel";

    /**
     * A null context returns null, the same as when the channel is not connected.
     */
    public static String getConnectedChannelID(Context context, String channelName) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE)
                .getString(KEY_CONNECTED_CHANNEL_ID + channelName, null);
    }

    /**
     * A null or empty ID removes the stored one.
     */
    public static void setConnectedChannelID(Context context, String channelName, String channelID) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE).edit();
        if (TextUtils.isEmpty(channelID)) {
            editor.remove(KEY_CONNECTED_CHANNEL_ID + channelName);
        } else {
            editor.putString(KEY_CONNECTED_CHANNEL_ID + channelName, channelID);
        }
        editor.commit();
    }
}
