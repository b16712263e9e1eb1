/*
 * Robolectric tests that drive NMUnityPlayerActivity's static nm_uiview_* entry points against a
 * stub game server. Each result comes back as a message to the receiver "Game", in the form
 * name_callback(id$result$), where id is the caller's id; 0 appears on open, 1 on close and 2 on
 * failure. The static helpers find what is on screen: they take the latest dialog, walk its view
 * tree in pre-order, and read the last URL a WebView loaded or click a view by its text. The
 * server, controller and activity fields are static and are replaced on every setUp.
 * UiViewEventsTest reads them as well.
 */
package net.zalvovan;

import static com.zalvovan.stoneage.TestGame.await;
import static com.zalvovan.stoneage.TestGame.awaitMessage;
import static com.zalvovan.stoneage.TestGame.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.stoneage.TestGame;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import stubs.gameserver.GameServer;

/** The UI views through the nm_uiview_* entry points: notice, coupon, customer support, terms, pages, exit, rewards, quick menu. */
@RunWith(RobolectricTestRunner.class)
public class UiViewTest {
    /**
     * Static so that UiViewEventsTest can import them; they hold only the current test's server
     * and game.
     */
    static GameServer server;
    static ActivityController<NMUnityPlayerActivity> controller;
    static Activity activity;

