/*
 * Sends the forum's guild, player and character actions to a server and turns each JSON answer
 * into typed listener arguments. Every public method hands post an action name, an optional
 * ForumParameter and string pairs, plus a wrapper listener that null-checks the caller's listener
 * and reads its fields with opt defaults. post gets the base URL from the SessionImpl singleton
 * and answers at once with INVALID_STATE when it is empty. Otherwise it builds the request map and
 * calls HttpAsyncTask.request, logging both the call and the answer. Profile reuses post with the
 * profileUrl key, so any change to post affects both classes.
 */
package com.zalvovan;

import android.text.TextUtils;

import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The forum's guild, player and character calls. Each posts to the constants' forumApiUrl (one
 * path a call) with the game code, the signed-in player, the game token and the call's fields, and
 * answers its listener (which may be null) with a Result made of the server's code and message.
 */
public class ForumGuild {
    /**
     * Tag for the warning post logs when a URL key has no value.
     */
    private static final String TAG = ForumGuild.class.getName();

    /**
     * The code of a call made while the session holds no URL for it (before initialization).
     */
    public static final int INVALID_STATE = 131074;

    /**
     * Whether the community has news for the character, and how many.
     */
    public static void isNews(ForumCommunityType forumCommunityType, String characterId, final IsNewsListener listener) {
        // The pairs after the listener become form fields; communityType is sent as the enum
        // constant's name, OFFICIAL or GUILD.
        post("forumApiUrl", "isNews", null, new HttpAsyncTask.JSONListener() {
            @Override
            public void onReceived(Result result, JSONObject json) {
                if (listener != null) {
                    // Both values come from the one count field: an answer with count 3 gives (3,
                    // true), while a missing field or the empty JSON of the INVALID_STATE path
                    // gives (0, false).
                    listener.onReceived(result, json.optInt("count"), json.optInt("count") > 0);
                }
            }
        }, "communityType", forumCommunityType.name(), "characterId", characterId);
    }

    /**
     * Posts an article on the guild's board.
     */
    public static void createGuildArticle(String guildId, ForumArticleParameter forumArticleParameter, final CreateArticleListener listener) {
        // Only guildId is sent as a separate field; the article's own fields travel inside the
        // parameter JSON.
        post("forumApiUrl", "createGuildArticle", forumArticleParameter, new HttpAsyncTask.JSONListener() {
            @Override
            public void onReceived(Result result, JSONObject json) {
                if (listener != null) {
                    // optLong yields 0 for a missing or non-numeric field, so a failed call
                    // reports articleId 0 and bbsId 0; check result before using them.
                    listener.onReceived(result, json.optLong("articleId"), json.optLong("bbsId"));
                }
            }
        }, "guildId", guildId);
    }

    /**
     * Registers the player with the forum.
     */
    public static void createGamePlayer(ForumPlayerParameter forumPlayerParameter, final CreateGamePlayerListener listener) {
        post("forumApiUrl", "createGamePlayer", forumPlayerParameter, new HttpAsyncTask.JSONListener() {
            @Override
            public void onReceived(Result result, JSONObject json) {
                if (listener != null) {
                    listener.onReceived(result);
                }
            }
        });
    }

    /**
     * Updates the player's forum data.
     */
    public static void updateGamePlayer(ForumPlayerParameter forumPlayerParameter, final UpdateGamePlayerListener listener) {
        post("forumApiUrl", "updateGamePlayer", forumPlayerParameter, new HttpAsyncTask.JSONListener() {
            @Override
            public void onReceived(Result result, JSONObject json) {
                if (listener != null) {
                    listener.onReceived(result);
                }
            }
        });
    }

    /**
     * Asks for the player's forum data.
     */
    public static void requestGamePlayer(final RequestGamePlayerListener listener) {
        post("forumApiUrl", "requestGamePlayer", null, new HttpAsyncTask.JSONListener() {
            @Override
            public void onReceived(Result result, JSONObject json) {
                if (listener != null) {
                    // When the answer has no player object, optJSONObject returns null and the
                    // ForumParameter constructor turns that into an empty JSON object, so the
                    // listener never receives a null player.
                    listener.onReceived(result, new ForumPlayerParameter(json.optJSONObject("player")));
                }
            }
        });
    }

