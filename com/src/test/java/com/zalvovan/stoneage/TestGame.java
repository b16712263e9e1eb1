package com.zalvovan.stoneage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.unity3d.player.UnityPlayer;
import com.zalvovan.Configuration;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.zalvovan.NMUnityPlayerActivity;
import net.zalvovan.Session;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import stubs.gameserver.GameServer;

/** What the tests share: the game-server stand-in, the main looper, and what Unity received. */
public final class TestGame {
    private TestGame() {
    }

    /** Starts a game server on a loopback port and points the SDK's GMC2 URL at it. */
    public static GameServer startServer() throws Exception {
        GameServer server = GameServer.start();
        Configuration.setGameCode("game");
        Configuration.setGMC2Url(server.url() + "/gmc2");
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        return server;
    }

    /** Forgets the session of an earlier test, as a new start of the game does; what the device keeps stays. */
    public static void forgetSession() throws Exception {
        Field instance = Session.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SessionImpl.getInstance().setStatus(SessionStatus.NONE);
    }

    /** Starts the game anew on this device: a new session, the activity, and the session created for the Unity object. */
    public static <T extends Activity> ActivityController<T> startGame(Class<T> activity, String gameObject) throws Exception {
        forgetSession();
        ActivityController<T> controller = Robolectric.buildActivity(activity).setup();
        assertTrue(NMUnityPlayerActivity.nm_session_createSession(gameObject));
        return controller;
    }

    /** Signs in as the game does with the handler number; returns the callback's message. */
    public static String signIn(int handler) throws InterruptedException {
        NMUnityPlayerActivity.nm_session_signIn(handler);
        return awaitMessage("nm_session_signIn_callback(" + handler + "$");
    }

    /** Runs the main looper, with the background threads, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Waits for a UnitySendMessage whose "gameObject.method(message)" line contains the text; returns it. */
    public static String awaitMessage(String text) throws InterruptedException {
        String[] found = new String[1];
        await(() -> {
            for (String line : messages()) {
                if (line.contains(text)) {
                    found[0] = line;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static List<String> messages() {
        synchronized (UnityPlayer.messages) {
            return new ArrayList<>(UnityPlayer.messages);
        }
    }
}
