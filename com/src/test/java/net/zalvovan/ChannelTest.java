/*
 * Tests connecting channels through the NMUnityPlayerActivity entry points. Each call uses the
 * next handler number, and the test waits for the "<method>_callback(<handler>$" message. Replies
 * are $-separated strings, checked with contains or endsWith against the OK and FAILED result
 * parts. setUp starts a GameServer, starts the game for object "Game", clears the Facebook session
 * and users, disconnects the Google API client, clears the Every Zalvovan token, and signs in.
 * Each test therefore begins signed in with no channel connected. The server's players map shows
 * which channel IDs it holds for each player.
 */
package net.zalvovan;

import static com.zalvovan.stoneage.TestGame.await;
import static com.zalvovan.stoneage.TestGame.awaitMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import com.facebook.Users;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.everynetmarble.EveryZalvovanDataManager;
import com.zalvovan.googleplus.GooglePlusLog;
import com.zalvovan.log.CommonLog;
import com.zalvovan.stoneage.TestGame;
import java.io.File;
import java.io.FileOutputStream;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.gameserver.GameServer;

/** The channels: connecting Facebook, Google Plus and Every Zalvovan, their profiles, friends and posts. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * The result part of a successful callback. Tests match it together with the fields that
     * follow.
     */
    private static final String OK = "$9$ZalvovanS$0$";
    /**
     * The result part of a failed callback.
     */
    private static final String FAILED = "$9$ZalvovanS$65537$";

    private GameServer server;
    private Activity activity;
    private String playerID;
    /**
     * Incremented before each call, so every callback has its own number. Its current value names
     * the callback being awaited.
     */
    private int handler;

    @Before
    public void setUp() throws Exception {
        server = TestGame.startServer();
        activity = TestGame.startGame(NMUnityPlayerActivity.class, "Game").get();
        // The singletons and stand-ins outlive a test: start each from a fresh device.
        com.facebook.Session facebook = com.facebook.Session.getActiveSession();
        if (facebook != null) facebook.closeAndClearTokenInformation();
        Users.signInAs("100001");
        Users.appUsers.clear();
        if (GooglePlus.getGoogleAPIClient() != null) GooglePlus.getGoogleAPIClient().disconnect();
        EveryZalvovanDataManager.setPersistentToken(activity, null);
        signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void signIn() throws Exception {
        // Sign-in takes the next handler number. playerID is read again after each sign-in because
        // a reset session can sign in as a new player.
        assertTrue(TestGame.signIn(++handler).contains(OK));
        playerID = NMUnityPlayerActivity.nm_session_getPlayerID();
    }

    /** Sends the call with the next handler number and waits for its callback. */
    private String call(String method, Runnable call) throws Exception {
        // The runnable must increment handler itself, because the wait afterwards uses the value
        // left in handler.
        call.run();
        return awaitMessage(method + "_callback(" + handler + "$");
    }

    private String connect(int channel) throws Exception {
        return call("nm_session_connectToChannel", () -> NMUnityPlayerActivity.nm_session_connectToChannel(channel, ++handler));
    }

    private String select(int type, int channel, String player, String channelID) throws Exception {
        return call("nm_session_selectChannelConnectOption",
                () -> NMUnityPlayerActivity.nm_session_selectChannelConnectOption(type, channel, player, channelID, "GLOBAL", ++handler));
    }

    private String disconnect(int channel) throws Exception {
        return call("nm_session_disconnectFromChannel", () -> NMUnityPlayerActivity.nm_session_disconnectFromChannel(channel, ++handler));
    }

    private String channelIDOf(String player, String channel) throws Exception {
        // Returns null when the player has no ID on that channel. The player and its channels
        // object must exist on the server.
        return server.players.get(player).getJSONObject("channels").optString(channel, null);
    }

    /** A player of another device, with the channel ID bound to it. */
    private String otherPlayer(String channel, String channelID) throws Exception {
        // The ID comes from the channel ID, for example gp2002 gives OTHERgp2002.
        String id = "OTHER" + channelID;
        server.players.put(id, new JSONObject().put("playerId", id).put("channels", new JSONObject().put(channel, channelID)));
        return id;
    }

    @Test
    public void facebookConnectsSignsInAgainAndDisconnects() throws Exception {
        // A direct connection answers Success with a trailing 0.
        assertTrue(connect(1).endsWith(OK + "7$Success$0$)"));
        assertEquals("100001", NMUnityPlayerActivity.nm_session_getChannelID(1));
        assertEquals("100001", channelIDOf(playerID, "Facebook"));
        await(() -> CommonLog.getInstance().getCommonLog().contains("\"I_ChannelType\":\"1\""));
        // With INTERNET granted, the customer support page's URL carries the Facebook channel user
        // ID as JSON.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        NMUnityPlayerActivity.nm_uiview_showCustomerSupportView(0, ++handler);
        String page = UiViewTest.url(UiViewTest.root(UiViewTest.dialog()));
        assertTrue(page, page.contains("&channelUserId={\"Facebook\":\"100001\"}&"));

        // This registers for the next sign-in. Its callback comes with the earlier handler number
        // and ends in $1$.
        NMUnityPlayerActivity.nm_session_setChannelSignIn(++handler);
        int listening = handler;
        signIn();
        assertTrue(awaitMessage("nm_session_setChannelSignIn_callback(" + listening + "$").endsWith(OK + "7$Success$1$)"));

        assertTrue(disconnect(1).contains(OK));
        assertNull(NMUnityPlayerActivity.nm_session_getChannelID(1));
        assertNull(channelIDOf(playerID, "Facebook"));
        await(() -> CommonLog.getInstance().getCommonLog().contains("\"I_ChannelType\":\"100\""));
        // A second disconnection of the same channel fails.
        assertTrue(disconnect(1).contains(FAILED));
    }

    @Test
    public void facebookIDHeldByAnotherPlayerOffersLoadAndUpdate() throws Exception {
        String first = playerID;
        connect(1);
        NMUnityPlayerActivity.nm_session_resetSession();
        signIn();
        // The Facebook ID is held by the first player, so connecting answers with both players as
        // options instead of binding it.
        String options = connect(1);
        assertTrue(options, options.contains(OK + "7$Success$2$2$" + first.length() + "$" + first + "$1$6$100001$"));
        assertTrue(options, options.contains("$1$" + playerID.length() + "$" + playerID + "$1$6$100001$"));
        assertNull(NMUnityPlayerActivity.nm_session_getChannelID(1));

        // Type 0 leaves the ID with the first player and connects nothing on this device.
        assertTrue(select(0, 1, first, "100001").contains(OK));
        assertNull(NMUnityPlayerActivity.nm_session_getChannelID(1));
        assertEquals("100001", channelIDOf(first, "Facebook"));
        // Cancel signs Facebook out of the account that belongs to the other player
        String profile = call("nm_facebook_requestMyProfile", () -> NMUnityPlayerActivity.nm_facebook_requestMyProfile(++handler));
        assertTrue(profile, profile.contains(FAILED));

        connect(1);
        // Type 2 switches the device to the first player, which holds the ID.
        assertTrue(select(2, 1, first, "100001").contains(OK));
        assertEquals(first, NMUnityPlayerActivity.nm_session_getPlayerID());
        assertEquals("100001", NMUnityPlayerActivity.nm_session_getChannelID(1));

        NMUnityPlayerActivity.nm_session_resetSession();
        signIn();
        connect(1);
        // Type 1 moves the ID from the first player to the current one.
        assertTrue(select(1, 1, playerID, "100001").contains(OK));
        assertEquals("100001", NMUnityPlayerActivity.nm_session_getChannelID(1));
        assertEquals("100001", channelIDOf(playerID, "Facebook"));
        assertNull(channelIDOf(first, "Facebook"));
        // Loading a player that no longer holds the ID fails and leaves the device as it is.
        assertFalse(select(2, 1, first, "100001").contains(OK));
        assertEquals(playerID, NMUnityPlayerActivity.nm_session_getPlayerID());
    }

    @Test
    public void cancelSignsGooglePlusAndEveryZalvovanOutOfTheOfferedAccount() throws Exception {
        otherPlayer("GooglePlus", "gp2001");
        otherPlayer("EveryZalvovan", "ez3001");
        // The device's Google account, gp2001, is held by another player, so connecting offers
        // options; the same holds for ez3001 on channel 0.
        assertTrue(connect(5).contains(OK + "7$Success$2$"));
        assertTrue(select(0, 5, "", "gp2001").contains(OK));
        assertTrue(connect(0).contains(OK + "7$Success$2$"));
        assertTrue(select(0, 0, "", "ez3001").contains(OK));
        // Afterwards both profile requests fail, as the cancelled selections left no signed-in
        // account.
        assertTrue(call("nm_googlePlus_requestMyProfile", () -> NMUnityPlayerActivity.nm_googlePlus_requestMyProfile(++handler)).contains(FAILED));
        assertTrue(call("nm_everyZalvovan_requestMyProfile", () -> NMUnityPlayerActivity.nm_everyZalvovan_requestMyProfile(++handler)).contains(FAILED));
    }

    @Test
    public void channelsWithoutPlugInFail() throws Exception {
        // Connecting and disconnecting each of these channel numbers fails, and none gets an ID.
        for (int channel : new int[] {2, 6, 7, 9, 10, 11, 12}) {
            assertTrue(connect(channel).contains(FAILED));
            assertTrue(disconnect(channel).contains(FAILED));
            assertNull(NMUnityPlayerActivity.nm_session_getChannelID(channel));
        }
    }

    @Test
    public void googlePlusConnectsLogsStatsAndListsProfileAndFriends() throws Exception {
        String friend = otherPlayer("GooglePlus", "gp2002");
        assertTrue(connect(5).endsWith(OK + "7$Success$0$)"));
        assertEquals("gp2001", NMUnityPlayerActivity.nm_session_getChannelID(5));
        // Waits for the server to receive a log entry with the Google Plus log ID.
        await(() -> server.logs.stream().anyMatch(log -> log.optInt("I_LogId") == GooglePlusLog.GOOGLE_PLUS));

        String profile = call("nm_googlePlus_requestMyProfile", () -> NMUnityPlayerActivity.nm_googlePlus_requestMyProfile(++handler));
        assertTrue(profile, profile.endsWith(OK + "7$Success$" + playerID.length() + "$" + playerID
                + "$6$gp2001$9$Gina Choi$31$https://plus.example/gp2001.png$1$)"));
        String friends = call("nm_googlePlus_requestFriends", () -> NMUnityPlayerActivity.nm_googlePlus_requestFriends(++handler));
        assertTrue(friends, friends.contains(OK + "7$Success$1$"));
        assertTrue(friends, friends.contains("\"playerID\":\"" + friend + "\",\"googlePlusID\":\"gp2002\""));
        // gp2003, which no player on the server holds, is listed without a playerID before it.
        assertTrue(friends, friends.contains("$1$") && friends.contains("\"googlePlusID\":\"gp2003\""));
        assertFalse(friends, friends.contains("gp2003\",\"playerID"));

        // Makes the next Google sign-in fail. It is reset in finally because the field is static
        // and shared by later tests.
        GoogleApiClient.signInResult = 4;
        try {
            assertTrue(disconnect(5).contains(OK));
            assertTrue(connect(5).contains(FAILED));
            assertNull(NMUnityPlayerActivity.nm_session_getChannelID(5));
        } finally {
            GoogleApiClient.signInResult = 0;
        }
    }

    @Test
    public void everyZalvovanAnswersBeforeSessionThenConnectsAndListsFriends() throws Exception {
        // With no activity set, both requests answer at once with 196610, so the last message is
        // read without waiting. Session.createSession restores the activity.
        ActivityManager.getInstance().setActivity(null);
        NMUnityPlayerActivity.nm_everyZalvovan_requestMyProfile(++handler);
        assertTrue(TestGame.messages().get(TestGame.messages().size() - 1).contains("(" + handler + "$9$ZalvovanS$196610$"));
        NMUnityPlayerActivity.nm_everyZalvovan_requestFriends(++handler);
        assertTrue(TestGame.messages().get(TestGame.messages().size() - 1).contains("(" + handler + "$9$ZalvovanS$196610$"));
        Session.createSession(activity);

        String friend = otherPlayer("EveryZalvovan", "ez3002");
        assertTrue(connect(0).endsWith(OK + "7$Success$0$)"));
        assertEquals("ez3001", NMUnityPlayerActivity.nm_session_getChannelID(0));
        String profile = call("nm_everyZalvovan_requestMyProfile", () -> NMUnityPlayerActivity.nm_everyZalvovan_requestMyProfile(++handler));
        // The profile carries the player ID and the Every Zalvovan ID ez3001, each prefixed with
        // its length.
        assertTrue(profile, profile.contains(OK + "7$Success$" + playerID.length() + "$" + playerID + "$6$ez3001$5$Jisoo$"));
        String friends = call("nm_everyZalvovan_requestFriends", () -> NMUnityPlayerActivity.nm_everyZalvovan_requestFriends(++handler));
        assertTrue(friends, friends.contains("\"playerID\":\"" + friend + "\",\"everyZalvovanID\":\"ez3002\""));
        // ez3003, which no player holds, is listed without a playerID.
        assertTrue(friends, friends.contains("\"everyZalvovanID\":\"ez3003\"") && !friends.contains("ez3003\",\"playerID"));

        assertTrue(disconnect(0).contains(OK));
        // After disconnection the profile request fails.
        profile = call("nm_everyZalvovan_requestMyProfile", () -> NMUnityPlayerActivity.nm_everyZalvovan_requestMyProfile(++handler));
        assertTrue(profile, profile.contains(FAILED));
    }

    @Test
    public void facebookProfileFriendsInvitesAndPosts() throws Exception {
        // Permissions added before connecting are part of the Facebook session that connect opens.
        NMUnityPlayerActivity.nm_facebook_addpermissions("[\"user_friends\"]");
        connect(1);
        assertTrue(com.facebook.Session.getActiveSession().getPermissions().contains("user_friends"));
        await(() -> CommonLog.getInstance().getCommonLog().contains("\"I_ChannelType\":\"1\""));
        String profile = call("nm_facebook_requestMyProfile", () -> NMUnityPlayerActivity.nm_facebook_requestMyProfile(++handler));
        assertTrue(profile, profile.endsWith(OK + "7$Success$" + playerID.length() + "$" + playerID + "$6$100001$9$Alice Kim$)"));

        Users.appUsers.add("100002");
        String bob = otherPlayer("Facebook", "100002");
        String friends = call("nm_facebook_requestFriends", () -> NMUnityPlayerActivity.nm_facebook_requestFriends(++handler));
        // Only 100002, an app user bound to another player, appears with a playerID.
        assertTrue(friends, friends.contains(OK + "7$Success$1$") && friends.contains("\"playerID\":\"" + bob + "\",\"facebookID\":\"100002\""));

        String invited = call("nm_facebook_inviteFriends", () -> NMUnityPlayerActivity.nm_facebook_inviteFriends("Play with me", "The game", ++handler));
        // The invitation answers with the invited ID, 100003.
        assertTrue(invited, invited.endsWith(OK + "7$Success$1$25$[{\"facebookID\":\"100003\"}]$)"));

        File image = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(call("nm_facebook_postPhoto", () -> NMUnityPlayerActivity.nm_facebook_postPhoto("My castle", image.getPath(), ++handler)).contains(OK));
        // A path to a file that does not exist makes the post fail.
        assertTrue(call("nm_facebook_postPhoto", () -> NMUnityPlayerActivity.nm_facebook_postPhoto("None", "/no/such.png", ++handler)).contains(FAILED));
        assertTrue(call("nm_facebook_postStatusUpdate", () -> NMUnityPlayerActivity.nm_facebook_postStatusUpdate(
                "Level 10", "The game", "p.png", "https://game.example", "cap", "desc", ++handler)).contains(OK));
        assertTrue(call("nm_facebook_postStatusUpdate", () -> NMUnityPlayerActivity.nm_facebook_postStatusUpdateWithName(
                "The game", "p.png", "https://game.example", "cap", "desc", "{\"ref\":\"levelup\"}", ++handler)).contains(OK));
        // Every post recorded by Users is joined, so one string can be searched for the photo, the
        // message and the ref parameter.
        String posts = String.join("\n", Users.posts);
        assertTrue(posts, posts.contains("100001 me/photos") && posts.contains("message=Level 10") && posts.contains("ref=levelup"));

        // Carol, whom Alice invited, plays on another player and sees Alice among her inviters.
        String alice = playerID;
        NMUnityPlayerActivity.nm_session_resetSession();
        signIn();
        // Switching the Facebook user to 100003 makes this connection Carol's.
        Users.signInAs("100003");
        connect(1);
        String inviters = call("nm_facebook_requestInviters", () -> NMUnityPlayerActivity.nm_facebook_requestInviters(++handler));
        assertTrue(inviters, inviters.contains("{\"playerID\":\"" + alice + "\",\"facebookID\":\"100001\",\"name\":\"Alice Kim\"}"));
        assertTrue(call("nm_facebook_deleteInviters", () -> NMUnityPlayerActivity.nm_facebook_deleteInviters("[\"" + alice + "\"]", ++handler)).contains(OK));
        inviters = call("nm_facebook_requestInviters", () -> NMUnityPlayerActivity.nm_facebook_requestInviters(++handler));
        // After deletion, the inviter list is empty.
        assertTrue(inviters, inviters.endsWith(OK + "7$Success$0$)"));
    }
}
