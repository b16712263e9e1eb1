/* Part of the game-server stand-in (see GameServer): the routes of one area of the SDK. */
package stubs.gameserver;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game server's answers for sign-in, cipher keys and OTP. Each player that sign-in issues is
 * kept in server.players: playerId, gameToken, region, joinedCountryCode, the cipher
 * keys of its last sign-in, "channels" (channel name to channel ID, which the channel routes
 * fill) and "otpHistory" (the devices that copied it with an OTP).
 */
class SessionRoutes {
    /** Wrong OTPs that a player may enter before it must wait. */
    static final int OTP_FAIL_LIMIT = 5;
    /** Minutes a player waits once past the limit. */
    static final int OTP_RETRY_MINUTES = 10;
    static final int INVALID_TOKEN = 327681;
    static final int WRONG_OTP = 327682;
    static final int OTP_RESTRICTED = 327683;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    static void register(GameServer server) {
        server.constants.put("signInUrl", server.url() + "/session/signIn");
        server.constants.put("issueOTPUrl", server.url() + "/session/otp/issue");
        server.constants.put("requestOTPInfoUrl", server.url() + "/session/otp/info");
        server.constants.put("copyPlayerIDWithOTPUrl", server.url() + "/session/otp/copy");
        // OTP -> {playerId, expires}; player ID -> {failCount, retry}; device key -> its last player ID
        Map<String, JSONObject> otps = new ConcurrentHashMap<>();
        Map<String, JSONObject> fails = new ConcurrentHashMap<>();
        Map<String, String> devices = new ConcurrentHashMap<>();

        server.route("/session/signIn", request -> {
            JSONObject player = server.players.get(String.valueOf(request.param("playerId")));
            if (player == null && "true".equals(request.param("useFixedPlayerID"))) {
                // a fixed player ID: the device's last player, even when the device dropped its ID
                player = server.players.get(String.valueOf(devices.get(String.valueOf(request.param("deviceKey")))));
            }
            if (player == null) {
                String country = request.param("countryCode");
                player = new JSONObject().put("playerId", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US))
                        .put("joinedCountryCode", country == null ? "" : country)
                        .put("region", "KR".equals(country) ? "KOREA" : "GLOBAL")
                        .put("channels", new JSONObject()).put("otpHistory", new JSONArray());
                server.players.put(player.getString("playerId"), player);
            }
            devices.put(String.valueOf(request.param("deviceKey")), player.getString("playerId"));
            return signIn(player);
        });

        server.route("/session/otp/issue", request -> {
            JSONObject player = player(server, request);
            if (player == null) return answer(INVALID_TOKEN, "Invalid game token").toString();
            int length = Integer.parseInt(request.param("otpLength"));
            StringBuilder otp = new StringBuilder();
            do {
                otp.setLength(0);
                for (int i = 0; i < length; i++) otp.append(RANDOM.nextInt(10));
            } while (otps.containsKey(otp.toString()));
            otps.values().removeIf(o -> o.optString("playerId").equals(player.optString("playerId")));
            long lifeCycle = Long.parseLong(request.param("otpLifeCycle")) * 1000;
            otps.put(otp.toString(), new JSONObject().put("playerId", player.getString("playerId"))
                    .put("expires", System.currentTimeMillis() + lifeCycle));
            return answer(0, "Success").put("otp", otp.toString()).put("history", history(player, request)).toString();
        });

        server.route("/session/otp/info", request -> {
            JSONObject player = player(server, request);
            if (player == null) return answer(INVALID_TOKEN, "Invalid game token").toString();
            JSONObject owner = check(server, otps, fails, player, request);
            JSONObject answer = restriction(fails, player, owner != null);
            if (owner != null) {
                answer.put("otp", request.param("otp")).put("playerId", owner.getString("playerId"))
                        .put("region", owner.optString("region")).put("history", history(owner, request));
            }
            return answer.toString();
        });

