package com.zalvovan.uiview;

import android.net.Uri;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IUIView;

import org.json.JSONObject;

/**
 * The custom shop view: UIView.show(CUSTOM_SHOP, ...) opens the shop's page (customShopUrl) in
 * the common web view. The nickname is shown in the shop, and the badge count is the number of
 * new items.
 */
public class CustomShop implements IUIView {
    /**
     * The shop's UIView location.
     */
    public static int CUSTOM_SHOP;

    private static String nickname;

    public static void setNickname(String nickname) {
        Log.APICalled("void CustomShop.setNickname()", "nickname : " + nickname);
        CustomShop.nickname = nickname;
    }

    /**
     * Asks the shop server for the badge count.
     */
    public static void requestBadgeCount(final BadgeCountCallback callback) {
        Log.APICalled("void CustomShop.requestBadgeCount()", "callback : " + callback);
        HttpAsyncTask.request(shopUri("/badge").toString(), null, new HttpAsyncTask.JSONListener() {
            @Override
            public void onReceived(Result result, JSONObject json) {
                if (callback != null) {
                    callback.onResponse(result, json.optInt("badgeCount"));
                }
            }
        });
    }

    /**
     * The shop's URL with the path, for this player.
     */
    private static Uri shopUri(String path) {
        SessionImpl session = SessionImpl.getInstance();
        return Uri.parse(session.getUrl("customShopUrl") + path).buildUpon()
                .appendQueryParameter("gameCode", com.zalvovan.Configuration.getGameCode())
                .appendQueryParameter("playerId", session.getPlayerID()).build();
    }

    public interface BadgeCountCallback {
        void onResponse(Result result, int badgeCount);
    }

    @Override
    public void setLocation(int start, int end) {
        CUSTOM_SHOP = start;
    }

    @Override
    public void show(int location, UIView.UIViewListener listener) {
        Uri uri = shopUri("");
        if (nickname != null) {
            uri = uri.buildUpon().appendQueryParameter("nickname", nickname).build();
        }
        CommonWebView.show(uri.toString(), listener);
    }

    @Override
    public void close() {
        CommonWebView.getInstance().close();
    }

    private CustomShop() {
    }

    public static CustomShop getInstance() {
        return CustomShopHolder.instance;
    }

    private static class CustomShopHolder {
        static final CustomShop instance = new CustomShop();
    }
}
