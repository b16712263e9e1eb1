/*
 * Runs Robolectric tests of the app's activity, each starting a fresh N2PlayerActivity under a
 * chosen default locale. They check the storage permission request with its locale-specific
 * toasts, the shut-down that follows a denial, the Play services availability paths, and the calls
 * the game makes into the activity. tearDown restores the default locale and the static Play
 * services status, both of which the tests change globally. connectPlayGames signs in and connects
 * the channel through the same entry points the game calls, and returns the connected client.
 */
package com.zalvovan.stoneage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.Locale;
import net.zalvovan.GooglePlus;
import net.zalvovan.NMUnityPlayerActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.gameserver.GameServer;

/** The app shell: N2PlayerActivity's start, its permission and Play services paths, and its calls from Unity. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static final String STORAGE = "android.permission.READ_EXTERNAL_STORAGE";

    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        // deviceStatus is static, so a value one test sets would otherwise carry into later tests.
        GoogleApiAvailability.deviceStatus = ConnectionResult.SUCCESS;
    }

    /** Signs the player in and connects the Google Plus channel as the game does; returns its Play Games client. */
    public static GoogleApiClient connectPlayGames() throws Exception {
        TestGame.forgetSession();
        NMUnityPlayerActivity.nm_session_createSession("Game");
        TestGame.signIn(1);
        NMUnityPlayerActivity.nm_session_connectToChannel(5, 2);
        // Waits for the connect callback, matched by its message prefix, before reading the
        // client.
        TestGame.awaitMessage("nm_session_connectToChannel_callback(2$");
        assertTrue(GooglePlus.getGoogleAPIClient().isConnected());
        return GooglePlus.getGoogleAPIClient();
    }

    private static N2PlayerActivity start(Locale locale) {
        // The default locale is set before the activity is built because the start picks the
        // toast's words from it.
        Locale.setDefault(locale);
        return Robolectric.buildActivity(N2PlayerActivity.class).setup().get();
    }

    @Test
    public void startAsksForStorageInTheCountrysWordsAndGoesOnWhenGranted() throws Exception {
        N2PlayerActivity activity = start(Locale.KOREA);
        assertTrue(RuntimeEnvironment.getApplication() instanceof N2Application);
        assertEquals(activity.getApplicationContext(), N2Application.getAppContext());
        // Only the toast's opening words are checked; each country below has its own opening.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\uc800\uc7a5 \uad8c\ud55c"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 2 is the one that onRequestPermissionsResult receives later.
        assertEquals(2, request.requestCode);
        assertEquals(STORAGE, request.requestedPermissions[0]);

        String[][] countries = {{"JP", "\u4fdd\u5b58\u306e"}, {"TW", "\u8acb\u8a2d\u5b9a"}, {"CN", "\u6fc0\u6d3b"},
                {"BR", "A permiss\u00e3o"}, {"NZ", "Authorizing permission"}};
        for (String[] country : countries) {
            // The language part xx is not a real one, so only the country decides the words.
            start(new Locale("xx", country[0]));
            assertTrue(country[0], ShadowToast.getTextOfLatestToast().startsWith(country[1]));
        }

        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        int toasts = ShadowToast.shownToastCount();
        // Result 0 grants the request; five seconds of main-looper time later no further toast has
        // appeared and the activity is still running.
        activity.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {0});
        activity.initPermission();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aDenialToastsAndClosesTheApp3sLater() throws Exception {
        N2PlayerActivity activity = start(Locale.JAPAN);
        // A result of -1 denies the request, which brings a toast and a delayed close.
        activity.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {-1});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\u6a29\u9650\u3092ON"));
        // At 2.9 seconds the activity is still open, so the close has not run yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(activity.isFinishing());

        // The close ends the process: stop the exit here and see what came before it.
        int[] exit = {-1};
        // Allows every check except exit, which records the status and throws so that the test
        // process keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            // The remaining 200 ms reach the close, which finishes the activity and asks to exit
            // with status 0.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        } catch (SecurityException expected) {
            // the app asked to exit
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(0, exit[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playServicesErrorsShowTheDialogOrFinish() {
        // A version update is an error the user can resolve, so the Play services dialog is shown
        // and the activity stays; SIGN_IN_REQUIRED makes the activity finish.
        GoogleApiAvailability.deviceStatus = ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        N2PlayerActivity activity = start(Locale.US);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(activity.isFinishing());

        GoogleApiAvailability.deviceStatus = ConnectionResult.SIGN_IN_REQUIRED;
        assertTrue(start(Locale.US).isFinishing());
    }

    @Test
    public void lowMemoryNmssAndTheVideoOverlay() throws Exception {
        GameServer server = TestGame.startServer();
        // The app's sourceDir points at a temporary file so the integrity check reads an APK that
        // the test can change; the real path is restored in finally.
        File apk = File.createTempFile("game", ".apk");
        String sourceDir = RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir;
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
        try {
            N2PlayerActivity activity = start(Locale.US);
            // Low memory is passed on to the game as a message.
            activity.onLowMemory();
            assertTrue(TestGame.messages().contains("[SCManager].LowMemory()"));

            activity.StartNmssRun("p1");
            String cert = activity.getCertValue("token");
            assertFalse(cert.isEmpty());
            activity.StartNmssRun("p2");
            // A second run with another argument gives a different value for the same token.
            assertNotEquals(cert, activity.getCertValue("token"));

            File report = File.createTempFile("nmss", ".txt");
            activity.setCrPath(report.getPath());
            // While the file is unchanged the check leaves the activity open; once the file is
            // rewritten, the check writes a report naming the latest run's argument to the path
            // from setCrPath and finishes the activity.
            activity.detectApkIntgError(false, true);
            assertFalse(activity.isFinishing());
            try (FileWriter w = new FileWriter(apk)) {
                w.write("changed");
            }
            activity.detectApkIntgError(false, true);
            assertTrue(new String(Files.readAllBytes(report.toPath())).contains("p2"));
            assertTrue(activity.isFinishing());

            activity = start(Locale.US);
            // Empties the started-for-result queue, so the video checks below see only their own
            // intent.
            while (shadowOf(activity).getNextStartedActivityForResult() != null) {
                // the permission request
            }
            GoogleApiClient client = connectPlayGames();
            client.disconnect();
            // With the client disconnected, onVideoRecording starts nothing; once it reconnects,
            // the video overlay intent starts with request code 777.
            activity.onVideoRecording();
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
            client.connect();
            TestGame.await(client::isConnected);
            activity.onVideoRecording();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(777, started.requestCode);
            assertEquals("com.google.android.gms.games.VIDEO_OVERLAY", started.intent.getAction());
        } finally {
            RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = sourceDir;
            server.stop();
        }
    }
}
