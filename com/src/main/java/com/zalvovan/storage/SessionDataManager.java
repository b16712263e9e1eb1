package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * What the session keeps on the device: the player ID and, per player, the agreement to the
 * terms of service.
 */
public class SessionDataManager {
    public static final String KEY_PLAYER_ID = "ZalvovanS.Session.playerID";
    public static final String KEY_AGREE_TERMS_OF_SERVICE = "ZalvovanS.Session.agreeTermsOfService.";
    public static final String SETTING_FILENAME = "ZalvovanS.Session";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * A null context returns null, the same as when no ID is stored.
     */
    public static String getPlayerID(Context context) {
        if (context == null) {
            return null;
        }
        return getPreferences(context).getString(KEY_PLAYER_ID, null);
    }

    /**
     * A null or empty ID removes the stored one.
     */
    public static void setPlayerID(Context context, String playerID) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (TextUtils.isEmpty(playerID)) {
            editor.remove(KEY_PLAYER_ID);
        } else {
            editor.putString(KEY_PLAYER_ID, playerID);
        }
        editor.commit();
    }

    public static boolean getAgreeTermsOfService(Context context, String playerID) {
        if (context == null) {
            return false;
        }
        return getPreferences(context).getBoolean(KEY_AGREE_TERMS_OF_SERVICE + playerID, false);
    }

    public static void setAgreeTermsOfService(Context context, String playerID, boolean isAgree) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putBoolean(KEY_AGREE_TERMS_OF_SERVICE + playerID, isAgree).commit();
    }
}
