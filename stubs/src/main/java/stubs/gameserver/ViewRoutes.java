/* Part of the game-server stand-in (see GameServer): the routes of one area of the SDK. */
package stubs.gameserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game server's answers for notices, rewards, badge counts and ads, and the web pages of the
 * UI views. What the operators post (a notice, a reward, a shop item) is kept in memory: a POST to
 * /notice/{gameCode} (title), /reward (rewardCode, gameName, rewardDescription, itemImageUrl) or
 * /shop (name); a script does the same with addNotice, addReward and addShopItem.
 */
class ViewRoutes {
    private final Map<String, List<String>> notices = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> rewards = new ConcurrentHashMap<>();
    private final List<String> shopItems = new ArrayList<>();
    /** How many shop items each player has seen. */
    private final Map<String, Integer> seenItems = new ConcurrentHashMap<>();
    private int ads;
    /** The routes of the last server started, which the script's operator lines reach. */
    private static ViewRoutes current;

    static void addNotice(String gameCode, String title) {
        current.notices(gameCode).add(title);
    }

    static void addReward(String rewardCode, String gameName, String rewardDescription, String itemImageUrl) throws Exception {
        current.rewards.put(rewardCode, new JSONObject().put("rewardCode", rewardCode).put("gameName", gameName)
                .put("rewardDescription", rewardDescription).put("itemImageUrl", itemImageUrl));
    }

    static void addShopItem(String name) {
        synchronized (current) {
            current.shopItems.add(name);
        }
    }

    static void register(GameServer server) {
        ViewRoutes routes = current = new ViewRoutes();
        String[][] pages = {{"noticeUrl", "/notice"}, {"couponUrl", "/coupon"}, {"consultUrl", "/consult"},
                {"webviewUrl", "/webview"}, {"gameInfoUrl", "/gameinfo"}, {"termsOfServiceURL", "/terms/service"},
                {"privacyPolicyURL", "/terms/privacy"}, {"promotionUrl", "/promotion"}, {"gameReviewUrl", "/review"},
                {"freeChargeUrl", "/freecharge"}, {"cafeUrl", "/cafe"}, {"moreGamesUrl", "/moregames"}};
        for (String[] page : pages) {
            server.constants.put(page[0], server.url() + page[1]);
            server.route(page[1], request -> page(request.path));
        }
        server.constants.put("rewardUrl", server.url() + "/reward");
        server.constants.put("customShopUrl", server.url() + "/shop");
        server.constants.put("virtualAdUrl", server.url() + "/ad");
        server.route("/notice/", routes::notice);
        server.route("/webview/notice/count", request -> new JSONObject().put("rtnCode", 0)
                .put("totalCount", routes.notices(request.param("gameCode")).size()).toString());
        server.route("/reward", routes::reward);
        server.route("/shop", routes::shop);
        server.route("/ad", request -> {
            if (request.path.startsWith("/ad/")) return page(request.path);
            synchronized (routes) {
                return new JSONObject().put("adUrl", server.url() + "/ad/" + ++routes.ads).toString();
            }
        });
    }

    private static String page(String title) {
        return "<html><body><h1>" + title + "</h1></body></html>";
    }

    private List<String> notices(String gameCode) {
        return notices.computeIfAbsent(String.valueOf(gameCode), k -> new ArrayList<>());
    }

    /** POST /notice/{gameCode} writes a notice; GET /notice/{gameCode}/list lists them. */
    private String notice(GameServer.Request request) throws Exception {
        List<String> list = notices(request.path.split("/")[2]);
        if ("POST".equals(request.method)) {
            list.add(request.param("title"));
            return new JSONObject().put("totalCount", list.size()).toString();
        }
        return page(String.join("<br>", list));
    }

    /** POST /reward keeps a reward; GET /reward/data?rewardCodes=a,b answers the known ones. */
    private String reward(GameServer.Request request) throws Exception {
        if ("POST".equals(request.method)) {
            JSONObject reward = new JSONObject(request.params);
            rewards.put(request.param("rewardCode"), reward);
            return reward.toString();
        }
        if (!request.path.equals("/reward/data")) return page(request.path);
        JSONArray list = new JSONArray();
        for (String code : request.param("rewardCodes").split(",")) {
            if (rewards.containsKey(code)) list.put(rewards.get(code));
        }
        return new JSONObject().put("rewards", list).toString();
    }

    /** POST /shop adds an item; /shop/badge counts those the player has not seen; the page shows them all. */
    private synchronized String shop(GameServer.Request request) throws Exception {
        String player = request.param("playerId");
        if ("POST".equals(request.method)) {
            shopItems.add(request.param("name"));
            return new JSONObject().put("items", shopItems.size()).toString();
        }
        if (request.path.equals("/shop/badge")) {
            return new JSONObject().put("badgeCount", shopItems.size() - seenItems.getOrDefault(player, 0)).toString();
        }
        seenItems.put(player, shopItems.size());
        return page(request.param("nickname") + "<br>" + String.join("<br>", shopItems));
    }
}
