package com.zalvovan.core;

import com.zalvovan.storage.ChannelDataManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The channels that this build carries plug-ins for, by name, with the IDs the player connected.
 */
public class ChannelManager {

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
