/*
 * Tests the session, configuration, cipher and util entry points of NMUnityPlayerActivity end to
 * end against the test GameServer under Robolectric. setUp starts the server and the game. restart
 * starts a new activity while keeping what the device stored, which lets tests prove that player
 * IDs and device keys persist. call clears UnityPlayer.messages, runs one nm_* method and splits
 * its callback into '$' fields, so tests can index fields such as answer[3], the result code.
 * player() looks up the server's record for the current player ID, tying client state to what the
 * server issued.
 */
package net.zalvovan;

import static com.zalvovan.stoneage.TestGame.await;
import static com.zalvovan.stoneage.TestGame.awaitMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.unity3d.player.UnityPlayer;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.plugin.IRequest;
import com.zalvovan.stoneage.TestGame;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.gameserver.GameServer;

/** The session's jobs through NMUnityPlayerActivity's nm_* entry points, against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private GameServer server;
    /**
     * Kept so theLifecycleReachesThePlugins can drive the activity through its lifecycle.
     */
    private ActivityController<NMUnityPlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestGame.startServer();
        restart();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The game starts again on this device: a new activity and session, what the device keeps stays. */
    private void restart() throws Exception {
        controller = TestGame.startGame(NMUnityPlayerActivity.class, "GameObj");
    }

    /** Signs in with the handler number; returns the callback's message. */
    private String signIn(int handler) throws Exception {
        // Clearing first means only messages produced by this sign-in remain in
        // UnityPlayer.messages.
        UnityPlayer.messages.clear();
        return TestGame.signIn(handler);
    }

    /** Runs an nm_* call whose callback goes to method; returns the callback's fields split at '$'. */
    private String[] call(String method, Runnable call) throws Exception {
        UnityPlayer.messages.clear();
        call.run();
        String line = awaitMessage(method + "(");
        // The -1 limit keeps trailing empty fields, so indexes counted from the end stay aligned.
        // For example, "5$9$ZalvovanS$0$7$Success$0$0$$" splits into ten fields with two empty
        // ones at the end. String.join in anOTPCopiesThePlayerToAnotherDevice rebuilds the exact
        // text only because those fields are kept.
        return line.substring(line.indexOf('(') + 1, line.length() - 1).split("\\$", -1);
    }

    private JSONObject player() {
        return server.players.get(NMUnityPlayerActivity.nm_session_getPlayerID());
    }

    @Test
    public void signInIssuesAPlayerThatTheDeviceKeepsUntilReset() throws Exception {
        assertEquals("GameObj.nm_session_signIn_callback(7$9$ZalvovanS$0$7$Success$0$)", signIn(7));
        String playerID = NMUnityPlayerActivity.nm_session_getPlayerID();
        assertEquals(player().getString("gameToken"), NMUnityPlayerActivity.nm_session_getGameToken());

        // After a restart, the same player signs in again and the server still holds a single
        // player.
        restart();
        signIn(8);
        assertEquals(playerID, NMUnityPlayerActivity.nm_session_getPlayerID());
        assertEquals(1, server.players.size());

        // Resetting clears the game token, so the next sign-in creates a second player on the
        // server.
        NMUnityPlayerActivity.nm_session_resetSession();
        assertNull(NMUnityPlayerActivity.nm_session_getGameToken());
        signIn(9);
        assertNotEquals(playerID, NMUnityPlayerActivity.nm_session_getPlayerID());
        assertEquals(2, server.players.size());

        playerID = NMUnityPlayerActivity.nm_session_getPlayerID();
        // With a fixed player ID, signing in after a reset returns the ID the device had just
        // before the reset.
        NMUnityPlayerActivity.nm_configuration_setUseFixedPlayerID(true);
        NMUnityPlayerActivity.nm_session_resetSession();
        signIn(10);
        NMUnityPlayerActivity.nm_configuration_setUseFixedPlayerID(false);
        assertEquals(playerID, NMUnityPlayerActivity.nm_session_getPlayerID());
    }

    @Test
    public void signInReportsTheChannelsBoundToThePlayer() throws Exception {
        signIn(1);
        // The channel is written straight into the server's record. The next sign-in reports it,
        // with each string preceded by its length: 32 before the player ID and 5 before fb-42.
        player().getJSONObject("channels").put("Facebook", "fb-42");
        String region = player().getString("region");
        assertTrue(signIn(2).endsWith("$0$7$Success$1$1$32$" + NMUnityPlayerActivity.nm_session_getPlayerID()
                + "$1$5$fb-42$" + region.length() + "$" + region + "$)"));
    }

    @Test
    public void signInBeforeInitializationWaitsForIt() throws Exception {
        // Called right after restart, while the session is still initializing, the sign-in sits as
        // the single queued entry. It completes once initialization finishes.
        NMUnityPlayerActivity.nm_session_signIn(3);
        assertEquals(SessionStatus.INITIALIZING, SessionImpl.getInstance().getStatus());
        assertEquals(1, SessionImpl.getInstance().getQueue().size());
        awaitMessage("nm_session_signIn_callback(3$9$ZalvovanS$0$");
        assertEquals(SessionStatus.SIGNED, SessionImpl.getInstance().getStatus());
    }

    @Test
    public void signInFailsWhenInitializationFails() throws Exception {
        // The first initialization must finish before the URL changes. The restarted game then
        // initializes against /none, and its queued sign-in reports Session.INVALID_STATUS in
        // field 3 with no player ID set.
        await(() -> SessionImpl.getInstance().getStatus() == SessionStatus.INITIALIZED);
        com.zalvovan.Configuration.setGMC2Url(server.url() + "/none");
        restart();
        String[] answer = call("nm_session_signIn_callback", () -> NMUnityPlayerActivity.nm_session_signIn(4));
        assertEquals(String.valueOf(Session.INVALID_STATUS), answer[3]);
        assertNull(NMUnityPlayerActivity.nm_session_getPlayerID());
    }

    @Test
    public void countryRegionAndWorld() throws Exception {
        signIn(1);
        String country = NMUnityPlayerActivity.nm_session_getCountryCode();
        assertTrue(country.matches("[A-Z]{2}"));
        // The server runs locally, so the address the session reports is the loopback address.
        assertEquals("127.0.0.1", NMUnityPlayerActivity.nm_session_getIPAddress());
        assertEquals(player().getString("region"), NMUnityPlayerActivity.nm_session_getRegion());
        assertEquals(country, NMUnityPlayerActivity.nm_session_getJoinedCountryCode());

        NMUnityPlayerActivity.nm_session_setWorld("world-3");
        assertEquals("world-3", NMUnityPlayerActivity.nm_session_getWorld());
        NMUnityPlayerActivity.nm_session_removeWorld();
        assertNull(NMUnityPlayerActivity.nm_session_getWorld());
    }

    @Test
    public void cipherKeysComeFromSignInAndDecryptWhatTheyEncrypt() throws Exception {
        // No cipher data exists before sign-in. Afterwards each entry is the type, then the key
        // and the initial vector, each with its length. RC4 has a 5-character key and an empty
        // vector ("0$$"); AES has 16 for both.
        assertNull(NMUnityPlayerActivity.nm_session_getCipherData(0));
        signIn(1);
        JSONObject keys = player().getJSONObject("cipher");
        String rc4 = keys.getJSONObject("RC4_40").getString("secretKey");
        JSONObject aes = keys.getJSONObject("AES_128_CBC");
        assertEquals("0$5$" + rc4 + "$0$$", NMUnityPlayerActivity.nm_session_getCipherData(0));
        assertEquals("1$16$" + aes.getString("secretKey") + "$16$" + aes.getString("aesInitialVector") + "$",
                NMUnityPlayerActivity.nm_session_getCipherData(1));

        // Both cipher types must round-trip text that includes non-ASCII characters. Decrypting
        // with the other type must not give the plain text back.
        for (int type = 0; type < 2; type++) {
            String encrypted = NMUnityPlayerActivity.nm_cipher_encrypt("the game 게임", type);
            assertNotEquals("the game 게임", encrypted);
            assertEquals("the game 게임", NMUnityPlayerActivity.nm_cipher_decrypt(encrypted, type));
            assertNotEquals("the game 게임", NMUnityPlayerActivity.nm_cipher_decrypt(encrypted, 1 - type));
        }
    }

    @Test
    public void anOTPCopiesThePlayerToAnotherDevice() throws Exception {
        signIn(1);
        String first = NMUnityPlayerActivity.nm_session_getPlayerID();
        String region = NMUnityPlayerActivity.nm_session_getRegion();
        // Field 3 is the result code and field 7 is the OTP, made of Session.OTP_LENGTH digits.
        // The issuing request carries Session.OTP_LIFE_CYCLE as otpLifeCycle.
        String[] issued = call("nm_session_issueOTP_callback", () -> NMUnityPlayerActivity.nm_session_issueOTP(2));
        assertEquals("0", issued[3]);
        String otp = issued[7];
        assertTrue(otp.matches("[0-9]{" + Session.OTP_LENGTH + "}"));
        assertEquals(String.valueOf(Session.OTP_LIFE_CYCLE), lastRequest().param("otpLifeCycle"));

        // The reset creates a second player. Looking up the OTP from it reports the first player's
        // ID in field 9 and region in field 11.
        NMUnityPlayerActivity.nm_session_resetSession();
        signIn(3);
        String second = NMUnityPlayerActivity.nm_session_getPlayerID();
        String[] info = call("nm_session_requestOTPInfo_callback", () -> NMUnityPlayerActivity.nm_session_requestOTPInfo(otp, 4));
        assertEquals("0", info[3]);
        assertEquals(first, info[9]);
        assertEquals(region, info[11]);

        // The copy switches this device to the first player, and its token then matches the one
        // the server holds for that player.
        String[] copy = call("nm_session_copyPlayerIDWithOTP_callback", () -> NMUnityPlayerActivity.nm_session_copyPlayerIDWithOTP(otp, 5));
        assertEquals("5$9$ZalvovanS$0$7$Success$0$0$$", String.join("$", copy));
        assertEquals(first, NMUnityPlayerActivity.nm_session_getPlayerID());
        assertEquals(player().getString("gameToken"), NMUnityPlayerActivity.nm_session_getGameToken());

        // The OTP length is set to 6 for one issue, then back to 8. That answer has 1 in field 8,
        // and field 10 holds a JSON array whose first entry names the second player and the game
        // code.
        NMUnityPlayerActivity.nm_configuration_setOTPLength(6);
        String[] again = call("nm_session_issueOTP_callback", () -> NMUnityPlayerActivity.nm_session_issueOTP(6));
        NMUnityPlayerActivity.nm_configuration_setOTPLength(8);
        assertEquals(6, again[7].length());
        assertEquals("1", again[8]);
        JSONObject history = new org.json.JSONArray(again[10]).getJSONObject(0);
        assertEquals(second, history.getString("playerId"));
        assertEquals("game", history.getString("gameCode"));
    }

    @Test
    public void wrongOTPsRaiseTheFailCountThenRestrict() throws Exception {
        signIn(1);
        List<String> codes = new ArrayList<String>();
        // Across five wrong tries, the fourth field from the end counts up from 1 to 5. The third
        // from the end stays "0" for the first four tries and changes on the fifth.
        for (int i = 1; i <= 5; i++) {
            String[] answer = call("nm_session_requestOTPInfo_callback", () -> NMUnityPlayerActivity.nm_session_requestOTPInfo("0000", 2));
            codes.add(answer[3]);
            assertEquals(String.valueOf(i), answer[answer.length - 4]);
            assertEquals(i < 5, answer[answer.length - 3].equals("0"));
        }
        assertFalse(codes.contains("0"));
        // After the fifth failure, a copy attempt returns a different code from the first failure
        // and a fail count of 5. Its second field from the end is a timestamp in yyyy-MM-dd
        // HH:mm:ss form.
        String[] copy = call("nm_session_copyPlayerIDWithOTP_callback", () -> NMUnityPlayerActivity.nm_session_copyPlayerIDWithOTP("0000", 3));
        assertNotEquals(codes.get(0), copy[3]);
        assertEquals("5", copy[copy.length - 4]);
        assertTrue(copy[copy.length - 2].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void configurationReadsBackWhatItSet() {
        // The loop runs down to 0, so the language is back at 0 before the custom-language check.
        for (int language = 15; language >= 0; language--) {
            NMUnityPlayerActivity.nm_configuration_setLanguage(language);
            assertEquals(language, NMUnityPlayerActivity.nm_configuration_getLanguage());
        }
        NMUnityPlayerActivity.nm_configuration_setCustomLanguage("vi-vn");
        assertEquals("vi-vn", NMUnityPlayerActivity.nm_configuration_getCustomLanguage());
        assertEquals(0, NMUnityPlayerActivity.nm_configuration_getLanguage());
        NMUnityPlayerActivity.nm_configuration_setLanguage(0);
        NMUnityPlayerActivity.nm_configuration_setIsHiddenNoticeTitleBar(true);
        assertTrue(NMUnityPlayerActivity.nm_configuration_getIsHiddenNoticeTitleBar());
        NMUnityPlayerActivity.nm_configuration_setIsHiddenNoticeTitleBar(false);
        NMUnityPlayerActivity.nm_configuration_setLocalizedLevel("kr-7");
        assertEquals("kr-7", NMUnityPlayerActivity.nm_configuration_getLocalizedLevel());
    }

    @Test
    public void deviceKeyAndTimeZone() throws Exception {
        // The device key is non-empty and the same on repeated calls and after a restart.
        String key = NMUnityPlayerActivity.nm_util_getNMDeviceKey();
        assertFalse(key.isEmpty());
        assertEquals(key, NMUnityPlayerActivity.nm_util_getNMDeviceKey());
        restart();
        assertEquals(key, NMUnityPlayerActivity.nm_util_getNMDeviceKey());
        // The time zone is a sign followed by four digits, such as +0900.
        assertTrue(NMUnityPlayerActivity.nm_util_getTimeZone().matches("[+-]\\d{4}"));
    }

    @Test
    public void theLifecycleReachesThePlugins() throws Exception {
        final List<String> heard = new ArrayList<String>();
        // A dynamic proxy records the name of every IRequest method the session calls and returns
        // null from them. Calls to Object methods such as equals and hashCode run on the test
        // instance instead.
        SessionImpl.getInstance().addPlugin((IRequest) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IRequest.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == IRequest.class) heard.add(method.getName());
                    return method.getDeclaringClass() == Object.class ? method.invoke(this, args) : null;
                }));
        signIn(1);
        NMUnityPlayerActivity.nm_session_setWorld("w");
        // containsAll ignores order and repeats. The assertion message prints every method name
        // heard.
        controller.pause().resume().newIntent(new Intent()).configurationChange().pause().stop().destroy();
        assertTrue(heard.toString(), heard.containsAll(java.util.Arrays.asList("onInitializedSession", "onSignedSession",
                "onUpdatedSession", "onPause", "onResume", "onConfigurationChanged", "onStop", "onDestroy")));
    }

    /**
     * The size and the last entry are read inside one synchronized block on the list, so both come
     * from the same state of it.
     */
    private GameServer.Request lastRequest() {
        synchronized (server.requests) {
            return server.requests.get(server.requests.size() - 1);
        }
    }
}