    /**
     * Adds a character to its guild.
     */
    public static void createGuildMember(ForumCharacterParameter forumCharacterParameter, int guildMemberCount, final CreateGuildMemberListener listener) {
        // guildMemberCount is sent as decimal text, so 12 becomes the field value "12"; the
        // character's JSON rides in the parameter field.
        post("forumApiUrl", "createGuildMember", forumCharacterParameter, new HttpAsyncTask.JSONListener() {
            @Override
            public void onReceived(Result result, JSONObject json) {
                if (listener != null) {
                    listener.onReceived(result);
                }
            }
        }, "guildMemberCount", String.valueOf(guildMemberCount));
    }

    /**
     * Removes a character from a guild.
     */
    public static void withdrawGuildMember(String guildId, String characterId, int guildMemberCount, final WithdrawUserListener listener) {
        // This call has no ForumParameter, so only the three pairs are sent; they are given as
        // key, value, key, value to match how post reads them in steps of two.
        post("forumApiUrl", "withdrawGuildMember", null, new HttpAsyncTask.JSONListener() {
            @Override
            public void onReceived(Result result, JSONObject json) {
                if (listener != null) {
                    listener.onReceived(result);
                }
            }
        }, "guildId", guildId, "characterId", characterId, "guildMemberCount", String.valueOf(guildMemberCount));
    }

    /**
     * Whether the guild has a forum.
     */
    public static void checkGuildExistence(String guildId, final CheckGuildExistenceListener listener) {
        post("forumApiUrl", "checkGuildExistence", null, new HttpAsyncTask.JSONListener() {
            @Override
            public void onReceived(Result result, JSONObject json) {
                if (listener != null) {
                    // optBoolean gives false when isGuild is absent, so a failed call reads as no
                    // forum; only result tells the two cases apart.
                    listener.onReceived(result, json.optBoolean("isGuild"));
                }
            }
        }, "guildId", guildId);
    }

    /**
     * Creates a guild's forum.
     */
    public static void createGuild(ForumGuildParameter forumGuildParameter, final CreateGuildListener listener) {
        post("forumApiUrl", "createGuild", forumGuildParameter, new HttpAsyncTask.JSONListener() {
            @Override
            public void onReceived(Result result, JSONObject json) {
                if (listener != null) {
                    listener.onReceived(result);
                }
            }
        });
    }

    /**
     * Updates a guild's forum data.
     */
    public static void updateGuild(ForumGuildParameter forumGuildParameter, final UpdateGuildInfoListener listener) {
        post("forumApiUrl", "updateGuild", forumGuildParameter, new HttpAsyncTask.JSONListener() {
            @Override
            public void onReceived(Result result, JSONObject json) {
                if (listener != null) {
                    listener.onReceived(result);
                }
            }
        });
    }

    /**
     * Closes a guild's forum.
     */
    public static void closeGuild(String guildId, String characterId, final CloseGuildListener listener) {
        post("forumApiUrl", "closeGuild", null, new HttpAsyncTask.JSONListener() {
            @Override
            public void onReceived(Result result, JSONObject json) {
                if (listener != null) {
                    listener.onReceived(result);
                }
            }
        }, "guildId", guildId, "characterId", characterId);
    }

    /**
     * Registers a character with the forum.
     */
    public static void createGameCharacter(ForumCharacterParameter forumCharacterParameter, final CreateGameCharacterListener listener) {
        post("forumApiUrl", "createGameCharacter", forumCharacterParameter, new HttpAsyncTask.JSONListener() {
            @Override
            public void onReceived(Result result, JSONObject json) {
                if (listener != null) {
                    listener.onReceived(result);
                }
            }
        });
    }

    /**
     * Updates a character's forum data.
     */
    public static void updateGameCharacter(ForumCharacterParameter forumCharacterParameter, final UpdateGameCharacterListener listener) {
        post("forumApiUrl", "updateGameCharacter", forumCharacterParameter, new HttpAsyncTask.JSONListener() {
            @Override
            public void onReceived(Result result, JSONObject json) {
                if (listener != null) {
                    listener.onReceived(result);
                }
            }
        });
    }

    /**
     * Removes a character from the forum.
     */
    public static void deleteGameCharacter(String characterId, final DeleteGameCharacterListener listener) {
        post("forumApiUrl", "deleteGameCharacter", null, new HttpAsyncTask.JSONListener() {
            @Override
            public void onReceived(Result result, JSONObject json) {
                if (listener != null) {
                    listener.onReceived(result);
                }
            }
        }, "characterId", characterId);
    }

