/* Part of the game-server stand-in (see GameServer): the routes of one area of the SDK. */
package stubs.gameserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game server's answers for push settings and messages. Each player in server.players gets
 * "usePush" (all messages on or off), "usePushList" (notification ID to on or off), "allowPush"
 * (notice, game and nightNotice: NONE, ON or OFF), "worldsAllowPush" (the same per worldID) and
 * "pushMessages", the messages that reached it: {from, message, notificationID}.
 */
class PushRoutes {
    static final int UNKNOWN_PLAYER = 393217;

    static void register(GameServer server) {
        server.constants.put("pushUrl", server.url() + "/push");

        route(server, "/push/send", (player, request) -> {
            JSONArray ids = new JSONArray(request.param("playerIDList"));
            List<JSONObject> targets = new ArrayList<>();
            for (int i = 0; i < ids.length(); i++) {
                JSONObject target = server.players.get(ids.getString(i));
                if (target == null) return answer(UNKNOWN_PLAYER, "Unknown player " + ids.getString(i));
                targets.add(target);
            }
            String notificationID = request.param("notificationID");
            for (JSONObject target : targets) {
                JSONObject useList = target.optJSONObject("usePushList");
                boolean use = target.optBoolean("usePush", true)
                        && (notificationID == null || useList == null || useList.optBoolean(notificationID, true));
                if (!use) continue;
                JSONObject message = new JSONObject().put("from", player.getString("playerId")).put("message", request.param("message"));
                if (notificationID != null) message.put("notificationID", Integer.parseInt(notificationID));
                if (!target.has("pushMessages")) target.put("pushMessages", new JSONArray());
                target.getJSONArray("pushMessages").put(message);
            }
            return answer(0, "Success");
        });

        route(server, "/push/setUse", (player, request) -> {
            boolean use = Boolean.parseBoolean(request.param("use"));
            String notificationID = request.param("notificationID");
            if (notificationID == null) {
                player.put("usePush", use);
            } else {
                if (!player.has("usePushList")) player.put("usePushList", new JSONObject());
                player.getJSONObject("usePushList").put(notificationID, use);
            }
            return answer(0, "Success");
        });

        route(server, "/push/getUse", (player, request) -> answer(0, "Success").put("use", player.optBoolean("usePush", true)));

        route(server, "/push/getUseList", (player, request) -> {
            JSONArray list = new JSONArray();
            JSONObject useList = player.optJSONObject("usePushList");
            for (Iterator<String> keys = useList == null ? null : useList.keys(); keys != null && keys.hasNext(); ) {
                String id = keys.next();
                list.put(new JSONObject().put("notificationID", Integer.parseInt(id)).put("use", useList.getBoolean(id)));
            }
            return answer(0, "Success").put("useList", list);
        });

        route(server, "/push/setAllow", (player, request) -> {
            player.put("allowPush", new JSONObject().put("notice", request.param("notice"))
                    .put("game", request.param("game")).put("nightNotice", request.param("nightNotice")));
            return answer(0, "Success");
        });

        route(server, "/push/getAllow", (player, request) -> {
            JSONObject allow = player.optJSONObject("allowPush");
            JSONObject answer = answer(0, "Success");
            for (String key : new String[] {"notice", "game", "nightNotice"}) {
                answer.put(key, allow == null ? "NONE" : allow.getString(key));
            }
            return answer;
        });

        // Each world's settings replace those that the world had; other worlds keep theirs.
        route(server, "/push/setWorldsAllow", (player, request) -> {
            JSONArray worlds = player.optJSONArray("worldsAllowPush");
            JSONArray set = new JSONArray(request.param("worldAllows"));
            JSONArray merged = new JSONArray();
            for (int i = 0; worlds != null && i < worlds.length(); i++) {
                boolean replaced = false;
                for (int j = 0; j < set.length(); j++) {
                    replaced |= set.getJSONObject(j).getString("worldID").equals(worlds.getJSONObject(i).getString("worldID"));
                }
                if (!replaced) merged.put(worlds.getJSONObject(i));
            }
            for (int j = 0; j < set.length(); j++) merged.put(set.getJSONObject(j));
            player.put("worldsAllowPush", merged);
            return answer(0, "Success");
        });

        route(server, "/push/getWorldsAllow", (player, request) -> {
            JSONArray worlds = player.optJSONArray("worldsAllowPush");
            return answer(0, "Success").put("worldAllows", worlds == null ? new JSONArray() : worlds);
        });
    }

    /** Answers one push call of the signed-in player. */
    private interface PlayerHandler {
        JSONObject handle(JSONObject player, GameServer.Request request) throws Exception;
    }

    /** A route that first finds the player by the request's playerId and gameToken. */
    private static void route(GameServer server, String path, PlayerHandler handler) {
        server.route(path, request -> {
            JSONObject player = server.players.get(String.valueOf(request.param("playerId")));
            if (player == null || !player.optString("gameToken").equals(request.param("gameToken"))) {
                return answer(SessionRoutes.INVALID_TOKEN, "Invalid game token").toString();
            }
            synchronized (player) {
                return handler.handle(player, request).toString();
            }
        });
    }

    private static JSONObject answer(int code, String message) throws Exception {
        return new JSONObject().put("resultCode", code).put("resultMessage", message);
    }
}