    @Before
    public void setUp() throws Exception {
        // Starts the stub server, then the game with "Game" as the receiver name, which is why
        // awaited messages begin with "Game.".
        server = TestGame.startServer();
        controller = TestGame.startGame(NMUnityPlayerActivity.class, "Game");
        activity = controller.get();
        // granted at install on a device
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void awaitInitialized() throws Exception {
        // Polls the session singleton until it reports INITIALIZED; tests whose calls need a ready
        // session call this first.
        await(() -> SessionImpl.getInstance().getStatus() == SessionStatus.INITIALIZED);
    }

    /** Posts a form to the server, as its operators do. */
    static void post(String path, String form) throws Exception {
        // The form is sent as an application/x-www-form-urlencoded body encoded in UTF-8. The
        // try-with-resources closes the body before getResponseCode sends the request, and any
        // status other than 200 fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        assertEquals(200, connection.getResponseCode());
    }

    /** The dialog shown last, once it shows (null if none comes). */
    static Dialog dialog() throws Exception {
        // ShadowDialog keeps the latest dialog even after it is dismissed, so callers check
        // isShowing when it matters.
        await(() -> true);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Pre-order recursion: each view is added before its children, and found is both filled and
     * returned so callers can loop over it directly.
     */
    static List<View> views(View view, List<View> found) {
        found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    static String url(View root) {
        for (View view : views(root, new ArrayList<View>())) {
            // Robolectric's shadow records the last URL loaded; only the first WebView in the walk
            // is read. Null is returned if the tree has no WebView.
            if (view instanceof WebView) return shadowOf((WebView) view).getLastLoadedUrl();
        }
        return null;
    }

    static void click(View root, String text) throws Exception {
        for (View view : views(root, new ArrayList<View>())) {
            // Buttons are TextView subclasses, so this matches button labels too; the text must
            // match exactly, and the first match is the only one clicked.
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                view.performClick();
                await(() -> true);
                return;
            }
        }
        // An AssertionError fails the test with the missing label when no view carries that text.
        throw new AssertionError("no " + text);
    }

    static View root(Dialog dialog) {
        // The decor view is the top of the dialog window's view tree, where all the searches
        // start.
        return dialog.getWindow().getDecorView();
    }

    @Test
    public void noticeIntroOpensTheListOnceInitialized() throws Exception {
        // The notice is posted before the call, so the intro does not close at once as it does
        // without notices.
        post("/notice/game", "title=Maintenance");
        NMUnityPlayerActivity.nm_uiview_showNoticeView(100, 7);
        awaitMessage("Game.nm_uiview_showNoticeView_callback(7$0$)");
        Dialog dialog = dialog();
        // The intro opens the notice list page, not the posted notice itself.
        assertEquals(server.url() + "/notice/game/list", url(root(dialog)));
        click(root(dialog), "Close");
        awaitMessage("Game.nm_uiview_showNoticeView_callback(7$1$)");
    }

    @Test
    public void noticeClosesWithoutNoticesFailsTwiceOrOnServerErrorAndIngameOpensAtOnce() throws Exception {
        awaitInitialized();
        // With no notices, the first call ends closed (1) without showing a dialog, while the two
        // calls made while it is pending each fail (2).
        NMUnityPlayerActivity.nm_uiview_showNoticeView(100, 1);
        NMUnityPlayerActivity.nm_uiview_showNoticeView(100, 2);
        NMUnityPlayerActivity.nm_uiview_showNoticeView(100, 9);
        awaitMessage("showNoticeView_callback(2$2$)");
        awaitMessage("showNoticeView_callback(9$2$)");
        awaitMessage("showNoticeView_callback(1$1$)");
        assertNull(dialog());

        // Location 101 shows a dialog even though no notices exist; dismissing it from code still
        // reports closed.
        NMUnityPlayerActivity.nm_uiview_showNoticeView(101, 3);
        awaitMessage("showNoticeView_callback(3$0$)");
        dialog().dismiss();
        awaitMessage("showNoticeView_callback(3$1$)");

        // With the server down, the notice call fails instead of closing.
        server.stop();
        NMUnityPlayerActivity.nm_uiview_showNoticeView(100, 4);
        awaitMessage("showNoticeView_callback(4$2$)");
    }

    @Test
    public void couponOpensWithTheCouponCookies() throws Exception {
        awaitInitialized();
        NMUnityPlayerActivity.nm_uiview_showCouponView(5);
        awaitMessage("showCouponView_callback(5$0$)");
        assertEquals(server.url() + "/coupon", url(root(dialog())));
        // The coupon view sets cookies on the zalvovan.net domain carrying the game code and a
        // couponVersion entry.
        String cookies = CookieManager.getInstance().getCookie("http://zalvovan.net/");
        assertTrue(cookies, cookies.contains("gameCode=game") && cookies.contains("couponVersion="));
        Dialog first = dialog();
        // A second coupon call closes the first view, which reports 1 under its own id 5, and
        // opens a new one under id 6.
        NMUnityPlayerActivity.nm_uiview_showCouponView(6);
        awaitMessage("showCouponView_callback(5$1$)");
        awaitMessage("showCouponView_callback(6$0$)");
        assertFalse(first.isShowing());
        click(root(dialog()), "Close");
        awaitMessage("showCouponView_callback(6$1$)");
    }

    @Test
    public void customerSupportOpensThePage() throws Exception {
        awaitInitialized();
        NMUnityPlayerActivity.nm_uiview_showCustomerSupportView(2, 6);
        awaitMessage("showCustomerSupportView_callback(6$0$)");
        String url = url(root(dialog()));
        // Type 2 selects urlparam=consult, and the game code follows in the query.
        assertTrue(url, url.startsWith(server.url() + "/consult?urlparam=consult&gameCode=game"));
        // Type 4 selects myList; opening it closes the page opened under id 6.
        NMUnityPlayerActivity.nm_uiview_showCustomerSupportView(4, 7);
        awaitMessage("showCustomerSupportView_callback(7$0$)");
        awaitMessage("showCustomerSupportView_callback(6$1$)");
        assertTrue(url(root(dialog())).contains("urlparam=myList&"));
    }

    @Test
    public void customerSupportFailsWithoutTheInternetPermission() throws Exception {
        awaitInitialized();
        // With the INTERNET permission denied, the call fails with 2 instead of opening.
        shadowOf(activity.getApplication()).denyPermissions(android.Manifest.permission.INTERNET);
        NMUnityPlayerActivity.nm_uiview_showCustomerSupportView(0, 8);
        awaitMessage("showCustomerSupportView_callback(8$2$)");
    }

    @Test
    public void termsOfServiceClosesWhenBothAreTickedAndNeverShowsAgain() throws Exception {
        TestGame.signIn(1);
        NMUnityPlayerActivity.nm_uiview_showTermsOfServiceView(2);
        awaitMessage("showTermsOfServiceView_callback(2$0$)");
        Dialog dialog = dialog();
        // With only the terms box ticked, OK ends the call with 2.
        click(root(dialog), "I agree to the terms of service");
        click(root(dialog), "OK");
        awaitMessage("showTermsOfServiceView_callback(2$2$)");

        NMUnityPlayerActivity.nm_uiview_showTermsOfServiceView(3);
        awaitMessage("showTermsOfServiceView_callback(3$0$)");
        dialog = dialog();
        click(root(dialog), "I agree to the terms of service");
        click(root(dialog), "I agree to the privacy policy");
        // With both boxes ticked, back ends the call with 1.
        dialog.onBackPressed();
        awaitMessage("showTermsOfServiceView_callback(3$1$)");

        NMUnityPlayerActivity.nm_uiview_showTermsOfServiceView(4);
        // Once both boxes have been ticked, a later call reports 1 and never 0, so no dialog is
        // shown again.
        awaitMessage("showTermsOfServiceView_callback(4$1$)");
        assertFalse(messages().toString().contains("(4$0$)"));
    }

    @Test
    public void termsOfServiceWaitsForTheInitializationItStarts() throws Exception {
        awaitInitialized();
        // Points the GMC2 URL at a path that makes the initialization fail, then drops and
        // recreates the session so its status is back to NONE.
        com.zalvovan.Configuration.setGMC2Url(server.url() + "/nothing");
        TestGame.forgetSession();
        NMUnityPlayerActivity.nm_session_createSession("Game");
        await(() -> SessionImpl.getInstance().getStatus() == SessionStatus.NONE);
        // the initialization that the call starts fails: the call fails once and starts no other;
        // a second and a third call while the first waits fail at once
        NMUnityPlayerActivity.nm_uiview_showTermsOfServiceView(5);
        NMUnityPlayerActivity.nm_uiview_showTermsOfServiceView(6);
        NMUnityPlayerActivity.nm_uiview_showTermsOfServiceView(8);
        assertTrue(messages().toString().contains("(6$2$)") && messages().toString().contains("(8$2$)"));
        awaitMessage("showTermsOfServiceView_callback(5$2$)");
        assertEquals(SessionStatus.NONE, SessionImpl.getInstance().getStatus());

        // With a working URL, a new call starts the initialization itself and shows the terms once
        // the session is ready.
        com.zalvovan.Configuration.setGMC2Url(server.url() + "/gmc2");
        NMUnityPlayerActivity.nm_uiview_showTermsOfServiceView(7);
        awaitMessage("showTermsOfServiceView_callback(7$0$)");
        Dialog dialog = dialog();
        click(root(dialog), "I agree to the terms of service");
        click(root(dialog), "I agree to the privacy policy");
        click(root(dialog), "OK");
        awaitMessage("showTermsOfServiceView_callback(7$1$)");
    }

    @Test
    public void showRoutesByLocation() throws Exception {
        awaitInitialized();
        // Location 200 routes to the coupon page and 15001 to the shop page; an unknown location
        // such as 9999 fails with 2.
        NMUnityPlayerActivity.nm_uiview_show(200, 1);
        awaitMessage("nm_uiview_show_callback(1$0$)");
        assertEquals(server.url() + "/coupon", url(root(dialog())));
        NMUnityPlayerActivity.nm_uiview_show(15001, 2);
        awaitMessage("nm_uiview_show_callback(2$0$)");
        assertTrue(url(root(dialog())).startsWith(server.url() + "/shop?gameCode=game"));
        NMUnityPlayerActivity.nm_uiview_show(9999, 3);
        awaitMessage("nm_uiview_show_callback(3$2$)");
    }

    @Test
    public void pagesOpenFromTheConstants() throws Exception {
        awaitInitialized();
        NMUnityPlayerActivity.nm_uiview_showPromotionView(100, 1);
        awaitMessage("showPromotionView_callback(1$0$)");
        // The promotion location is passed as a query parameter.
        assertEquals(server.url() + "/promotion?location=100", url(root(dialog())));
        click(root(dialog()), "Close");
        awaitMessage("showPromotionView_callback(1$1$)");
        NMUnityPlayerActivity.nm_uiview_showGameReviewView(2);
        awaitMessage("showGameReviewView_callback(2$0$)");
        assertEquals(server.url() + "/review", url(root(dialog())));
        NMUnityPlayerActivity.nm_uiview_showFreeChargeView(3);
        awaitMessage("showFreeChargeView_callback(3$0$)");
        assertEquals(server.url() + "/freecharge", url(root(dialog())));
        click(root(dialog()), "Close");
        awaitMessage("showFreeChargeView_callback(3$1$)");
        // The cafe id goes into the path, and the reward codes given as a JSON array are joined
        // with commas into rewardCodes.
        NMUnityPlayerActivity.nm_uiview_showCafeView("42", 4);
        awaitMessage("showCafeView_callback(4$0$)");
        assertEquals(server.url() + "/cafe/42", url(root(dialog())));
        NMUnityPlayerActivity.nm_uiview_showRewardView("[\"a\",\"b\"]", 5);
        awaitMessage("showRewardView_callback(5$0$)");
        assertEquals(server.url() + "/reward?rewardCodes=a,b", url(root(dialog())));
    }

    @Test
    public void exitButtonCallsTheListenerOrClosesTheGame() throws Exception {
        // With a close-game listener, Exit sends the id back to the game and the activity keeps
        // running.
        NMUnityPlayerActivity.nm_uiview_showExitViewWithCloseGameListener("http://game/link", 9);
        click(root(dialog()), "Exit");
        awaitMessage("nm_uiview_showExitView_callback(9$)");
        assertFalse(activity.isFinishing());
        // Without a listener, the view loads the given link and Exit finishes the activity.
        NMUnityPlayerActivity.nm_uiview_showExitView("http://game/link");
        assertEquals("http://game/link", url(root(dialog())));
        click(root(dialog()), "Exit");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rewardViewDataIsTheServersDataForTheCodes() throws Exception {
        awaitInitialized();
        // Only r1 is posted, so the reply asserted below is built from r1's data even though r1
        // and r2 are both requested.
        post("/reward", "rewardCode=r1&gameName=Game&rewardDescription=Gold&itemImageUrl=http://i/1");
        NMUnityPlayerActivity.nm_uiview_requestRewardViewData("[\"r1\",\"r2\"]", 3);
        String message = awaitMessage("requestRewardViewData_callback(3$");
        assertTrue(message, message.endsWith("$0$7$Success$1$2$r1$4$Game$4$Gold$10$http://i/1$)"));
    }

    @Test
    public void quickMenuShowsTheEnabledEntriesEachOpeningItsView() throws Exception {
        awaitInitialized();
        // Of the boolean flags, only the two set to true produce entries; the "7" argument ends up
        // in the cafe URL.
        NMUnityPlayerActivity.nm_uiview_showQuickMenuView(0, 0, 0, 10, 10, "7", "", "", false, true, false, false, true, 1);
        awaitMessage("showQuickMenuView_callback(1$0$)");
        // The quick menu is added to the activity's content view, not shown in a dialog, so its
        // labels are read there.
        View content = activity.findViewById(android.R.id.content);
        List<String> texts = new ArrayList<String>();
        for (View view : views(content, new ArrayList<View>())) {
            if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        }
        assertEquals("[Cafe, Customer support]", texts.toString());
        click(content, "Cafe");
        assertEquals(server.url() + "/cafe/7", url(root(dialog())));
        NMUnityPlayerActivity.nm_uiview_hideQuickMenuView();
        // Hiding removes the menu and leaves a single child in the content view.
        assertEquals(1, ((ViewGroup) content).getChildCount());
    }
}
