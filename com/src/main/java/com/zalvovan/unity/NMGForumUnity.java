/*
 * Bridges calls that arrive as static methods with primitive and JSON-string arguments into the
 * ForumGuild and ForumUIView APIs, and turns their asynchronous callbacks into NMGMessage objects
 * sent through NMGUnityPlayer.sendMessage. Each bridge method logs its arguments, parses any JSON
 * string into a parameter object, and then calls the matching API. The int handlerNum ties a reply
 * to its request: 0 means a null listener is passed and nothing comes back, while any other value
 * is copied into every message the listener sends so the receiver can match it. Two private switch
 * helpers turn integer codes into enums. View settings are read from one JSON document into a
 * ForumViewConfiguration that is handed to ForumUIView.setViewConfiguration.
 */
package com.zalvovan.unity;

import com.zalvovan.ForumArticleParameter;
import com.zalvovan.ForumCharacterParameter;
import com.zalvovan.ForumCommunityType;
import com.zalvovan.ForumGuild;
import com.zalvovan.ForumGuild.CheckGuildExistenceListener;
import com.zalvovan.ForumGuild.CloseGuildListener;
import com.zalvovan.ForumGuild.CreateArticleListener;
import com.zalvovan.ForumGuild.CreateGameCharacterListener;
import com.zalvovan.ForumGuild.CreateGamePlayerListener;
import com.zalvovan.ForumGuild.CreateGuildListener;
import com.zalvovan.ForumGuild.CreateGuildMemberListener;
import com.zalvovan.ForumGuild.DeleteGameCharacterListener;
import com.zalvovan.ForumGuild.IsNewsListener;
import com.zalvovan.ForumGuild.OfficialCafeIdListener;
import com.zalvovan.ForumGuild.RequestGameCharacterListener;
import com.zalvovan.ForumGuild.RequestGamePlayerListener;
import com.zalvovan.ForumGuild.UpdateGameCharacterListener;
import com.zalvovan.ForumGuild.UpdateGamePlayerListener;
import com.zalvovan.ForumGuild.UpdateGuildInfoListener;
import com.zalvovan.ForumGuild.WithdrawUserListener;
import com.zalvovan.ForumGuildParameter;
import com.zalvovan.ForumPlayerParameter;
import com.zalvovan.ForumUIView;
import com.zalvovan.ForumViewConfiguration;
import com.zalvovan.ForumViewConfiguration.ImmersiveMode;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView.UIViewListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the class is used without creating an instance, and it has no mutable
 * fields that could carry state from one call to the next.
 */
public class NMGForumUnity {
    /**
     * Log tag taken from the simple class name, so every log line written below reads
     * NMGForumUnity.
     */
    private static final String TAG = NMGForumUnity.class.getSimpleName();
    public static final String VERSION = "1.2.0.4100.1";

