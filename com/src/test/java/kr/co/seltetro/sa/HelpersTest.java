/*
 * Calls the game's static helpers the way Unity does, under Robolectric. MyPlatform covers Play
 * Games events, quests, screens and scores, Facebook app events and the language code. MyAlert
 * covers dialogs and toasts, MyActionBar the system UI flags, and DiskUtils memory and storage.
 * setUp starts a GameServer and N2PlayerActivity, then drains the activities already started for
 * result, so nextRequestCode sees only what a test causes. Each helper gets the activity through
 * its onCreate before use. AppTest.connectPlayGames connects Play Games, and the tests read what
 * Games, Quests and AppEventsLogger recorded in their static fields.
 */
package kr.co.seltetro.sa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.facebook.AppEventsLogger;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.quest.Quests;
import com.zalvovan.stoneage.AppTest;
import com.zalvovan.stoneage.N2PlayerActivity;
import com.zalvovan.stoneage.TestGame;
import java.util.Arrays;
import java.util.Locale;
import net.zalvovan.NMUnityPlayerActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import stubs.gameserver.GameServer;

/** The game's helpers, called as Unity calls them: MyPlatform, MyAlert, MyActionBar, DiskUtils. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private GameServer server;
    private N2PlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        // startServer also clears earlier Unity messages, so awaitMessage sees only this test's
        // messages.
        server = TestGame.startServer();
        activity = Robolectric.buildActivity(N2PlayerActivity.class).setup().get();
        // Drains every pending request. nextRequestCode reads this queue in order and would
        // otherwise see these first.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // the storage permission request
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int nextRequestCode() {
        // The request code of the oldest activity started for result that has not been read yet.
        return shadowOf(activity).getNextStartedActivityForResult().requestCode;
    }

    @Test
    public void platformEventsAndQuestsWithTheClaim() throws Exception {
        MyPlatform.onCreate(activity);
        AppTest.connectPlayGames();
        MyPlatform.onGoogleConnected();
        // The two submissions, 2 and 3, show up in the loaded list as a total of 5.
        MyPlatform.SubmitEvent("ev_kill", 2);
        MyPlatform.SubmitEvent("ev_kill", 3);
        MyPlatform.LoadEvents();
        // Loading happens off the calling thread: the list is still null until the looper and
        // background work have run.
        assertNull(MyPlatform.GetEventList());
        TestGame.await(() -> MyPlatform.GetEventList() != null);
        assertTrue(MyPlatform.GetEventList().contains("[\"ev_kill\",\"5\",\"ev_kill\"]"));

        Quests.addQuest("q_hunt", "Hunt", "Hunt three", 1, "ev_hunt", 3, "gold");
        MyPlatform.LoadtQuests();
        TestGame.await(() -> MyPlatform.GetQuestList() != null);
        assertTrue(MyPlatform.GetQuestList().contains("[\"q_hunt\",\"3\"]"));
        // Submitting the quest's event sends ReceiveQuestAlarm to the SCManager object. A reload
        // then shows the quest's entry as 4 instead of 3.
        MyPlatform.SubmitEvent("ev_hunt", 3);
        TestGame.awaitMessage("[SCManager].ReceiveQuestAlarm()");
        MyPlatform.LoadtQuests();
        TestGame.await(() -> MyPlatform.GetQuestList() != null);
        assertTrue(MyPlatform.GetQuestList().contains("[\"q_hunt\",\"4\"]"));
    }

    @Test
    public void platformScreensAndScoresOnlyConnectWhileNotConnected() throws Exception {
        MyPlatform.onCreate(activity);
        GoogleApiClient client = AppTest.connectPlayGames();
        // While the client is not connected, each call below only starts connecting. No screen is
        // started and nothing is recorded.
        client.disconnect();
        MyPlatform.ShowQuests();
        MyPlatform.DisplayAchievements();
        MyPlatform.SubmitScore("lb_stage", 700);
        MyPlatform.Unlock("ach_first");
        MyPlatform.Increment("ach_steps", 2);
        assertTrue(client.isConnecting());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(Games.Leaderboards.bestScores.get("lb_stage"));
        assertFalse(Games.Achievements.unlocked.contains("ach_first"));

        TestGame.await(client::isConnected);
        MyPlatform.ShowQuests();
        // Once connected, the screens use distinct request codes: 1535 for quests, 1534 for
        // achievements and 1533 for leaderboards.
        assertEquals(1535, nextRequestCode());
        MyPlatform.DisplayAchievements();
        assertEquals(1534, nextRequestCode());
        MyPlatform.DisplayLeaderboards();
        assertEquals(1533, nextRequestCode());
        MyPlatform.SubmitScore("lb_stage", 700);
        MyPlatform.Unlock("ach_first");
        MyPlatform.Increment("ach_steps", 2);
        // Increments add up: two increments of 2 give 4 steps.
        MyPlatform.Increment("ach_steps", 2);
        assertEquals(700L, (long) Games.Leaderboards.bestScores.get("lb_stage"));
        assertTrue(Games.Achievements.unlocked.contains("ach_first"));
        assertEquals(4, (int) Games.Achievements.steps.get("ach_steps"));
    }

    @Test
    public void result10001FromAPlayGamesScreenSignsOutOfGooglePlus() throws Exception {
        MyPlatform.onCreate(activity);
        GoogleApiClient client = AppTest.connectPlayGames();
        // The screen this starts is answered with 10001, yet the client stays connected; only the
        // quests screen's 10001 disconnects it.
        activity.onVideoRecording();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 10001, null);
        MyPlatform.ShowQuests();
        Intent quests = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A condition that is already true runs the main looper once, so the result is handled
        // before the check.
        TestGame.await(() -> true);
        assertTrue(client.isConnected());

        shadowOf(activity).receiveResult(quests, 10001, null);
        TestGame.await(() -> !client.isConnected());
        // After signing out of Google Plus, the session has no channel ID for channel 5.
        assertNull(NMUnityPlayerActivity.nm_session_getChannelID(5));
    }

    @Test
    public void platformAppEventsAndLanguage() {
        MyPlatform.onCreate(activity);
        AppEventsLogger.log.clear();
        // An event logged before ActivateApp is dropped. Later events carry the app ID given to
        // ActivateApp, a value of 0.0, and their parameters as a Bundle, or null when there are
        // none.
        MyPlatform.FBLogEvent("too_early");
        MyPlatform.ActivateApp("1234");
        MyPlatform.FBLogEvent("level_up");
        MyPlatform.FBLogEvent("purchase", "item", "sword");
        MyPlatform.DeActivateApp("1234");
        assertEquals(Arrays.asList("activateApp 1234", "logEvent 1234 level_up 0.0 null",
                "logEvent 1234 purchase 0.0 Bundle[{item=sword}]", "deactivateApp 1234"), AppEventsLogger.log);

        Locale locale = Locale.getDefault();
        // The default locale is restored in finally, so later tests in the same JVM are
        // unaffected.
        Locale.setDefault(Locale.JAPAN);
        try {
            assertEquals("ja_JP", MyPlatform.GetNativeLanguageCode());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void alertAsksYesOrNoAndToasts() {
        MyAlert.onCreate(activity);
        MyAlert.Alert_SetTxt("Quit", "Leave the game?", "Yes", "No", "icon.png");
        MyAlert.Alert_ShowDlg();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit", shadowOf(dialog).getTitle().toString());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("Leave the game?", message.getText().toString());
        // The message text is centred.
        assertEquals(Gravity.CENTER, message.getGravity());
        assertNotNull(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable());
        assertFalse(MyAlert.Alert_IsUserClicked());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the looper lets the click's handling finish before the flags are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MyAlert.Alert_IsUserClicked());
        assertTrue(MyAlert.Alert_ResultYesNo());
        assertFalse(dialog.isShowing());

        // Back answers No
        MyAlert.Alert_ShowDlg();
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MyAlert.Alert_IsUserClicked());
        assertFalse(MyAlert.Alert_ResultYesNo());

        // An empty icon name still shows the dialog.
        MyAlert.Alert_SetTxt("Quit", "Really?", "Yes", "No", "");
        MyAlert.Alert_ShowDlg();
        // Showing a dialog again clears the clicked flag from the previous answer.
        assertFalse(MyAlert.Alert_IsUserClicked());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MyAlert.Alert_IsUserClicked());
        assertFalse(MyAlert.Alert_ResultYesNo());

        MyAlert.Toast_Short("saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        MyAlert.Toast_Long("welcome back");
        assertEquals("welcome back", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void actionBarHeightAndImmersiveModeSkipTheExceptModels() {
        MyActionBar.onCreate(activity);
        assertFalse(MyActionBar.IsExceptModel());
        assertTrue(MyActionBar.GetActionBarHeight() > 0);
        MyActionBar.OnWindowFocusChanged(true);
        assertEquals(0x1706, activity.getWindow().getDecorView().getSystemUiVisibility());
        // A newly built activity gets the same flags once onCreate points the helper at it.
        N2PlayerActivity recreated = Robolectric.buildActivity(N2PlayerActivity.class).setup().get();
        MyActionBar.onCreate(recreated);
        MyActionBar.OnWindowFocusChanged(true);
        assertEquals(0x1706, recreated.getWindow().getDecorView().getSystemUiVisibility());

        // The flags are cleared first, so the later check of 0 shows that nothing set them again.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        // For model XT907, IsExceptModel is true and focus changes leave the flags alone.
        ShadowBuild.setModel("XT907");
        MyActionBar.onCreate(activity);
        assertTrue(MyActionBar.IsExceptModel());
        MyActionBar.OnWindowFocusChanged(true);
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void diskUtilsMemoryAfterOnCreateAndStorage() {
        // Before DiskUtils.onCreate, the memory values are 0 and lowMemory is false.
        assertEquals(0f, DiskUtils.availMemMB(), 0);
        assertFalse(DiskUtils.lowMemory());
        assertEquals(0f, DiskUtils.totalMemMB(), 0);

        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 300 << 20 bytes is 300 MB, and 2048 << 20 is 2048 MB, the values expected back.
        info.availMem = 300L << 20;
        info.totalMem = 2048L << 20;
        info.lowMemory = true;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        DiskUtils.onCreate(activity);
        assertEquals(300f, DiskUtils.availMemMB(), 0);
        assertTrue(DiskUtils.lowMemory());
        assertEquals(2048f, DiskUtils.totalMemMB(), 0);

        // 4 KB blocks: 256 blocks a MB
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 256 * 1000, 256 * 400, 256 * 400);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 256 * 8000, 256 * 5000, 256 * 5000);
        // With false the root directory is read, with true external storage. Busy space is total
        // minus free: 1000 - 400 = 600 MB, and 8000 - 5000 = 3000 MB.
        assertEquals(1000, DiskUtils.totalSpace(false), 0);
        assertEquals(400, DiskUtils.freeSpace(false), 0);
        assertEquals(600, DiskUtils.busySpace(false), 0);
        assertEquals(8000, DiskUtils.totalSpace(true), 0);
        assertEquals(5000, DiskUtils.freeSpace(true), 0);
        assertEquals(3000, DiskUtils.busySpace(true), 0);
    }
}
