/*
 * Stores and reads one persistent token string in a private SharedPreferences file. Both accessors
 * return early on a null context. Otherwise they open the preferences lazily through
 * createPreference and then use the single static instance it caches.
 */
package com.zalvovan.everynetmarble;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class EveryZalvovanDataManager {
    public static final String KEY_EMA_PERSISTENT_TOKEN = "ZalvovanS.EveryZalvovan.persistentToken";
    public static final String SETTING_FILENAME = "ZalvovanS.Auth";
    
    /**
     * All calls share this field; it stays null until the first createPreference call.
     */
    private static SharedPreferences preferences;

    /**
     * Loaded once, so later contexts are ignored.
     */
    public static void createPreference(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    public static void setPersistentToken(Context context, String persistentToken) {
        if (context == null) {
            return;
        }

        createPreference(context);
        SharedPreferences.Editor editor = preferences.edit();

        // A null or empty token deletes the key, so getPersistentToken then returns null rather
        // than an empty string.
        if (TextUtils.isEmpty(persistentToken)) {
            editor.remove(KEY_EMA_PERSISTENT_TOKEN);
        } else {
            editor.putString(KEY_EMA_PERSISTENT_TOKEN, persistentToken);
        }

        // commit writes synchronously, so the change is stored before this method returns.
        editor.commit();
    }

    public static String getPersistentToken(Context context) {
        if (context == null) {
            return null;
        }

        createPreference(context);
        return preferences.getString(KEY_EMA_PERSISTENT_TOKEN, null);
    }
}
