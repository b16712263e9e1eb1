/*
 * Runs Robolectric tests of the SDK core against a stub game server that each test starts and
 * stops, with a fresh activity and the session singleton reset to NONE. A proxy plug-in and the
 * log listeners write into one shared events list, which setUp clears once the session is built,
 * so each test sees only its own entries. Tests drive the session through initialization, send
 * game and platform logs, wait until the server holds them, and check that session events rewrite
 * the common log fields. The helpers poll with TestGame.await instead of sleeping, and
 * awaitLogThread uses the log thread's order to know that earlier work is done.
 */
package com.zalvovan;

import static com.zalvovan.stoneage.TestGame.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.google.android.gms.games.stats.PlayerStats;
import com.zalvovan.core.LogImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.googleplus.GooglePlusLog;
import com.zalvovan.log.CommonLog;
import com.zalvovan.log.LogManager;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IRequest;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.stoneage.TestGame;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import net.zalvovan.NMUnityPlayerActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import stubs.gameserver.GameServer;

/** The SDK's core: configuration, session initialization, game logs, trace log, common log fields. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /** What the session told its plug-ins, and what the log listeners saw; kept by the singletons across tests. */
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Builds an IRequest with a dynamic proxy: equals is identity, hashCode is constant and
     * toString names it, while every other call is recorded by name in events and returns null.
     */
    private static final IRequest plugin = (IRequest) java.lang.reflect.Proxy.newProxyInstance(
            IRequest.class.getClassLoader(), new Class<?>[] {IRequest.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "equals": return proxy == args[0];
                    case "hashCode": return 1;
                    case "toString": return "plugin";
                    default: events.add(method.getName()); return null;
                }
            });

    private GameServer server;
    private Activity activity;
    /**
     * The same singleton in every test, so each setUp has to put it back into a known state.
     */
    private final SessionImpl session = SessionImpl.getInstance();

    @Before
    public void setUp() throws Exception {
        // A new stub server for each test, stopped again in tearDown.
        server = TestGame.startServer();
        activity = Robolectric.buildActivity(NMUnityPlayerActivity.class).setup().get();
        // The status goes back to NONE before createSession so that initialization can run again
        // in this test.
        session.setStatus(SessionStatus.NONE);
        session.createSession(activity);
        session.addPlugin(plugin);
        // Cleared last, so anything recorded while the session was rebuilt is not counted.
        events.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void initialize() throws Exception {
        // Starts initialization and blocks until the status reaches INITIALIZED.
        session.initialize();
        await(() -> session.getStatus() == SessionStatus.INITIALIZED);
    }

    /**
     * Polls the server's received logs until one has the given I_LogId; the loop keeps
     * overwriting, so with duplicates the last one in server.logs is returned.
     */
    private JSONObject awaitLog(int logID) throws Exception {
        // A one-slot array because the lambda cannot assign a local variable.
        JSONObject[] found = new JSONObject[1];
        await(() -> {
            for (JSONObject log : server.logs) {
                if (log.optInt("I_LogId") == logID) {
                    found[0] = log;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits until the log thread has run everything put before. */
    private static void awaitLogThread() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // The marker runs on the log thread and sets the flag that the test thread polls; this
        // works because the log thread runs tasks in the order they were put.
        LogManager.LogThread.getInstance().put(() -> done.set(true));
        await(done::get);
    }

    @Test
    public void configurationReadsBackAndReachesLogAndHttp() throws Exception {
        // Settings are written and read through both Configuration and the activity's nm_ entry
        // points to show that both reach the same values.
        NMUnityPlayerActivity.nm_configuration_setZone("dev");
        NMUnityPlayerActivity.nm_configuration_setMarket("onestore");
        Configuration.setUsePush(false);
        Configuration.setUseFixedPlayerID(true);
        Configuration.setLocalizedLevel("2");
        assertEquals("dev", NMUnityPlayerActivity.nm_configuration_getZone());
        assertEquals("onestore", Configuration.getMarket());
        assertFalse(Configuration.getUsePush());
        assertTrue(Configuration.getUseFixedPlayerID());
        assertEquals("2", NMUnityPlayerActivity.nm_configuration_getLocalizedLevel());
        assertEquals("4.0.6", NMUnityPlayerActivity.nm_configuration_getSDKVersion());
        assertEquals("4.0", Configuration.getMajorVersion());
        Configuration.setLanguage(Configuration.Language.KOREAN);
        assertEquals(1, NMUnityPlayerActivity.nm_configuration_getLanguage());
        // A null language reads back as NONE, and setting a custom language string leaves the enum
        // at NONE.
        Configuration.setLanguage(null);
        assertEquals(Configuration.Language.NONE, Configuration.getLanguage());
        Configuration.setCustomLanguage("ko-KR");
        assertEquals("ko-KR", Configuration.getCustomLanguage());
        assertEquals(Configuration.Language.NONE, Configuration.getLanguage());
        // Puts zone, market and custom language back to what the other tests expect, such as the
        // googleplay market the constants request sends.
        Configuration.setZone("real");
        Configuration.setMarket("googleplay");
        Configuration.setCustomLanguage("");

        // the use-log setting switches the SDK's output
        Configuration.setUseLog(false);
        // With logging off this line never reaches logcat, so exactly one entry is seen below.
        Log.i("CoreTest", "hidden");
        NMUnityPlayerActivity.nm_configuration_setUseLog(true);
        Log.i("CoreTest", "shown");
        Configuration.setUseLog(false);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CoreTest");
        assertEquals(1, logs.size());
        // Log adds the calling class and method in brackets after the message.
        assertTrue(logs.get(0).msg, logs.get(0).msg.startsWith("shown [CoreTest.configurationReadsBackAndReachesLogAndHttp() : "));

        // the timeout reaches the HTTP client: a server that never answers fails after it
        try (ServerSocket silent = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            NMUnityPlayerActivity.nm_configuration_setHttpTimeOutSec(1);
            assertEquals(1, Configuration.getHttpTimeOutSec());
            Result[] result = new Result[1];
            long start = System.currentTimeMillis();
            new HttpAsyncTask("http://127.0.0.1:" + silent.getLocalPort() + "/", (r, content) -> result[0] = r).execute();
            await(() -> result[0] != null);
            assertEquals(HttpAsyncTask.NETWORK_ERROR, result[0].getCode());
            // With a 1-second timeout the failure has to arrive well inside 5 seconds, which the
            // 30-second default would not.
            assertTrue(System.currentTimeMillis() - start < 5000);
        } finally {
            // Restores the 30-second timeout even if an assertion failed.
            Configuration.setHttpTimeOutSec(30);
        }
    }

    @Test
    public void initializeFetchesConstantsThenTellsPluginsAndRunsQueue() throws Exception {
        // The queued task records the status it sees when it runs, which shows that the queue runs
        // only after the session is INITIALIZED.
        session.getQueue().add(() -> events.add("queued " + session.getStatus()));
        session.initialize();
        // initialize returns at once while the constants are fetched in the background.
        assertEquals(SessionStatus.INITIALIZING, session.getStatus());
        await(() -> events.contains("queued INITIALIZED"));
        // Exact list equality also checks order: plug-ins hear onInitializedSession before the
        // queued task runs, and nothing else was recorded.
        assertEquals(List.of("onInitializedSession", "queued INITIALIZED"), events);
        // The URL constants come from the stub server, which points logUrl back at itself.
        assertEquals(server.url() + "/log", session.getUrl("logUrl"));
        assertEquals("127.0.0.1", session.getClientIP());
        assertEquals(Locale.getDefault().getCountry(), session.getCountryCode());
        assertFalse(session.getCity().isEmpty());
        // The first request the server saw is the constants fetch at /gmc2, carrying the game code
        // and market.
        GameServer.Request request = server.requests.get(0);
        assertEquals("/gmc2", request.path);
        assertEquals("game", request.params.get("gameCode"));
        assertEquals("googleplay", request.params.get("market"));
    }

    @Test
    public void failedInitializeReturnsToNoneAndStillRunsQueueInOrder() throws Exception {
        // With the server stopped, the constants fetch cannot succeed.
        server.stop();
        List<String> order = new ArrayList<>();
        // No initialize call is made, so the INITIALIZING status checked below shows that
        // UIView.show started initialization and queued itself.
        UIView.show(100, new UIView.UIViewListener() {
            public void onOpened() { order.add("opened"); }
            public void onClosed() { order.add("closed"); }
            public void onFailed() { order.add("notice failed"); }
            public void onRewarded() { order.add("rewarded"); }
        });
        session.getQueue().add(() -> order.add("second"));
        assertEquals(SessionStatus.INITIALIZING, session.getStatus());
        await(() -> order.size() == 2);
        // The notice fails first and the task queued after it still runs, so a failed
        // initialization runs the queue in order rather than dropping it.
        assertEquals(List.of("notice failed", "second"), order);
        assertEquals(SessionStatus.NONE, session.getStatus());
        assertFalse(events.contains("onInitializedSession"));
        assertTrue(session.getQueue().isEmpty());
    }

    @Test
    public void gameLogReachesListenersThenServerWithCommonFields() throws Exception {
        // Drops any session left by an earlier test before the game creates one under a name and
        // signs in.
        TestGame.forgetSession();
        NMUnityPlayerActivity.nm_session_createSession("GameObj");
        TestGame.signIn(1);
        LogImpl.getInstance().addLogEvent((logID, detailID, map) -> events.add("log " + logID + "/" + detailID + " " + map));
        // The description arrives as a JSON string and reaches listeners as a map; the listener
        // event is checked without waiting, so it is recorded before the call returns.
        NMUnityPlayerActivity.nm_log_sendGameLog(7, 2, "pc1", "{\"gold\":10}");
        assertTrue(events.contains("log 7/2 {gold=10}"));
        // The copy on the server adds the common fields, each of which should match what the
        // session reports.
        JSONObject log = awaitLog(7);
        assertEquals(2, log.getInt("I_LogDetailId"));
        assertEquals("pc1", log.getString("I_PCSeq"));
        assertEquals(10, log.getJSONObject("I_LogDes").getInt("gold"));
        assertEquals("game", log.getString("I_GameCode"));
        assertEquals("1", log.getString("I_OS"));
        assertEquals("4.0.6", log.getString("I_SDKVersion"));
        assertEquals(session.getTrackingID(), log.getString("I_TID"));
        assertEquals(session.getCountryCode(), log.getString("I_CountryCD"));
        assertEquals("127.0.0.1", log.getString("I_ConnectIP"));
        assertEquals(session.getCity(), log.getString("I_City"));
        assertEquals(NMUnityPlayerActivity.nm_session_getPlayerID(), log.getString("I_PID"));
        assertEquals(session.getRegion(), log.getString("I_Region"));
        assertEquals(32, log.getString("I_LogKey").length());

        // a null map is sent as an empty I_LogDes
        Log.sendGameLog(8, 1, "pc1", null);
        assertTrue(events.contains("log 8/1 {}"));
        assertEquals(0, awaitLog(8).getJSONObject("I_LogDes").length());
    }

    @Test
    public void platformLogsAndSavedLogsAndPlayerStats() throws Exception {
        // kept on the device while no log URL is known, then sent with the next record
        LogImpl.getInstance().savePlatformLog(activity, 21, 1, null);
        // Waits until the save has finished on the log thread, before initialization makes a log
        // URL known.
        awaitLogThread();
        initialize();
        LogImpl.getInstance().sendPlatformLog(22, 3, null);
        // The saved record is sent only after initialization and the next send; it carries the
        // platform's game code and a PC sequence of 0.
        JSONObject saved = awaitLog(21);
        assertEquals("netmarbles", saved.getString("I_GameCode"));
        assertEquals("0", saved.getString("I_PCSeq"));
        assertEquals("netmarbles", awaitLog(22).getString("I_GameCode"));
        // The saved log reaches the server ahead of the new one.
        assertTrue(server.logs.indexOf(saved) < server.logs.indexOf(awaitLog(22)));

        PlayerStats stats = new PlayerStats();
        stats.numberOfSessions = 12;
        stats.spendProbability = 0.5f;
        // Player stats are sent as a log under GooglePlusLog.GOOGLE_PLUS with detail 1.
        GooglePlusLog.playerStats(stats);
        JSONObject log = awaitLog(GooglePlusLog.GOOGLE_PLUS);
        assertEquals(1, log.getInt("I_LogDetailId"));
        JSONObject des = log.getJSONObject("I_LogDes");
        // All eight stat fields are sent; days since last played, never set in the test, arrives
        // as -1.
        assertEquals(8, des.length());
        assertEquals(12, des.getInt("NumberOfSessions"));
        assertEquals(0.5, des.getDouble("SpendProbability"), 0.0001);
        assertEquals(-1, des.getInt("DaysSinceLastPlayed"));
    }

    @Test
    public void traceLogAppendsTimedLinesAndEmptyDataDeletesIt() {
        LogImpl trace = LogImpl.getInstance();
        // After writing null, the trace holds only what the two calls below append.
        trace.writeTraceLog(activity, null);
        Log.APICalled("void Session.signIn()", "Parameters");
        Log.APICallback("void Session.signIn()", "Result");
        String text = trace.readTraceLog(activity);
        // Each entry is a blank line, a time in hours, minutes and seconds, the kind in brackets
        // with the API name, then the parameters or result on the next line; matches needs the
        // whole text to fit, so nothing else is in the trace.
        assertTrue(text, text.matches("\n\n\\d\\d:\\d\\d:\\d\\d \\[API Called\\] void Session.signIn\\(\\)\nParameters"
                + "\n\n\\d\\d:\\d\\d:\\d\\d \\[API Callback\\] void Session.signIn\\(\\)\nResult"));
        trace.writeTraceLog(activity, "");
        // Writing an empty string deletes the trace, so reading it gives null.
        assertNull(trace.readTraceLog(activity));
    }

    @Test
    public void commonLogFieldsFollowSessionEvents() throws Exception {
        CommonLog commonLog = CommonLog.getInstance();
        AtomicInteger updates = new AtomicInteger();
        // Counts rebuilds of the common log, so the expected counts below show which session
        // events rebuild it.
        commonLog.setCommonLogEventListener(updates::incrementAndGet);
        // A unique suffix keeps values left in the singletons by earlier runs from matching by
        // chance.
        String unique = String.valueOf(System.nanoTime());
        TimeZone timeZone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        try {
            session.setRegion("R" + unique);
            session.setJoinedCountryCode("JP");
            ChannelDataManager.setConnectedChannelID(activity, "Facebook", "fb" + unique);
            // Signing the session rebuilds the fields once on the log thread, so the test waits
            // for that thread before reading.
            session.onSignedSession();
            awaitLogThread();
            JSONObject fields = new JSONObject(commonLog.getCommonLog());
            assertEquals("R" + unique, fields.getString("I_Region"));
            assertEquals("JP", fields.getString("I_JoinedCountryCode"));
            // The channel connected above shows up as channel type 1.
            assertEquals("1", fields.getString("I_ChannelType"));
            assertEquals(1, updates.get());

            session.setWorld("W" + unique);
            session.onUpdatedSession(1);
            // Of these two session updates only one raises the count, from 1 to 2.
            session.onUpdatedSession(9);
            awaitLogThread();
            assertEquals("W" + unique, new JSONObject(commonLog.getCommonLog()).getString("I_World"));
            assertEquals(2, updates.get());

            // Picks a zone whose offset differs from the current raw offset, and below a locale
            // that differs from the current one, so resume and the configuration change each see a
            // real change.
            TimeZone.setDefault(TimeZone.getTimeZone(timeZone.getRawOffset() == 3600000 ? "GMT+02:00" : "GMT+01:00"));
            session.onResume();
            Locale.setDefault(Locale.FRANCE.equals(locale) ? Locale.GERMANY : Locale.FRANCE);
            session.onConfigurationChanged(activity.getResources().getConfiguration());
            awaitLogThread();
            fields = new JSONObject(commonLog.getCommonLog());
            assertEquals(com.zalvovan.util.Utils.getTimeZoneOnLog(), fields.getString("I_TimeZone"));
            assertEquals(Locale.getDefault().toString(), fields.getString("I_LanguageCD"));
            // Resume and the configuration change each rebuilt the fields, bringing the count to
            // 4.
            assertEquals(4, updates.get());
        } finally {
            // Restores zone and locale and replays the same events, so the shared singletons match
            // the device again for the next test; the listener is removed only after the log
            // thread is idle.
            TimeZone.setDefault(timeZone);
            Locale.setDefault(locale);
            session.onResume();
            session.onConfigurationChanged(null);
            ChannelDataManager.setConnectedChannelID(activity, "Facebook", null);
            awaitLogThread();
            commonLog.setCommonLogEventListener(null);
        }
    }
}
