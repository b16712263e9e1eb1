/* Part of the game-server stand-in (see GameServer): the routes of one area of the SDK. */
package stubs.gameserver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game server's answers for forum guilds, players and characters, and the profile's tags and character
 * (stand-in for the forum and profile servers). Every call is a POST of form fields, the game's
 * parameter as JSON in the field parameter, from a signed-in player
 * (playerId in GameServer.players; its gameToken, when sign-in kept one, must match). Answers are
 * JSON with code (0 is success) and message; state lives in this server only.
 */
class ForumRoutes {
    static final int NOT_SIGNED = 5001, MISSING = 5002, NOT_FOUND = 5003, EXISTS = 5004;

    /** An answer with a code other than 0. */
    static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final GameServer server;
    /** Guilds (the official cafes too) by guild ID: their fields, members and articles. */
    private final Map<String, JSONObject> guilds = new LinkedHashMap<>();
    private final Map<String, String> cafes = new LinkedHashMap<>();
    private final Map<String, JSONObject> characters = new LinkedHashMap<>();
    private final Map<String, JSONArray> characterTags = new LinkedHashMap<>();
    private long lastId = 1000;

    private ForumRoutes(GameServer server) {
        this.server = server;
    }

    static void register(GameServer server) {
        ForumRoutes forum = new ForumRoutes(server);
        server.constants.put("forumApiUrl", server.url() + "/forum/api");
        server.constants.put("forumUrl", server.url() + "/forum/web");
        server.constants.put("profileUrl", server.url() + "/profile");
        server.route("/forum/api/", r -> forum.answer(r));
        server.route("/profile/", r -> forum.answer(r));
        server.route("/forum/web", r -> forum.page(r));
    }

    private synchronized String answer(GameServer.Request r) throws Exception {
        JSONObject out = new JSONObject().put("resultCode", 0).put("resultMessage", "Success");
        try {
            JSONObject player = server.players.get(r.params.getOrDefault("playerId", ""));
            String token = player == null ? null : player.optString("gameToken", null);
            if (player == null || (token != null && !token.equals(r.params.get("gameToken")))) {
                throw new Failure(NOT_SIGNED, "not signed in");
            }
            // the game's parameter JSON: its fields read as text, like the call's own pairs
            Map<String, String> p = new HashMap<>(r.params);
            JSONObject given = new JSONObject(p.getOrDefault("parameter", "{}"));
            for (Iterator<String> keys = given.keys(); keys.hasNext(); ) {
                String key = keys.next();
                p.putIfAbsent(key, given.optString(key));
            }
            handle(r.path.substring(r.path.lastIndexOf('/') + 1), p, player, out);
        } catch (Failure f) {
            out = new JSONObject().put("resultCode", f.code).put("resultMessage", f.getMessage());
        }
        return out.toString();
    }

    private void handle(String action, Map<String, String> p, JSONObject player, JSONObject out) throws Exception {
        String characterId = p.getOrDefault("characterId", "");
        switch (action) {
            case "createGuild":
                if (guilds.containsKey(need(p, "guildId"))) throw new Failure(EXISTS, "guild exists");
                guilds.put(p.get("guildId"), fields(p, new JSONObject()).put("bbsId", ++lastId)
                        .put("members", new JSONArray()).put("articles", new JSONArray()));
                break;
            case "updateGuild":
                fields(p, guild(p.get("guildId")));
                break;
            case "closeGuild":
                guilds.remove(guild(p.get("guildId")).getString("guildId"));
                break;
            case "checkGuildExistence":
                out.put("isGuild", guilds.containsKey(p.get("guildId")) && !cafes.containsValue(p.get("guildId")));
                break;
            case "createGuildMember":
                guild(p.get("guildId")).put("guildMemberCount", p.get("guildMemberCount"))
                        .getJSONArray("members").put(need(p, "characterId"));
                break;
            case "withdrawGuildMember": {
                JSONObject guild = guild(p.get("guildId"));
                JSONArray members = guild.getJSONArray("members");
                int at = indexOf(members, characterId);
                if (at < 0) throw new Failure(NOT_FOUND, "not a member: " + characterId);
                members.remove(at);
                guild.put("guildMemberCount", p.get("guildMemberCount"));
                break;
            }
            case "createGuildArticle": {
                JSONObject guild = guild(p.get("guildId"));
                guild.getJSONArray("articles").put(fields(p, new JSONObject()).put("articleId", ++lastId));
                out.put("articleId", lastId).put("bbsId", guild.getLong("bbsId"));
                break;
            }
            case "isNews": {
                // news: the articles of the community that others wrote
                JSONObject guild = null;
                if ("OFFICIAL".equals(p.get("communityType"))) {
                    guild = guilds.get(cafe(p.get("gameCode")));
                } else {
                    for (JSONObject g : guilds.values()) {
                        if (indexOf(g.getJSONArray("members"), characterId) >= 0) guild = g;
                    }
                }
                int count = 0;
                JSONArray articles = guild == null ? new JSONArray() : guild.getJSONArray("articles");
                for (int i = 0; i < articles.length(); i++) {
                    if (!characterId.equals(articles.getJSONObject(i).optString("characterId"))) count++;
                }
                out.put("count", count).put("isNews", count > 0);
                break;
            }
            case "officialCafeId":
                out.put("cafeId", cafe(p.get("gameCode")));
                break;
            case "createGamePlayer":
                if (player.has("forumPlayer")) throw new Failure(EXISTS, "player exists");
                player.put("forumPlayer", fields(p, new JSONObject()));
                break;
            case "updateGamePlayer":
                fields(p, forumPlayer(player));
                break;
            case "requestGamePlayer":
                out.put("player", forumPlayer(player));
                break;
            case "createGameCharacter":
                if (characters.containsKey(need(p, "characterId"))) throw new Failure(EXISTS, "character exists");
                characters.put(characterId, fields(p, new JSONObject()));
                break;
            case "updateGameCharacter":
                fields(p, character(characterId));
                break;
            case "deleteGameCharacter":
                characters.remove(character(characterId).getString("characterId"));
                break;
            case "requestGameCharacter":
                out.put("character", character(characterId));
                break;
            case "setTag":
                tags(player, characterId).put(need(p, "tag"));
                break;
            case "setCharacterID":
                player.put("characterId", need(p, "characterId"));
                break;
            case "requestMyTag":
                out.put("tagList", tags(player, characterId));
                break;
            default:
                throw new Failure(NOT_FOUND, "unknown call: " + action);
        }
    }

