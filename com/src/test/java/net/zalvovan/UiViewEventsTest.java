/*
 * Robolectric tests for the common web view, its deep links, the game's reward and deep-link
 * delegates, the custom shop badge and the virtual ad. They reuse UiViewTest's static server,
 * controller and activity fields and its tree-walking helpers. Because of that, each test runs
 * only after UiViewTest.setUp has filled those fields and the session has reached INITIALIZED.
 * Outcomes are checked in three places: the events list filled by the shared listener, the web
 * view's last loaded URL, and the messages the game receives through awaitMessage.
 */
package net.zalvovan;

import static com.zalvovan.stoneage.TestGame.awaitMessage;
import static net.zalvovan.UiViewTest.activity;
import static net.zalvovan.UiViewTest.click;
import static net.zalvovan.UiViewTest.dialog;
import static net.zalvovan.UiViewTest.post;
import static net.zalvovan.UiViewTest.root;
import static net.zalvovan.UiViewTest.server;
import static net.zalvovan.UiViewTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import com.zalvovan.ForumViewConfiguration;
import com.zalvovan.UIView;
import com.zalvovan.uiview.CommonWebView;
import com.zalvovan.uiview.CommonWebViewConfiguration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The common web view and its deep links, app events, the custom shop and the virtual ads. */
@RunWith(RobolectricTestRunner.class)
public class UiViewEventsTest {
    private final UiViewTest uiViewTest = new UiViewTest();
    private final List<String> events = new ArrayList<String>();
    /**
     * Records each listener callback as a word, so a test can check the order of callbacks by
     * comparing events.toString() with a literal such as "[opened, closed]".
     */
    private final UIView.UIViewListener listener = new UiView.ShowViewListener() {
        public void onOpened() { events.add("opened"); }
        public void onClosed() { events.add("closed"); }
        public void onFailed() { events.add("failed"); }
        public void onRewarded() { events.add("rewarded"); }
    };

    @Before
    public void setUp() throws Exception {
        // Must run before awaitInitialized, because it starts the stub server and the game whose
        // session is awaited and fills the static fields that every helper reads.
        uiViewTest.setUp();
        UiViewTest.awaitInitialized();
    }

    @After
    public void tearDown() {
        uiViewTest.tearDown();
    }

    private static void deepLink(String uri) throws Exception {
        // Delivers an ACTION_VIEW intent with the URI to the running activity, the same way a
        // tapped link would.
        UiViewTest.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        // The returned dialog is discarded; the call is made only so the intent's work has a
        // chance to run before the test asserts.
        dialog();
    }

    private static WebView webView(Dialog dialog) {
        // Returns the first WebView in a pre-order walk of the dialog's decor view, or null if the
        // tree has none.
        for (View view : UiViewTest.views(root(dialog), new ArrayList<View>())) {
            if (view instanceof WebView) return (WebView) view;
        }
        return null;
    }