        server.route("/session/otp/copy", request -> {
            JSONObject player = player(server, request);
            if (player == null) return answer(INVALID_TOKEN, "Invalid game token").toString();
            JSONObject owner = check(server, otps, fails, player, request);
            if (owner == null) return restriction(fails, player, false).toString();
            otps.remove(request.param("otp"));
            owner.getJSONArray("otpHistory").put(new JSONObject().put("gameCode", request.param("gameCode"))
                    .put("playerId", player.getString("playerId")).put("creationDate", date(System.currentTimeMillis()))
                    .put("time", System.currentTimeMillis()));
            devices.put(String.valueOf(request.param("deviceKey")), owner.getString("playerId"));
            return new JSONObject(signIn(owner)).put("failCount", 0).put("retryDateTime", "").toString();
        });
    }

    /** A new game token and cipher keys for the player, and the sign-in answer. */
    private static String signIn(JSONObject player) throws Exception {
        player.put("gameToken", UUID.randomUUID().toString());
        JSONObject cipher = new JSONObject()
                .put("RC4_40", new JSONObject().put("secretKey", letters(5)))
                .put("AES_128_CBC", new JSONObject().put("secretKey", letters(16)).put("aesInitialVector", letters(16)));
        player.put("cipher", cipher);
        JSONArray channels = new JSONArray();
        JSONObject bound = player.optJSONObject("channels");
        for (Iterator<String> names = bound == null ? null : bound.keys(); names != null && names.hasNext(); ) {
            String name = names.next();
            channels.put(new JSONObject().put("type", 1).put("playerId", player.getString("playerId"))
                    .put("channel", name).put("channelId", bound.getString(name)).put("region", player.optString("region")));
        }
        return answer(0, "Success").put("playerId", player.getString("playerId")).put("gameToken", player.getString("gameToken"))
                .put("region", player.optString("region")).put("joinedCountryCode", player.optString("joinedCountryCode"))
                .put("cipher", cipher).put("channels", channels).toString();
    }

    /** The player whose ID and game token the request carries, or null. */
    private static JSONObject player(GameServer server, GameServer.Request request) {
        JSONObject player = server.players.get(String.valueOf(request.param("playerId")));
        return player != null && player.optString("gameToken").equals(request.param("gameToken")) ? player : null;
    }

    /**
     * The player that the request's OTP was issued for, or null when the OTP is wrong or expired
     * (one more failure) or the requesting player must still wait.
     */
    private static JSONObject check(GameServer server, Map<String, JSONObject> otps, Map<String, JSONObject> fails,
            JSONObject player, GameServer.Request request) throws Exception {
        JSONObject fail = fails.computeIfAbsent(player.getString("playerId"), k -> new JSONObject());
        if (fail.optLong("retry") > System.currentTimeMillis()) return null;
        JSONObject otp = otps.get(String.valueOf(request.param("otp")));
        if (otp == null || otp.getLong("expires") < System.currentTimeMillis()
                || otp.getString("playerId").equals(player.getString("playerId"))) {
            int count = fail.optInt("failCount") + 1;
            fail.put("failCount", count);
            if (count >= OTP_FAIL_LIMIT) fail.put("retry", System.currentTimeMillis() + OTP_RETRY_MINUTES * 60000L);
            return null;
        }
        fail.put("failCount", 0).put("retry", 0);
        return server.players.get(otp.getString("playerId"));
    }

    /** The answer with the requesting player's fail count and retry time. */
    private static JSONObject restriction(Map<String, JSONObject> fails, JSONObject player, boolean success) throws Exception {
        JSONObject fail = fails.get(player.getString("playerId"));
        long retry = fail.optLong("retry");
        JSONObject answer = success ? answer(0, "Success")
                : retry > 0 ? answer(OTP_RESTRICTED, "Too many wrong OTPs") : answer(WRONG_OTP, "Wrong OTP");
        return answer.put("failCount", fail.optInt("failCount")).put("retryDateTime", retry > 0 ? date(retry) : "");
    }

    /** The player's OTP history within the request's otpHistoryPeriod days. */
    private static JSONArray history(JSONObject player, GameServer.Request request) throws Exception {
        long since = System.currentTimeMillis() - Long.parseLong(request.param("otpHistoryPeriod")) * 86400000L;
        JSONArray all = player.getJSONArray("otpHistory");
        JSONArray history = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getLong("time") >= since) history.put(all.getJSONObject(i));
        }
        return history;
    }

    private static JSONObject answer(int code, String message) throws Exception {
        return new JSONObject().put("resultCode", code).put("resultMessage", message);
    }

    private static String letters(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) text.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
        return text.toString();
    }

    private static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }
}
