package com.zalvovan.uiview;

import com.zalvovan.Log;
import com.zalvovan.Result;

/**
 * The custom shop view: UIView.show(CUSTOM_SHOP, ...) opens it. The nickname is shown in the shop,
 * and the badge count is the number of new items.
 */
public class CustomShop {
    private static final String TAG = CustomShop.class.getName();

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
    public static void requestBadgeCount(BadgeCountCallback callback) {
        Log.APICalled("void CustomShop.requestBadgeCount()", "callback : " + callback);
    }

    public interface BadgeCountCallback {
        void onResponse(Result result, int badgeCount);
    }
}
