/* Part of the game-server stand-in (see GameServer): the routes of one area of the SDK. */
package stubs.gameserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game server's answers for channel binding, friends and inviters, and the Every Zalvovan
 * membership server. A player's channels are kept in its entry of server.players as
 * "channels": {"Facebook": "<Facebook ID>", ...}. Every Zalvovan's members are the static fields
 * below: runners and tests add members and friends and choose who signs in next.
 */
public class ChannelRoutes {
    /** Every Zalvovan members by ID ("cn"): cn, nickname, introduceText, profileImage, profileThumbnailImage. */
    public static final Map<String, JSONObject> members = new LinkedHashMap<>();
    /** Every Zalvovan friends by member ID; friendship goes both ways. */
    public static final Map<String, Set<String>> friends = new LinkedHashMap<>();
    /** The member who signs in to Every Zalvovan next. */
    public static String next;

    static {
        addMember("ez3001", "Jisoo");
        addMember("ez3002", "Minho");
        addMember("ez3003", "Yuna");
        befriend("ez3001", "ez3002");
        befriend("ez3001", "ez3003");
        next = "ez3001";
    }

    public static void addMember(String cn, String nickname) {
        try {
            members.put(cn, new JSONObject().put("cn", cn).put("nickname", nickname)
                    .put("introduceText", "Hello from " + nickname)
                    .put("profileImage", "https://every.example/" + cn + ".png")
                    .put("profileThumbnailImage", "https://every.example/" + cn + "_s.png"));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        friends.putIfAbsent(cn, new LinkedHashSet<String>());
    }

    public static void befriend(String cn, String otherCn) {
        friends.get(cn).add(otherCn);
        friends.get(otherCn).add(cn);
    }

    /** The member whom the next Every Zalvovan sign-in signs in. */
    public static void signInAs(String cn) {
        next = cn;
    }

    static void register(final GameServer server) {
        final Map<String, String> tokens = new LinkedHashMap<>();
        /* Inviters by invited channel ID: {playerID, facebookID, name}. */
        final Map<String, List<JSONObject>> inviters = new LinkedHashMap<>();
        String url = server.url();
        server.constants.put("channelConnectUrl", url + "/channel/connect");
        server.constants.put("channelSelectUrl", url + "/channel/select");
        server.constants.put("channelDisconnectUrl", url + "/channel/disconnect");
        server.constants.put("channelFriendsUrl", url + "/channel/friends");
        server.constants.put("channelInviteUrl", url + "/channel/invite");
        server.constants.put("channelInvitersUrl", url + "/channel/inviters");
        server.constants.put("channelDeleteInvitersUrl", url + "/channel/deleteInviters");
        server.constants.put("everyZalvovanSignInUrl", url + "/everyZalvovan/signIn");
        server.constants.put("everyZalvovanProfileUrl", url + "/everyZalvovan/profile");
        server.constants.put("everyZalvovanFriendsUrl", url + "/everyZalvovan/friends");

        server.route("/channel/connect", r -> {
            JSONObject player = player(server, r.param("playerID"));
            String holder = holder(server, r.param("channel"), r.param("channelID"));
            JSONArray options = new JSONArray();
            if (holder == null || holder.equals(r.param("playerID"))) {
                player.getJSONObject("channels").put(r.param("channel"), r.param("channelID"));
            } else {
                options.put(option(server, 2, holder, r));
                options.put(option(server, 1, r.param("playerID"), r));
            }
            return new JSONObject().put("options", options).toString();
        });
        server.route("/channel/select", r -> {
            String channel = r.param("channel");
            String holder = holder(server, channel, r.param("channelID"));
            if ("2".equals(r.param("type")) && r.param("playerID").equals(holder)) {
                return new JSONObject().put("playerID", holder).toString();
            }
            if (!"1".equals(r.param("type")) || holder == null) {
                throw new IllegalArgumentException("option " + r.param("type") + " for " + channel + " held by " + holder);
            }
            player(server, holder).getJSONObject("channels").remove(channel);
            JSONObject channels = player(server, r.param("playerID")).getJSONObject("channels");
            return new JSONObject().put("channels", channels.put(channel, r.param("channelID"))).toString();
        });
        server.route("/channel/disconnect", r -> {
            Object removed = player(server, r.param("playerID")).getJSONObject("channels").remove(r.param("channel"));
            if (removed == null) {
                throw new IllegalArgumentException(r.param("channel") + " is not connected");
            }
            return "{}";
        });
        server.route("/channel/friends", r -> {
            JSONObject playerIDs = new JSONObject();
            for (String id : list(r.param("channelIDs"))) {
                String holder = holder(server, r.param("channel"), id);
                if (holder != null) {
                    playerIDs.put(id, holder);
                }
            }
            return playerIDs.toString();
        });
        server.route("/channel/invite", r -> {
            List<String> invited = list(r.param("invitedIDs"));
            synchronized (inviters) {
                for (String id : invited) {
                    inviters.computeIfAbsent(id, k -> new ArrayList<JSONObject>()).add(new JSONObject()
                            .put("playerID", r.param("playerID")).put("facebookID", r.param("channelID"))
                            .put("name", r.param("name")));
                }
            }
            return new JSONObject().put("count", invited.size()).toString();
        });
        server.route("/channel/inviters", r -> {
            synchronized (inviters) {
                List<JSONObject> list = inviters.getOrDefault(r.param("channelID"), new ArrayList<JSONObject>());
                return new JSONObject().put("inviters", new JSONArray(list)).toString();
            }
        });
        server.route("/channel/deleteInviters", r -> {
            List<String> playerIDs = list(r.param("playerIDs"));
            synchronized (inviters) {
                List<JSONObject> list = inviters.getOrDefault(r.param("channelID"), new ArrayList<JSONObject>());
                list.removeIf(inviter -> playerIDs.contains(inviter.optString("playerID")));
            }
            return "{}";
        });
        server.route("/everyZalvovan/signIn", r -> {
            if (next == null || !members.containsKey(next)) {
                throw new IllegalArgumentException("sign-in canceled");
            }
            String token = UUID.randomUUID().toString();
            synchronized (tokens) {
                tokens.put(token, next);
            }
            return new JSONObject().put("cn", next).put("token", token).toString();
        });
        server.route("/everyZalvovan/profile", r -> members.get(member(tokens, r)).toString());
        server.route("/everyZalvovan/friends", r -> {
            JSONArray list = new JSONArray();
            for (String cn : friends.get(member(tokens, r))) {
                list.put(members.get(cn));
            }
            return new JSONObject().put("friends", list).toString();
        });
    }

    private static String member(Map<String, String> tokens, GameServer.Request r) {
        synchronized (tokens) {
            String cn = tokens.get(r.param("token"));
            if (cn == null) {
                throw new IllegalArgumentException("unknown token");
            }
            return cn;
        }
    }

    /** The player that sign-in issued, with its "channels" object. */
    private static JSONObject player(GameServer server, String playerID) throws Exception {
        JSONObject player = playerID == null ? null : server.players.get(playerID);
        if (player == null) {
            throw new IllegalArgumentException("unknown player " + playerID);
        }
        if (!player.has("channels")) {
            player.put("channels", new JSONObject());
        }
        return player;
    }

    /** The ID of the player whom the channel ID is bound to, or null. */
    private static String holder(GameServer server, String channel, String channelID) {
        for (Map.Entry<String, JSONObject> entry : server.players.entrySet()) {
            JSONObject channels = entry.getValue().optJSONObject("channels");
            if (channels != null && channelID != null && channelID.equals(channels.optString(channel, null))) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static JSONObject option(GameServer server, int type, String playerID, GameServer.Request r) throws Exception {
        return new JSONObject().put("type", type).put("playerID", playerID).put("channel", r.param("channel"))
                .put("channelID", r.param("channelID")).put("region", server.players.get(playerID).optString("region"));
    }

    private static List<String> list(String joined) {
        return joined == null || joined.isEmpty() ? new ArrayList<String>() : Arrays.asList(joined.split(","));
    }
}
