package com.zalvovan;

import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.CommonWebView;
import com.zalvovan.uiview.CommonWebViewConfiguration;

/**
 * Opens the forum (the official one, or a guild's) in the common web view, with the settings
 * given to setViewConfiguration.
 */
public class ForumUIView {
    private static final String TAG = ForumUIView.class.getName();

    private static ForumViewConfiguration viewConfiguration = new ForumViewConfiguration.Builder().build();

    public static void setViewConfiguration(ForumViewConfiguration configuration) {
        Log.APICalled("void ForumUIView.setViewConfiguration()", "configuration : " + configuration);
        viewConfiguration = configuration;
    }

    public static void showForumWebView(UIView.UIViewListener listener) {
        showForumWebView(null, listener);
    }

    /**
     * Opens the page of one guild; a null or empty guildId opens the official forum. The page is
     * the constants' forumUrl with the game code and the player.
     */
    public static void showForumWebView(String guildId, UIView.UIViewListener listener) {
        Log.APICalled("void ForumUIView.showForumWebView()", "guildId : " + guildId);
        String forumUrl = SessionImpl.getInstance().getUrl("forumUrl");
        if (TextUtils.isEmpty(forumUrl)) {
            Log.w(TAG, "forumUrl is empty");
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }

        Uri.Builder builder = Uri.parse(forumUrl).buildUpon()
                .appendQueryParameter("gameCode", Configuration.getGameCode())
                .appendQueryParameter("playerId", SessionImpl.getInstance().getPlayerID());
        if (!TextUtils.isEmpty(guildId)) {
            builder.appendQueryParameter("guildId", guildId);
        }
        CommonWebView.show(builder.build().toString(), new CommonWebViewConfiguration(viewConfiguration), listener);
    }
}