    /** The forum page: the guild's (or the official cafe's) articles. */
    private synchronized String page(GameServer.Request r) {
        String guildId = r.params.get("guildId");
        JSONObject guild = guilds.get(guildId == null || guildId.isEmpty() ? cafe(r.params.get("gameCode")) : guildId);
        StringBuilder html = new StringBuilder("<html><body><h1>").append(guild == null ? "No such guild" : guild.optString("guildId"));
        JSONArray articles = guild == null ? new JSONArray() : guild.optJSONArray("articles");
        for (int i = 0; i < articles.length(); i++) {
            html.append("<p>").append(articles.optJSONObject(i).optString("title")).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    /** Copies the call's own fields (not the session's) into json, those of the game's parameter with their JSON types. */
    private static JSONObject fields(Map<String, String> p, JSONObject json) throws Exception {
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("playerId") && !e.getKey().equals("gameToken") && !e.getKey().equals("gameCode")
                    && !e.getKey().equals("parameter")) {
                json.put(e.getKey(), e.getValue());
            }
        }
        JSONObject given = new JSONObject(p.getOrDefault("parameter", "{}"));
        for (Iterator<String> keys = given.keys(); keys.hasNext(); ) {
            String key = keys.next();
            json.put(key, given.get(key));
        }
        return json;
    }

    private static String need(Map<String, String> p, String key) throws Failure {
        String value = p.get(key);
        if (value == null || value.isEmpty()) throw new Failure(MISSING, key + " is missing");
        return value;
    }

    private static int indexOf(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(value)) return i;
        }
        return -1;
    }

    private JSONObject guild(String guildId) throws Failure {
        JSONObject guild = guilds.get(guildId);
        if (guild == null) throw new Failure(NOT_FOUND, "no guild " + guildId);
        return guild;
    }

    private JSONObject character(String characterId) throws Failure {
        JSONObject character = characters.get(characterId);
        if (character == null) throw new Failure(NOT_FOUND, "no character " + characterId);
        return character;
    }

    private static JSONObject forumPlayer(JSONObject player) throws Failure {
        JSONObject forumPlayer = player.optJSONObject("forumPlayer");
        if (forumPlayer == null) throw new Failure(NOT_FOUND, "player is not registered");
        return forumPlayer;
    }

    /** The official cafe of a game: issued on first use, a board like a guild's. */
    private String cafe(String gameCode) {
        return cafes.computeIfAbsent(String.valueOf(gameCode), k -> {
            String id = String.valueOf(++lastId);
            try {
                guilds.put(id, new JSONObject().put("guildId", id).put("bbsId", ++lastId)
                        .put("members", new JSONArray()).put("articles", new JSONArray()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return id;
        });
    }

    /** The tags of the player, or of one of its characters. */
    private JSONArray tags(JSONObject player, String characterId) throws Exception {
        if (characterId.isEmpty()) {
            if (!player.has("tags")) player.put("tags", new JSONArray());
            return player.getJSONArray("tags");
        }
        return characterTags.computeIfAbsent(characterId, k -> new JSONArray());
    }
}
