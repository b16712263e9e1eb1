package com.zalvovan.core;

import android.text.TextUtils;

import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.storage.ChannelDataManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The channels that this build carries plug-ins for, by name, with the IDs the player connected.
 */
public class ChannelManager {

    /**
     * The code of a channel request that failed: a channel without a plug-in, one not connected,
     * a channel sign-in that did not succeed.
     */
    public static final int CHANNEL_ERROR = 65537;

    private final Map<String, Channel> channels = new LinkedHashMap<String, Channel>();

    private ChannelManager() {
        addChannel(new Channel("EveryZalvovan", "0"));
        addChannel(new Channel("Facebook", "1"));
        addChannel(new Channel("GooglePlus", "5"));
    }

    public static ChannelManager getInstance() {
        return ChannelManagerHolder.instance;
    }

    private static class ChannelManagerHolder {
        static final ChannelManager instance = new ChannelManager();
    }

    private void addChannel(Channel channel) {
        channels.put(channel.getName(), channel);
    }

    public Set<String> getChannelKeys() {
        return channels.keySet();
    }

    public Channel getChannel(String channelName) {
        return channels.get(channelName);
    }

    /**
     * The channel's ID that the player connected, or null.
     */
    public String getChannelID(String channelName) {
        return ChannelDataManager.getConnectedChannelID(ActivityManager.getInstance().getApplicationContext(), channelName);
    }

    /**
     * Asks the game server which of the channel's IDs are bound to players of this game.
     * The listener gets a map from channel ID to player ID, without the IDs that no player holds.
     */
    public void requestPlayerIDs(String channelName, List<String> channelIDs, final PlayerIDsListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("channel", channelName);
        params.put("channelIDs", TextUtils.join(",", channelIDs));
        HttpAsyncTask.request(SessionImpl.getInstance().getUrl("channelFriendsUrl"), params, new HttpAsyncTask.JSONListener() {
            public void onReceived(Result result, JSONObject json) {
                Map<String, String> playerIDs = new HashMap<String, String>();
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    playerIDs.put(key, json.optString(key));
                }
                listener.onReceived(result, playerIDs);
            }
        });
    }

    public interface PlayerIDsListener {
        void onReceived(Result result, Map<String, String> playerIDs);
    }

    /**
     * Hears a channel's own sign-in: the channel's ID of the signed-in user, or null on failure.
     */
    public interface SignInListener {
        void onSignIn(Result result, String channelID);
    }

    /**
     * A channel: its name and the code that the logs report.
     */
    public static class Channel {
        private final String name;
        private final String code;

        public Channel(String name, String code) {
            this.name = name;
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }
    }
}
