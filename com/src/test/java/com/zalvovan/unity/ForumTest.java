/*
 * Calls the forum and profile entry points as Unity does and checks what comes back. Each call
 * takes a handler number, and the test then waits on the main looper for the
 * NMGUnityPlayer.nmg_callback message carrying that number and reads its JSON. signIn runs before
 * each test: it starts a GameServer, starts N2PlayerActivity with a new session for "GameObj", and
 * signs in with handler 1, so every test begins signed in against that server. Besides the
 * replies, the tests read and change the server's requests, players and constants. The view tests
 * search the views of the latest dialog for the web view and its labelled text views.
 */
package com.zalvovan.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.webkit.WebView;
import com.zalvovan.ForumViewConfiguration;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.stoneage.N2PlayerActivity;
import com.zalvovan.stoneage.TestGame;
import com.zalvovan.uiview.CommonWebView;
import com.zalvovan.uiview.common.CommonWebViewDeepLinkManager;
import net.zalvovan.NMUnityPlayerActivity;
import net.zalvovan.Session;
import java.util.function.Predicate;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.gameserver.GameServer;

/** The forum and profile jobs, through NMGForumUnity and NMGProfileUnity, against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    /**
     * The server for the running test. Its requests, players and constants collections are read
     * and changed directly by the tests.
     */
    private GameServer server;
    /**
     * The activity from startGame. Tests read its requested orientation and the activities it
     * starts.
     */
    private N2PlayerActivity activity;

    @Before
    public void signIn() throws Exception {
        // startServer also sets the game code to "game" and clears earlier Unity messages, so a
        // callback left over from an earlier test with the same handler number cannot satisfy
        // reply.
        server = TestGame.startServer();
        // a fresh game start: the session of an earlier test knew another server
        activity = TestGame.startGame(N2PlayerActivity.class, "GameObj").get();
        // Handler 1 is used by the sign-in callback. The tests number their calls from 10 up, so
        // each reply can be told apart.
        TestGame.signIn(1);
    }

    @After
    public void stop() {
        // Each test starts its own server in signIn, so this stops the one the current test
        // started.
        server.stop();
    }

    /** Waits for the NMGMessage with the handler number and returns its JSON. */
    private static JSONObject reply(int handlerNum) throws Exception {
        // The prefix ends with the comma after the number, so waiting for handler 1 matches
        // {"handlerNum":1, but never {"handlerNum":10, or {"handlerNum":11,.
        String line = TestGame.awaitMessage("NMGUnityPlayer.nmg_callback({\"handlerNum\":" + handlerNum + ",");
        // The message line has the form gameObject.method(json). Taking everything after the first
        // '(' and dropping the final character, the closing ')', leaves the JSON argument.
        return new JSONObject(line.substring(line.indexOf('(') + 1, line.length() - 1));
    }

    /**
     * If the reply has no result object, optJSONObject returns null and this line throws, which
     * fails the test. A code of 0 is what these tests treat as success.
     */
    private static int code(JSONObject reply) {
        return reply.optJSONObject("result").optInt("code");
    }

    /**
     * The steps depend on the state that earlier steps left on the server. The second withdrawal
     * fails because c2 has already left, and the update after closeGuild fails because g1 no
     * longer exists.
     */
    @Test
    public void guildsLiveFromCreationToClosing() throws Exception {
        NMGForumUnity.nmg_forum_createGuild("{\"guildId\":\"g1\",\"guildName\":\"Hunters\",\"characterId\":\"c1\"}", 10);
        assertEquals(0, code(reply(10)));
        NMGForumUnity.nmg_forum_checkGuildExistence("g1", 11);
        assertTrue(reply(11).getBoolean("isGuild"));
        NMGForumUnity.nmg_forum_updateGuild("{\"guildId\":\"g1\",\"guildName\":\"Rocks\"}", 12);
        assertEquals(0, code(reply(12)));
        NMGForumUnity.nmg_forum_createGuildMember("{\"guildId\":\"g1\",\"characterId\":\"c2\"}", 2, 13);
        assertEquals(0, code(reply(13)));
        NMGForumUnity.nmg_forum_createGuildArticle("g1", "{\"title\":\"Hello\",\"characterId\":\"c1\"}", 14);
        JSONObject article = reply(14);
        assertTrue(article.getLong("articleId") > 0 && article.getLong("bbsId") > 0);
        // The first argument changes the answer: with 1 the count is the single article posted at
        // step 14, and with 0 the count is 0.
        NMGForumUnity.nmg_forum_isNews(1, "c2", 15);
        JSONObject news = reply(15);
        assertEquals(1, news.getInt("count"));
        assertTrue(news.getBoolean("isNews"));
        NMGForumUnity.nmg_forum_isNews(0, "c2", 16);
        assertEquals(0, reply(16).getInt("count"));
        NMGForumUnity.nmg_forum_withdrawGuildMember("g1", "c2", 1, 17);
        assertEquals(0, code(reply(17)));
        NMGForumUnity.nmg_forum_withdrawGuildMember("g1", "c2", 1, 18);
        assertTrue(code(reply(18)) != 0);
        NMGForumUnity.nmg_forum_closeGuild("g1", "c1", 19);
        assertEquals(0, code(reply(19)));
        NMGForumUnity.nmg_forum_checkGuildExistence("g1", 20);
        assertFalse(reply(20).getBoolean("isGuild"));
        NMGForumUnity.nmg_forum_updateGuild("{\"guildId\":\"g1\"}", 21);
        assertTrue(code(reply(21)) != 0);
        NMGForumUnity.nmg_forum_officialCafeId(22);
        String cafeId = reply(22).getString("cafeId");
        // A second request must give the same cafeId as the first.
        NMGForumUnity.nmg_forum_officialCafeId(23);
        assertEquals(cafeId, reply(23).getString("cafeId"));
    }

    @Test
    public void playersAndCharactersAreStoredUntilDeleted() throws Exception {
        // No player has been created yet, so the request fails.
        NMGForumUnity.nmg_forum_requestGamePlayer(30);
        assertTrue(code(reply(30)) != 0);
        NMGForumUnity.nmg_forum_createGamePlayer("{\"nickname\":\"Ann\",\"level\":3,\"vip\":true}", 31);
        assertEquals(0, code(reply(31)));
        // The update keeps nickname and vip from creation, replaces level and adds pet, as the
        // request with handler 33 shows.
        NMGForumUnity.nmg_forum_updateGamePlayer("{\"level\":4,\"pet\":{\"name\":\"Dino\"}}", 32);
        assertEquals(0, code(reply(32)));
        NMGForumUnity.nmg_forum_requestGamePlayer(33);
        JSONObject player = reply(33).getJSONObject("player");
        // the values come back with the JSON types that the game stored
        assertEquals("Ann", player.get("nickname"));
        assertEquals(4, player.get("level"));
        assertEquals(true, player.get("vip"));
        assertEquals("Dino", player.getJSONObject("pet").get("name"));

        NMGForumUnity.nmg_forum_createGameCharacter("{\"characterId\":\"c1\",\"name\":\"Rex\"}", 34);
        assertEquals(0, code(reply(34)));
        NMGForumUnity.nmg_forum_updateGameCharacter("{\"characterId\":\"c1\",\"name\":\"Rexa\"}", 35);
        assertEquals(0, code(reply(35)));
        NMGForumUnity.nmg_forum_requestGameCharacter("c1", 36);
        assertEquals("Rexa", reply(36).getJSONObject("character").getString("name"));
        NMGForumUnity.nmg_forum_deleteGameCharacter("c1", 37);
        assertEquals(0, code(reply(37)));
        // After deletion the request fails, yet still carries a character object, which is empty;
        // getJSONObject would throw if the key were missing.
        NMGForumUnity.nmg_forum_requestGameCharacter("c1", 38);
        JSONObject gone = reply(38);
        assertTrue(code(gone) != 0);
        assertEquals(0, gone.getJSONObject("character").length());
    }

    @Test
    public void handlerZeroSendsNothingAndBadJsonStillSendsTheRequest() throws Exception {
        // Handler 0 gets no callback, so the test waits for the server's request log instead of a
        // reply.
        NMGForumUnity.nmg_forum_createGamePlayer("{\"nickname\":\"Bo\"}", 0);
        TestGame.await(() -> server.requests.stream().anyMatch(r -> r.path.endsWith("/createGamePlayer")));
        NMGForumUnity.nmg_forum_requestGamePlayer(40);
        assertEquals("Bo", reply(40).getJSONObject("player").getString("nickname"));
        // Checks that no Unity message at all was sent for handler 0.
        assertFalse(TestGame.messages().stream().anyMatch(m -> m.contains("{\"handlerNum\":0,")));

        // The malformed JSON still reaches /createGuild on the server, and the reply carries a
        // nonzero code.
        NMGForumUnity.nmg_forum_createGuild("not json", 41);
        assertTrue(code(reply(41)) != 0);
        assertTrue(server.requests.stream().anyMatch(r -> r.path.endsWith("/createGuild")));
    }

    /** The first view of the dialog shown last that matches. */
    private static View find(View view, Predicate<View> match) {
        // A null view starts the search at the decor view of the latest dialog. Recursive calls
        // always pass a child view, so this happens only at the top level.
        if (view == null) view = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        if (match.test(view)) return view;
        // Depth-first in preorder, so the first match in child order wins. The instanceof check in
        // the loop condition ends the loop at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    private static WebView webView() {
        // find returns null when there is no WebView, and the cast passes that null through.
        return (WebView) find(null, v -> v instanceof WebView);
    }

    /** The view of the dialog shown last that shows the text, or null. */
    private static View shown(String text) {
        // The text must match exactly. A null result lets assertNull check that a label is absent.
        return find(null, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    private static int windowFlags() {
        return ShadowDialog.getLatestDialog().getWindow().getAttributes().flags;
    }

    @Test
    public void forumWebViewHonoursTheConfiguration() throws Exception {
        // The default value must serialise exactly as a ForumViewConfiguration built with no
        // settings.
        JSONObject config = new JSONObject(NMGForumUnity.nmg_forum_getDefaultValue());
        assertEquals(new ForumViewConfiguration.Builder().build().toJSONObject().toString(), config.toString());

        // partial JSON: reading stops at the missing useDim, so useRotation keeps its fallback
        NMGForumUnity.nmg_forum_setViewConfiguration("{\"useTitleBar\":true,\"useDetailTitleBar\":true,\"strokeColor\":\"#FF0000\",\"useRotation\":true}");
        NMGForumUnity.nmg_forum_showForumWebView(50);
        // uiviewState 0 follows the opening of the view for handler 50.
        TestGame.awaitMessage("{\"handlerNum\":50,\"uiviewState\":0}");
        // useRotation was never read, so the orientation is not the sensor one.
        assertTrue(activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        WebView page = webView();
        // The page URL is the server's /forum/web with the game code and the signed-in player's ID
        // as query parameters.
        assertEquals(server.url() + "/forum/web?gameCode=game&playerId=" + Session.getInstance().getPlayerID(),
                shadowOf(page).getLastLoadedUrl());
        // the title bar shows the page's title, the border the stroke colour; useDim and the
        // floating back button keep their defaults, and the controller bar is off
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Guild forum");
        assertTrue(shown("Guild forum").isShown());
        // The frame that draws the border sits two parents above the web view. Its
        // GradientDrawable stroke, #FF0000, equals Color.RED.
        View frame = (View) page.getParent().getParent();
        assertEquals(Color.RED, shadowOf((GradientDrawable) frame.getBackground()).getStrokeColor());
        assertTrue((windowFlags() & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
        assertTrue(shown("< Back").isShown());
        assertNull(shown("Refresh"));
        // Loading the rewarded deep link gives uiviewState 3 for the same handler.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, CommonWebViewDeepLinkManager.getRewardedUri().toString());
        TestGame.awaitMessage("{\"handlerNum\":50,\"uiviewState\":3}");
        // Closing the view gives uiviewState 1.
        CommonWebView.getInstance().close();
        TestGame.awaitMessage("{\"handlerNum\":50,\"uiviewState\":1}");

        // Starting from the full default JSON means every key is present, so the settings after
        // useDim are read too, unlike the partial JSON above.
        config.put("useRotation", true).put("useNotShowToday", true).put("useDim", false).put("useControllerBar", true)
                .put("useFloatingBackButton", false).put("useImmersiveSticky", 1);
        config.getJSONObject("controllerBarConfiguration").put("useShare", false);
        NMGForumUnity.nmg_forum_setViewConfiguration(config.toString());
        NMGForumUnity.nmg_forum_showForumWebViewWithGuildId("g9", 51);
        TestGame.awaitMessage("{\"handlerNum\":51,\"uiviewState\":0}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        // The guild ID is appended as the last query parameter.
        assertTrue(shadowOf(webView()).getLastLoadedUrl().endsWith("&guildId=g9"));
        assertEquals(0, windowFlags() & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        assertTrue((ShadowDialog.getLatestDialog().getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        assertNull(shown("< Back"));
        assertNull(shown("Share"));
        // The controller bar's Browser button starts an ACTION_VIEW intent for the page currently
        // loaded.
        shown("Browser").performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(shadowOf(webView()).getLastLoadedUrl(), browser.getDataString());
        // "Not today" closes the view with state 1. The next request for guild g9 then also
        // answers with state 1.
        shown("Not today").performClick();
        TestGame.awaitMessage("{\"handlerNum\":51,\"uiviewState\":1}");
        NMGForumUnity.nmg_forum_showForumWebViewWithGuildId("g9", 52);
        TestGame.awaitMessage("{\"handlerNum\":52,\"uiviewState\":1}");

        // constants without the forum page: the view fails
        server.constants.remove("forumUrl");
        // A new session reads the constants again, now without forumUrl. The test waits for
        // INITIALIZED before showing the view.
        TestGame.forgetSession();
        NMUnityPlayerActivity.nm_session_createSession("GameObj");
        TestGame.await(() -> SessionImpl.getInstance().getStatus() == SessionStatus.INITIALIZED);
        NMGForumUnity.nmg_forum_showForumWebView(53);
        // Without the forum URL, the view reports uiviewState 2.
        TestGame.awaitMessage("{\"handlerNum\":53,\"uiviewState\":2}");
    }

    @Test
    public void profileTagsComeBackAsSet() throws Exception {
        String playerID = Session.getInstance().getPlayerID();
        NMGProfileUnity.nmg_profile_setCharacterID("c1");
        // setCharacterID sends no callback, so the test waits for the server's player record to
        // show it.
        TestGame.await(() -> "c1".equals(server.players.get(playerID).optString("characterId")));
        NMGProfileUnity.nmg_profile_setPlayerIDTag("vip", 60);
        assertEquals(0, code(reply(60)));
        NMGProfileUnity.nmg_profile_setCharacterIDTag("healer", "c1", 61);
        assertEquals(0, code(reply(61)));
        NMGProfileUnity.nmg_profile_requestMyPlayerIDTag(62);
        // Each tag list holds only the tag that was set.
        assertEquals("[\"vip\"]", reply(62).getJSONArray("tagList").toString());
        NMGProfileUnity.nmg_profile_requestMyCharacterIDTag("c1", 63);
        assertEquals("[\"healer\"]", reply(63).getJSONArray("tagList").toString());

        // before sign-in the profile server refuses the character, as it does the tags
        NMUnityPlayerActivity.nm_session_resetSession();
        // After the reset, the server's player record keeps c1, and the tag request fails with a
        // nonzero code.
        NMGProfileUnity.nmg_profile_setCharacterID("c2");
        NMGProfileUnity.nmg_profile_requestMyPlayerIDTag(64);
        assertTrue(code(reply(64)) != 0);
        assertEquals("c1", server.players.get(playerID).optString("characterId"));
    }
}
