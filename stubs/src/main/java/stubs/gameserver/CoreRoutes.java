/* Part of the game-server stand-in (see GameServer): the routes of one area of the SDK. */
package stubs.gameserver;

import java.util.Locale;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game server's answers for constants (the GMC2 URL) and game logs. The constants are the
 * URLs that every area registered, with the caller's address and the place of this machine (its
 * locale's country and its time zone's city), as a geo-IP lookup of a loopback caller finds them.
 */
class CoreRoutes {
    static void register(GameServer server) {
        server.constants.put("logUrl", server.url() + "/log");
        server.route("/gmc2", request -> {
            JSONObject answer = new JSONObject(server.constants);
            String country = Locale.getDefault().getCountry();
            String zone = TimeZone.getDefault().getID();
            answer.put("countryCode", country.isEmpty() ? "ZZ" : country);
            answer.put("clientIP", request.remoteAddress);
            answer.put("city", zone.substring(zone.lastIndexOf('/') + 1).replace('_', ' '));
            return answer.toString();
        });
        // Takes a JSON array of records and keeps them; answers how many it holds.
        server.route("/log", request -> {
            JSONArray records = new JSONArray(request.body);
            for (int i = 0; i < records.length(); i++) {
                server.logs.add(records.getJSONObject(i));
            }
            return new JSONObject().put("resultCode", 0).put("count", server.logs.size()).toString();
        });
    }
}