    /**
     * Asks for a character's forum data.
     */
    public static void requestGameCharacter(String characterId, final RequestGameCharacterListener listener) {
        post("forumApiUrl", "requestGameCharacter", null, new HttpAsyncTask.JSONListener() {
            @Override
            public void onReceived(Result result, JSONObject json) {
                if (listener != null) {
                    // As in requestGamePlayer, a missing character object becomes an empty
                    // parameter, not null.
                    listener.onReceived(result, new ForumCharacterParameter(json.optJSONObject("character")));
                }
            }
        }, "characterId", characterId);
    }

    /**
     * Asks for the ID of the game's official forum.
     */
    public static void officialCafeId(final OfficialCafeIdListener listener) {
        // Takes no ForumParameter or pairs, so only what HttpAsyncTask.request adds is posted.
        post("forumApiUrl", "officialCafeId", null, new HttpAsyncTask.JSONListener() {
            @Override
            public void onReceived(Result result, JSONObject json) {
                if (listener != null) {
                    // The null fallback makes a missing cafeId arrive as null rather than as an
                    // empty string.
                    listener.onReceived(result, json.optString("cafeId", null));
                }
            }
        });
    }

    /**
     * Posts one call to the URL that the constants name under urlKey, followed by the action: the
     * parameter's JSON (the field "parameter", so its values keep their types) and the name/value
     * pairs, with what HttpAsyncTask.request adds.
     */
    static void post(String urlKey, final String action, ForumParameter parameter, final HttpAsyncTask.JSONListener answer, String... pairs) {
        // Logged before the URL check, so the trace log also records calls that then fail with
        // INVALID_STATE.
        Log.APICalled("ForumGuild." + action + "()", "parameter : " + parameter);
        String url = SessionImpl.getInstance().getUrl(urlKey);
        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, urlKey + " is empty");
            // Here the answer runs synchronously on the caller's thread, not through
            // HttpAsyncTask, with an empty JSONObject so every wrapper's opt reads fall back to
            // defaults; answer is called without a null check, so callers must pass one.
            answer.onReceived(new Result(INVALID_STATE, urlKey + " is empty"), new JSONObject());
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        // A null parameter leaves the key out entirely rather than sending an empty object.
        if (parameter != null) {
            params.put("parameter", parameter.toString());
        }
        // Pairs are read two at a time; an odd trailing element is ignored, so a length-3 array
        // sends only pairs[0] mapped to pairs[1]. A later duplicate key, including one named
        // parameter, overwrites the earlier value in the map.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }

        // The action becomes the last path segment, so the action isNews is requested at the
        // forumApiUrl value followed by /isNews.
        HttpAsyncTask.request(url + "/" + action, params, new HttpAsyncTask.JSONListener() {
            @Override
            public void onReceived(Result result, JSONObject json) {
                // Every network answer is logged before it is forwarded, so the callback appears
                // in the trace log even when the caller's listener is null.
                Log.APICallback("ForumGuild." + action + "()", result.toString());
                answer.onReceived(result, json);
            }
        });
    }

    /**
     * One listener interface per action, each receiving the Result first and then the fields its
     * wrapper pulled out of the answer.
     */
    public interface IsNewsListener {
        void onReceived(Result result, int count, boolean isNews);
    }

    public interface CreateArticleListener {
        void onReceived(Result result, long articleId, long bbsId);
    }

    public interface CreateGamePlayerListener {
        void onReceived(Result result);
    }

    public interface UpdateGamePlayerListener {
        void onReceived(Result result);
    }

    public interface RequestGamePlayerListener {
        void onReceived(Result result, ForumPlayerParameter player);
    }

    public interface CreateGuildMemberListener {
        void onReceived(Result result);
    }

    public interface WithdrawUserListener {
        void onReceived(Result result);
    }

    public interface CheckGuildExistenceListener {
        void onReceived(Result result, boolean isGuild);
    }

    public interface CreateGuildListener {
        void onReceived(Result result);
    }

    public interface UpdateGuildInfoListener {
        void onReceived(Result result);
    }

    public interface CloseGuildListener {
        void onReceived(Result result);
    }

    public interface CreateGameCharacterListener {
        void onReceived(Result result);
    }

    public interface UpdateGameCharacterListener {
        void onReceived(Result result);
    }

    public interface DeleteGameCharacterListener {
        void onReceived(Result result);
    }

    public interface RequestGameCharacterListener {
        void onReceived(Result result, ForumCharacterParameter character);
    }

    public interface OfficialCafeIdListener {
        void onReceived(Result result, String cafeId);
    }
}