    /**
     * Asks whether there is new content for the given community and character. forumCommunityType
     * is an int code turned into a ForumCommunityType by getForumCommunityType, so 1 selects GUILD
     * and any other value selects OFFICIAL.
     */
    public static void nmg_forum_isNews(int forumCommunityType, String characterId, final int handlerNum) {
        Log.i(TAG, "nmg_forum_isNews (forumCommunityType: " + forumCommunityType + ", characterId: " + characterId + ")");

        // A handlerNum of 0 means the caller wants no reply, so a null listener is passed and no
        // message is ever sent. The same split appears in every bridge method below.
        if (handlerNum == 0) {
            ForumGuild.isNews(getForumCommunityType(forumCommunityType), characterId, null);
        } else {
            ForumGuild.isNews(getForumCommunityType(forumCommunityType), characterId, new IsNewsListener() {
                @Override
                public void onReceived(Result result, int count, boolean isNews) {
                    // The message carries handlerNum and the Result, and then count and isNews as
                    // extra fields, so the receiver can pair this reply with its request.
                    NMGMessage msg = new NMGMessage(handlerNum, result);
                    msg.put("count", count);
                    msg.put("isNews", isNews);
                    NMGUnityPlayer.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Creates an article in the guild. The article fields arrive as a JSON string and are turned
     * into a ForumArticleParameter before ForumGuild is called.
     */
    public static void nmg_forum_createGuildArticle(String guildId, String forumArticleParameter, final int handlerNum) {
        Log.i(TAG, "nmg_forum_createGuildArticle (guildId: " + guildId + ", forumArticleParameter: " + forumArticleParameter + ")");
        // Starts as null. If the string is not valid JSON, the stack trace is printed and
        // ForumArticleParameter is constructed from null; the call still goes ahead.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(forumArticleParameter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ForumArticleParameter _forumArticleParameter = new ForumArticleParameter(jsonObject);
        if (handlerNum == 0) {
            ForumGuild.createGuildArticle(guildId, _forumArticleParameter, null);
        } else {
            ForumGuild.createGuildArticle(guildId, _forumArticleParameter, new CreateArticleListener() {

                @Override
                public void onReceived(Result result, long articleId, long bbsId) {
                    // The reply holds the new articleId and bbsId as long values next to the
                    // Result.
                    NMGMessage msg = new NMGMessage(handlerNum, result);
                    msg.put("articleId", articleId);
                    msg.put("bbsId", bbsId);
                    NMGUnityPlayer.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Registers the game player from a JSON string, using the same parse-then-call pattern as
     * nmg_forum_createGuildArticle. The reply carries only the Result.
     */
    public static void nmg_forum_createGamePlayer(String forumPlayerParameter, final int handlerNum) {
        Log.i(TAG, "nmg_forum_createGamePlayer (forumPlayerParameter: " + forumPlayerParameter + ")");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(forumPlayerParameter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ForumPlayerParameter _forumPlayerParameter = new ForumPlayerParameter(jsonObject);
        if (handlerNum == 0) {
            ForumGuild.createGamePlayer(_forumPlayerParameter, null);
        } else {
            ForumGuild.createGamePlayer(_forumPlayerParameter, new CreateGamePlayerListener() {

                @Override
                public void onReceived(Result result) {
                    NMGMessage msg = new NMGMessage(handlerNum, result);
                    NMGUnityPlayer.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Same flow as nmg_forum_createGamePlayer, but it calls updateGamePlayer. The reply again
     * holds only the Result.
     */
    public static void nmg_forum_updateGamePlayer(String forumPlayerParameter, final int handlerNum) {
        Log.i(TAG, "nmg_forum_updateGamePlayer (forumPlayerParameter: " + forumPlayerParameter + ")");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(forumPlayerParameter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ForumPlayerParameter _forumPlayerParameter = new ForumPlayerParameter(jsonObject);
        if (handlerNum == 0) {
            ForumGuild.updateGamePlayer(_forumPlayerParameter, null);
        } else {
            ForumGuild.updateGamePlayer(_forumPlayerParameter, new UpdateGamePlayerListener() {

                @Override
                public void onReceived(Result result) {
                    NMGMessage msg = new NMGMessage(handlerNum, result);
                    NMGUnityPlayer.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Takes no input besides handlerNum. The player returned by the API is serialized with
     * toJSONObject and sent under the key player.
     */
    public static void nmg_forum_requestGamePlayer(final int handlerNum) {
        Log.i(TAG, "nmg_forum_requestGamePlayer");
        if (handlerNum == 0) {
            ForumGuild.requestGamePlayer(null);
        } else {
            ForumGuild.requestGamePlayer(new RequestGamePlayerListener() {
                @Override
                public void onReceived(Result result, ForumPlayerParameter player) {
                    NMGMessage msg = new NMGMessage(handlerNum, result);
                    msg.put("player", player.toJSONObject());
                    NMGUnityPlayer.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Adds a character as a guild member. guildMemberCount is passed unchanged to
     * ForumGuild.createGuildMember together with the parsed character parameter.
     */
    public static void nmg_forum_createGuildMember(String forumCharacterParameter, int guildMemberCount, final int handlerNum) {
        Log.i(TAG, "nmg_forum_createGuildMember (forumCharacterParameter: " + forumCharacterParameter
                + ", guildMemberCount: " + guildMemberCount + ")");

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(forumCharacterParameter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ForumCharacterParameter _forumCharacterParameter = new ForumCharacterParameter(jsonObject);
        if (handlerNum == 0) {
            ForumGuild.createGuildMember(_forumCharacterParameter, guildMemberCount, null);
        } else {
            ForumGuild.createGuildMember(_forumCharacterParameter, guildMemberCount, new CreateGuildMemberListener() {
                @Override
                public void onReceived(Result result) {
                    NMGMessage msg = new NMGMessage(handlerNum, result);
                    NMGUnityPlayer.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Removes the character from the guild. No JSON is parsed here; all three values go to
     * withdrawGuildMember as given.
     */
    public static void nmg_forum_withdrawGuildMember(String guildId, String characterId, int guildMemberCount, final int handlerNum) {
        Log.i(TAG, "nmg_forum_withdrawGuildMember (guildId: " + guildId + ", characterId: " + characterId + ", guildMemberCount: " + guildMemberCount + ")");
        if (handlerNum == 0) {
            ForumGuild.withdrawGuildMember(guildId, characterId, guildMemberCount, null);
        } else {
            ForumGuild.withdrawGuildMember(guildId, characterId, guildMemberCount, new WithdrawUserListener() {
                @Override
                public void onReceived(Result result) {
                    NMGMessage msg = new NMGMessage(handlerNum, result);
                    NMGUnityPlayer.sendMessage(msg);
                }
            });
        }
    }

    public static void nmg_forum_checkGuildExistence(String guildId, final int handlerNum) {
        Log.i(TAG, "nmg_forum_checkGuildExistence (guildId: " + guildId + ")");
        if (handlerNum == 0) {
            ForumGuild.checkGuildExistence(guildId, null);
        } else {
            ForumGuild.checkGuildExistence(guildId, new CheckGuildExistenceListener() {
                @Override
                public void onReceived(Result result, boolean isGuild) {
                    NMGMessage msg = new NMGMessage(handlerNum, result);
                    // Adds the boolean reported by checkGuildExistence under isGuild, next to the
                    // Result.
                    msg.put("isGuild", isGuild);
                    NMGUnityPlayer.sendMessage(msg);
                }
            });
        }
    }

    /**
     * The guild fields arrive as JSON and become a ForumGuildParameter. nmg_forum_updateGuild
     * below uses the same parse and differs only in calling updateGuild.
     */
    public static void nmg_forum_createGuild(String forumGuildParameter, final int handlerNum) {
        Log.i(TAG, "nmg_forum_createGuild (forumGuildParameter: " + forumGuildParameter + ")");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(forumGuildParameter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ForumGuildParameter _ForumGuildParameter = new ForumGuildParameter(jsonObject);
        if (handlerNum == 0) {
            ForumGuild.createGuild(_ForumGuildParameter, null);
        } else {
            ForumGuild.createGuild(_ForumGuildParameter, new CreateGuildListener() {
                @Override
                public void onReceived(Result result) {
                    NMGMessage msg = new NMGMessage(handlerNum, result);
                    NMGUnityPlayer.sendMessage(msg);
                }
            });
        }
    }

    public static void nmg_forum_updateGuild(String forumGuildParameter, final int handlerNum) {
        Log.i(TAG, "nmg_forum_updateGuild (forumGuildParameter: " + forumGuildParameter + ")");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(forumGuildParameter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ForumGuildParameter _ForumGuildParameter = new ForumGuildParameter(jsonObject);
        if (handlerNum == 0) {
            ForumGuild.updateGuild(_ForumGuildParameter, null);
        } else {
            ForumGuild.updateGuild(_ForumGuildParameter, new UpdateGuildInfoListener() {
                @Override
                public void onReceived(Result result) {
                    NMGMessage msg = new NMGMessage(handlerNum, result);
                    NMGUnityPlayer.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Passes guildId and characterId straight to closeGuild, and only the Result is sent back.
     */
    public static void nmg_forum_closeGuild(String guildId, String characterId, final int handlerNum) {
        Log.i(TAG, "nmg_forum_closeGuild (guildId: " + guildId + ", characterId: " + characterId + ")");
        if (handlerNum == 0) {
            ForumGuild.closeGuild(guildId, characterId, null);
        } else {
            ForumGuild.closeGuild(guildId, characterId, new CloseGuildListener() {
                @Override
                public void onReceived(Result result) {
                    NMGMessage msg = new NMGMessage(handlerNum, result);
                    NMGUnityPlayer.sendMessage(msg);
                }
            });
        }
    }

    /**
     * The character create, update, delete and request bridges share one shape. Create and update
     * parse a JSON character parameter, while delete and request take only characterId.
     */
    public static void nmg_forum_createGameCharacter(String forumCharacterParameter, final int handlerNum) {
        Log.i(TAG, "nmg_forum_createGameCharacter (forumCharacterParameter: " + forumCharacterParameter + ")");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(forumCharacterParameter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ForumCharacterParameter _forumCharacterParameter = new ForumCharacterParameter(jsonObject);
        if (handlerNum == 0) {
            ForumGuild.createGameCharacter(_forumCharacterParameter, null);
        } else {
            ForumGuild.createGameCharacter(_forumCharacterParameter, new CreateGameCharacterListener() {
                @Override
                public void onReceived(Result result) {
                    NMGMessage msg = new NMGMessage(handlerNum, result);
                    NMGUnityPlayer.sendMessage(msg);
                }
            });
        }
    }

    public static void nmg_forum_updateGameCharacter(String forumCharacterParameter, final int handlerNum) {
        Log.i(TAG, "nmg_forum_updateGameCharacter (forumCharacterParameter: " + forumCharacterParameter + ")");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(forumCharacterParameter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ForumCharacterParameter _forumCharacterParameter = new ForumCharacterParameter(jsonObject);
        if (handlerNum == 0) {
            ForumGuild.updateGameCharacter(_forumCharacterParameter, null);
        } else {
            ForumGuild.updateGameCharacter(_forumCharacterParameter, new UpdateGameCharacterListener() {
                @Override
                public void onReceived(Result result) {
                    NMGMessage msg = new NMGMessage(handlerNum, result);
                    NMGUnityPlayer.sendMessage(msg);
                }
            });
        }
    }

    public static void nmg_forum_deleteGameCharacter(String characterId, final int handlerNum) {
        Log.i(TAG, "nmg_forum_deleteGameCharacter (characterId: " + characterId + ")");
        if (handlerNum == 0) {
            ForumGuild.deleteGameCharacter(characterId, null);
        } else {
            ForumGuild.deleteGameCharacter(characterId, new DeleteGameCharacterListener() {
                @Override
                public void onReceived(Result result) {
                    NMGMessage msg = new NMGMessage(handlerNum, result);
                    NMGUnityPlayer.sendMessage(msg);
                }
            });
        }
    }

    public static void nmg_forum_requestGameCharacter(String characterId, final int handlerNum) {
        Log.i(TAG, "nmg_forum_requestGameCharacter (characterId: " + characterId + ")");
        if (handlerNum == 0) {
            ForumGuild.requestGameCharacter(characterId, null);
        } else {
            ForumGuild.requestGameCharacter(characterId, new RequestGameCharacterListener() {
                @Override
                public void onReceived(Result result, ForumCharacterParameter character) {
                    NMGMessage msg = new NMGMessage(handlerNum, result);
                    // The returned character is serialized with toJSONObject and stored under the
                    // key character, beside the Result.
                    msg.put("character", character.toJSONObject());
                    NMGUnityPlayer.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Fetches the official cafe ID. The string passed to the listener is sent under the key
     * cafeId.
     */
    public static void nmg_forum_officialCafeId(final int handlerNum) {
        Log.i(TAG, "nmg_forum_officialCafeId");
        if (handlerNum == 0) {
            ForumGuild.officialCafeId(null);
        } else {
            ForumGuild.officialCafeId(new OfficialCafeIdListener() {
                @Override
                public void onReceived(Result result, String cafeId) {
                    NMGMessage msg = new NMGMessage(handlerNum, result);
                    msg.put("cafeId", cafeId);
                    NMGUnityPlayer.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Opens the forum web view. Its listener maps each lifecycle callback to an integer
     * uiviewState: 0 for opened, 1 for closed, 2 for failed and 3 for rewarded.
     */
    public static void nmg_forum_showForumWebView(final int handlerNum) {
        Log.i(TAG, "nmg_forum_showForumWebView");
        if (handlerNum == 0) {
            ForumUIView.showForumWebView(null);
        } else {
            ForumUIView.showForumWebView(new UIViewListener() {
                @Override
                public void onOpened() {
                    // Unlike the guild replies, these messages are built without a Result. The
                    // state code is the only field put into them.
                    NMGMessage msg = new NMGMessage(handlerNum);
                    msg.put("uiviewState", 0);
                    NMGUnityPlayer.sendMessage(msg);
                }

                @Override
                public void onClosed() {
                    NMGMessage msg = new NMGMessage(handlerNum);
                    msg.put("uiviewState", 1);
                    NMGUnityPlayer.sendMessage(msg);
                }

                @Override
                public void onFailed() {
                    NMGMessage msg = new NMGMessage(handlerNum);
                    msg.put("uiviewState", 2);
                    NMGUnityPlayer.sendMessage(msg);
                }

                @Override
                public void onRewarded() {
                    NMGMessage msg = new NMGMessage(handlerNum);
                    msg.put("uiviewState", 3);
                    NMGUnityPlayer.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Same as nmg_forum_showForumWebView, but it passes guildId to the
     * ForumUIView.showForumWebView overload. The uiviewState codes are identical, so the receiver
     * can handle both with one mapping.
     */
    public static void nmg_forum_showForumWebViewWithGuildId(String guildId, final int handlerNum) {
        Log.i(TAG, "nmg_forum_showForumWebViewWithGuildId (guildId: " + guildId + ")");
        if (handlerNum == 0) {
            ForumUIView.showForumWebView(guildId, null);
        } else {
            ForumUIView.showForumWebView(guildId, new UIViewListener() {
                @Override
                public void onOpened() {
                    NMGMessage msg = new NMGMessage(handlerNum);
                    msg.put("uiviewState", 0);
                    NMGUnityPlayer.sendMessage(msg);
                }

                @Override
                public void onClosed() {
                    NMGMessage msg = new NMGMessage(handlerNum);
                    msg.put("uiviewState", 1);
                    NMGUnityPlayer.sendMessage(msg);
                }

                @Override
                public void onFailed() {
                    NMGMessage msg = new NMGMessage(handlerNum);
                    msg.put("uiviewState", 2);
                    NMGUnityPlayer.sendMessage(msg);
                }

                @Override
                public void onRewarded() {
                    NMGMessage msg = new NMGMessage(handlerNum);
                    msg.put("uiviewState", 3);
                    NMGUnityPlayer.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Maps the int code from the caller to ForumCommunityType: 0 gives OFFICIAL and 1 gives GUILD.
     */
    private static ForumCommunityType getForumCommunityType(int type) {
        ForumCommunityType forumCommunityType;
        switch (type) {
            case 0:
                forumCommunityType = ForumCommunityType.OFFICIAL;
                break;

            case 1:
                forumCommunityType = ForumCommunityType.GUILD;
                break;


            // Any other code, such as 2 or -1, also yields OFFICIAL, so an unknown value still
            // produces a valid enum for the isNews call.
            default:
                forumCommunityType = ForumCommunityType.OFFICIAL;
                break;
        }

        return forumCommunityType;
    }

    /*
     * ViewConfiguration
     */
    public static void nmg_forum_setViewConfiguration(String configuration) {
        // Reads view settings from a JSON string, builds a ForumViewConfiguration from them and
        // installs it with ForumUIView.setViewConfiguration.
        Log.i(TAG, "nmg_forum_setViewConfiguration  (configuration: " + configuration + ")");

        // Each local starts at a fallback value, which stays in use when parsing stops before its
        // key is reached.
        boolean useTitleBar = false;
        boolean useDetailTitleBar = false;
        String strokeColor = "#006DCD";
        boolean useDim = true;
        boolean useFloatingBackButton = true;
        boolean useControllerBar = false;
        ForumViewConfiguration.ControllerBarConfiguration controllerBarConfiguration = new ForumViewConfiguration.ControllerBarConfiguration();
        boolean useRotation = false;
        boolean useProgressBar = true;
        boolean useNotShowToday = false;
        boolean useLocalData = false;
        ImmersiveMode useImmersiveSticky = ImmersiveMode.NONE;

        // getBoolean, getString, getJSONObject and getInt throw JSONException when a key is
        // missing or has the wrong type, so parsing stops at the first bad key. Keys read before
        // it keep their parsed values and all later ones keep the fallbacks above. For example, if
        // useControllerBar is missing, useTitleBar through useFloatingBackButton are applied,
        // while the controller bar, rotation, progress bar and the remaining flags stay at their
        // defaults.
        try {
            JSONObject jsonObject = new JSONObject(configuration);
            useTitleBar = jsonObject.getBoolean("useTitleBar");
            useDetailTitleBar = jsonObject.getBoolean("useDetailTitleBar");
            strokeColor = jsonObject.getString("strokeColor");
            useDim = jsonObject.getBoolean("useDim");
            useFloatingBackButton = jsonObject.getBoolean("useFloatingBackButton");
            useControllerBar = jsonObject.getBoolean("useControllerBar");

            // The nested controllerBarConfiguration object must hold all five flags. Its setters
            // write straight into the object created above, so flags set before a failure stay
            // set.
            JSONObject controllerBarJsonObject = jsonObject.getJSONObject("controllerBarConfiguration");
            controllerBarConfiguration.setUseBack(controllerBarJsonObject.getBoolean("useBack"));
            controllerBarConfiguration.setUseForward(controllerBarJsonObject.getBoolean("useForward"));
            controllerBarConfiguration.setUseRefresh(controllerBarJsonObject.getBoolean("useRefresh"));
            controllerBarConfiguration.setUseBrowser(controllerBarJsonObject.getBoolean("useBrowser"));
            controllerBarConfiguration.setUseShare(controllerBarJsonObject.getBoolean("useShare"));

            useRotation = jsonObject.getBoolean("useRotation");
            useProgressBar = jsonObject.getBoolean("useProgressBar");
            useNotShowToday = jsonObject.getBoolean("useNotShowToday");
            useLocalData = jsonObject.getBoolean("useLocalData");
            // useImmersiveSticky is an int code converted by getImmersiveMode, not a boolean,
            // despite its name.
            useImmersiveSticky = getImmersiveMode(jsonObject.getInt("useImmersiveSticky"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The builder gets every value, parsed or fallback, so a configuration is still built and
        // installed even when the whole string fails to parse as JSON.
        ForumViewConfiguration viewConfiguration = new ForumViewConfiguration.Builder()
            .setUseTitleBar(useTitleBar)
            .setUseDetailTitleBar(useDetailTitleBar)
            .setStrokeColor(strokeColor)
            .setUseDim(useDim)
            .setUseFloatingBackButton(useFloatingBackButton)
            .setUseControllerBar(useControllerBar)
            .setControllerBarConfiguration(controllerBarConfiguration)
            .setUseRotation(useRotation)
            .setUseProgressBar(useProgressBar)
            .setUseNotShowToday(useNotShowToday)
            .setUseLocalData(useLocalData)
            .setUseImmersiveSticky(useImmersiveSticky)
            .build();

        ForumUIView.setViewConfiguration(viewConfiguration);
    }

    /**
     * Returns, as a JSON string, the configuration a fresh Builder produces when nothing is set,
     * so the caller can read the library's own defaults.
     */
    public static String nmg_forum_getDefaultValue() {
        String configuration = new ForumViewConfiguration.Builder().build().toJSONObject().toString();
        Log.i(TAG, "nmg_forum_getDefaultValue  (configuration: " + configuration + ")");
        return configuration;
    }

    /**
     * Maps the int from the configuration JSON: 0 gives NONE, 1 gives USE and 2 gives NOT_USE.
     */
    private static ImmersiveMode getImmersiveMode(int state) {
        ImmersiveMode mode;
        switch (state) {
            case 0:
                mode = ImmersiveMode.NONE;
                break;
            case 1:
                mode = ImmersiveMode.USE;
                break;
            case 2:
                mode = ImmersiveMode.NOT_USE;
                break;
            // Codes outside 0 to 2, such as 3, fall back to NONE, the same value that
            // nmg_forum_setViewConfiguration uses as its fallback.
            default:
                mode = ImmersiveMode.NONE;
                break;
        }
        return mode;
    }
}