    @Test
    public void commonWebViewShowsTheUrlTurnsAndStaysClosedTodayAfterNotToday() throws Exception {
        String page = server.url() + "/promotion/1";
        CommonWebViewConfiguration configuration = new CommonWebViewConfiguration(new ForumViewConfiguration.Builder()
                .setUseNotShowToday(true).setUseRotation(true).build());
        CommonWebView.show(page, configuration, listener);
        Dialog dialog = dialog();
        assertEquals(page, url(root(dialog)));
        // While the page is shown with rotation on, the activity follows the sensor orientation;
        // after "Not today" it no longer does.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        click(root(dialog), "Not today");
        assertEquals("[opened, closed]", events.toString());
        assertFalse(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        CommonWebView.show(page, configuration, listener);
        // Showing the same page again with the same configuration creates no new dialog; the
        // listener only receives closed.
        assertSame(dialog, dialog());
        assertEquals("[opened, closed, closed]", events.toString());
        // The two-argument overload has no not-today configuration, so a different URL still
        // loads.
        CommonWebView.show(page + "?other", listener);
        assertEquals(page + "?other", url(root(dialog())));
    }

    @Test
    public void deepLinksShowCloseAndRewardTheGameAndReachItsListener() throws Exception {
        // Registers 5 and 6 as delegate ids; they come back as the first field of the reward and
        // deep-link callback messages.
        NMUnityPlayerActivity.nm_appEvents_setRewardDelegate(5);
        NMUnityPlayerActivity.nm_appEvents_setDeepLinkDelegate(6);
        deepLink("zalvovan://commonwebview/show?url=http%3A%2F%2Fkit%2Fevent&callback=kit%3A%2F%2Fdone");
        Dialog dialog = dialog();
        assertEquals("http://kit/event", url(root(dialog)));
        WebView webView = webView(dialog);
        // The web view client claims the rewarded URL by returning true, and the game is then told
        // through reward delegate 5.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "zalvovan://commonwebview/rewarded"));
        awaitMessage("Game.nm_appEvents_setRewardListener_callback(5$)");
        click(root(dialog), "Close");
        // Pressing Close starts an activity whose data is the decoded callback URI.
        assertEquals(Uri.parse("kit://done"), shadowOf(activity).getNextStartedActivity().getData());

        deepLink("zalvovan://commonwebview/show?url=http%3A%2F%2Fkit%2Fsecond");
        assertTrue(dialog().isShowing());
        deepLink("zalvovan://commonwebview/close");
        assertFalse(dialog().isShowing());

        CommonWebView.show(server.url() + "/cafe", listener);
        dialog();
        // The callback action also closes a view opened directly through CommonWebView.show, so
        // the listener sees opened and then closed.
        deepLink("zalvovan://commonwebview/callback");
        assertEquals("[opened, closed]", events.toString());

        // An unknown action, and a show action without a url, each produce an error alert; only
        // the bracketed code at the end of the message differs.
        deepLink("zalvovan://commonwebview/unknown");
        assertEquals("An unexpected error occurred. [-5010102]", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        deepLink("zalvovan://commonwebview/show");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("[-5011002]"));

        deepLink("game://stage/3");
        // A URI outside the zalvovan scheme is not handled as a web view action; it is passed to
        // deep-link delegate 6.
        awaitMessage("Game.nm_appEvents_setDeepLinkListener_callback(6$14$game://stage/3$)");
    }

    @Test
    public void customShopCountsNewItemsAndOpensWithTheNickname() throws Exception {
        // Two shop items are posted before the badge request, so the count in the full reply
        // reflects them.
        post("/shop", "name=Axe");
        post("/shop", "name=Club");
        NMUnityPlayerActivity.nm_customShop_setNickname("Ogg");
        NMUnityPlayerActivity.nm_customShop_requestBadgeCount(3);
        awaitMessage("Game.nm_customShop_requestBadgeCount_callback(3$9$ZalvovanS$0$7$Success$2$)");
        NMUnityPlayerActivity.nm_uiview_show(15001, 4);
        awaitMessage("nm_uiview_show_callback(4$0$)");
        // Location 15001 opens the shop page, with the nickname set above added as the last query
        // parameter.
        assertTrue(url(root(dialog())).endsWith("&nickname=Ogg"));
    }

    @Test
    public void virtualAdShowsUntilDismissedAndNotWhileDisabled() throws Exception {
        NMUnityPlayerActivity.nm_virtualad_setEnabled(true);
        NMUnityPlayerActivity.nm_uiview_show(700, 1);
        awaitMessage("nm_uiview_show_callback(1$0$)");
        // While the virtual ad is enabled, location 700 opens the ad page.
        assertEquals(server.url() + "/ad/1", url(root(dialog())));
        NMUnityPlayerActivity.nm_virtualad_dismiss();
        // Dismissing reports closed (second field 1) under the same id 1.
        awaitMessage("nm_uiview_show_callback(1$1$)");
        NMUnityPlayerActivity.nm_virtualad_setEnabled(false);
        NMUnityPlayerActivity.nm_uiview_show(700, 2);
        // With the ad disabled, the show call fails with second field 2.
        awaitMessage("nm_uiview_show_callback(2$2$)");
        // Turns the setting back on so the state this test changed is restored.
        NMUnityPlayerActivity.nm_virtualad_setEnabled(true);
    }
}
