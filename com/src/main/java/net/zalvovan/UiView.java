/*
 * Gives the game static entry points that open SDK views. Most of them resolve a URL key through
 * the session's constants in showPage and hand that URL, plus a path or query, to the common web
 * view, while notice, coupon, customer support and terms of service go to their own singletons.
 * The exit view and the quick menu build their widgets on the current activity's UI thread; with
 * no current activity the exit view returns silently and the quick menu reports onFailed. One
 * static field holds the attached quick menu, so each new menu first removes the previous one, and
 * its buttons route back through the same show methods. Reward data is fetched over HTTP and
 * parsed into RewardViewData objects for a listener.
 */
package net.zalvovan;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.uiview.CommonWebView;
import com.zalvovan.uiview.Coupon;
import com.zalvovan.uiview.CustomerSupport;
import com.zalvovan.uiview.Notice;
import com.zalvovan.uiview.TermsOfService;
import com.zalvovan.uiview.common.CommonWebViewDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's views that the game opens: notice, promotion, coupon, customer support, game review,
 * exit, rewards, free charge, quick menu, cafe and terms of service.
 */
public class UiView {
    private static final String TAG = UiView.class.getName();
    /**
     * The quick menu now attached to the activity's content, or null; it is set only after the
     * menu is added and is cleared by hideQuickMenuView.
     */
    private static View quickMenu;

    /**
     * The page that the customer support view opens on.
     */
    public static enum CustomerSupportPage {
        /**
         * Declaration order matters: showCustomerSupportView adds each constant's ordinal to
         * CustomerSupport.HOME, so Home opens HOME, FAQ opens HOME + 1 and InquiryHistory opens
         * HOME + 4, and reordering or inserting constants changes which page opens.
         */
        Home,
        FAQ,
        Inquiry,
        Guide,
        InquiryHistory
    }

    /**
     * The direction in which the quick menu unfolds.
     */
    public static enum QuickMenutype {
        /**
         * showQuickMenuView lays out the TOP/BOTTOM types vertically and the LEFT/RIGHT types
         * horizontally, and BOTTOM_TO_TOP and RIGHT_TO_LEFT also reverse the button order.
         */
        TOP_TO_BOTTOM,
        RIGHT_TO_LEFT,
        BOTTOM_TO_TOP,
        LEFT_TO_RIGHT
    }

    public static void showNoticeView(int location, ShowViewListener listener) {
        // Records the call in the API trace, then passes the location straight to the Notice
        // singleton; the quick menu calls this with Notice.INGAME.
        Log.APICalled("void UiView.showNoticeView()", "location : " + location);
        Notice.getInstance().show(location, listener);
    }

    public static void showPromotionView(int location, ShowViewListener listener) {
        // The location becomes a query string, so location 3 opens the promotionUrl constant
        // followed by ?location=3.
        showPage("promotionUrl", "?location=" + location, listener);
    }

    public static void showCouponView(ShowViewListener listener) {
        Coupon.getInstance().show(Coupon.COUPON, listener);
    }

    public static void showCustomerSupportView(CustomerSupportPage page, ShowViewListener listener) {
        // The page's ordinal is an offset from CustomerSupport.HOME, as described on
        // CustomerSupportPage.
        CustomerSupport.getInstance().show(CustomerSupport.HOME + page.ordinal(), listener);
    }

    public static void showGameReviewView(ShowViewListener listener) {
        showPage("gameReviewUrl", "", listener);
    }

    /**
     * Shows the exit view; the listener hears when the player closes the game there.
     */
    public static void showExitView(final String gameLinkUrl, final CloseGameListener listener) {
        Log.APICalled("void UiView.showExitView()", "gameLinkUrl : " + gameLinkUrl);
        final Activity activity = ActivityManager.getInstance().getActivity();
        // Without a current activity the call returns silently and the listener is never told.
        if (activity == null) {
            return;
        }
        // The dialog and its buttons are Views, so they are built on the UI thread even when the
        // game calls from another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(activity, Configuration.UIVIEW_DEFAULT_THEME);
                Button exit = CommonWebViewDialog.button(activity, "Exit", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before anything else; with no listener the SDK
                        // finishes the activity itself, and otherwise ending the game is left to
                        // the listener.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onGameClosed();
                        } else {
                            activity.finish();
                        }
                    }
                });
                // The page at gameLinkUrl is shown with the Exit button and the dialog's close
                // button.
                CommonWebViewDialog.setWebContent(dialog, gameLinkUrl, exit, CommonWebViewDialog.closeButton(dialog));
                dialog.show();
            }
        });
    }

    public static void showExitView(String gameLinkUrl) {
        // Passes no listener, so pressing Exit finishes the activity.
        showExitView(gameLinkUrl, null);
    }

    /**
     * Asks for what the rewards of the given codes are.
     */
    public static void reqeustRewardViewData(List<String> rewardCodeList, final RequestRewardViewDataListener listener) {
        Log.APICalled("void UiView.reqeustRewardViewData()", "rewardCodeList : " + rewardCodeList);
        // The rewardUrl constant, then /data, then the codes query, so codes [a, b] give a URL
        // ending in /data?rewardCodes=a,b.
        String url = SessionImpl.getInstance().getUrl("rewardUrl") + "/data" + rewardQuery(rewardCodeList);
        HttpAsyncTask.request(url, null, new HttpAsyncTask.JSONListener() {
            @Override
            public void onReceived(com.zalvovan.Result result, JSONObject json) {
                List<RewardViewData> list = new ArrayList<RewardViewData>();
                JSONArray rewards = json.optJSONArray("rewards");
                // A response with no rewards array leaves the list empty, and the listener still
                // gets the result code and message.
                for (int i = 0; rewards != null && i < rewards.length(); i++) {
                    JSONObject reward = rewards.optJSONObject(i);
                    // optString gives an empty string for any absent field instead of throwing.
                    list.add(new RewardViewData(reward.optString("rewardCode"), reward.optString("gameName"),
                            reward.optString("rewardDescription"), reward.optString("itemImageUrl")));
                }
                if (listener != null) {
                    // Copies the network result's code and message into this package's Result
                    // type, which the listener interface expects.
                    listener.onReceived(new Result(result.getCode(), result.getMessage()), list);
                }
            }
        });
    }

    public static void showRewardView(List<String> rewardCodeList, ShowViewListener listener) {
        // Uses the same rewardQuery as reqeustRewardViewData, so the view and the data request
        // send the codes in the same form.
        showPage("rewardUrl", rewardQuery(rewardCodeList), listener);
    }

    private static String rewardQuery(List<String> rewardCodeList) {
        // A null or empty list gives ?rewardCodes= with an empty value; otherwise the codes are
        // joined with commas in list order, so [a, b, c] gives ?rewardCodes=a,b,c.
        return "?rewardCodes=" + (rewardCodeList == null ? "" : TextUtils.join(",", rewardCodeList));
    }

    public static void showFreeChargeView(ShowViewListener listener) {
        showPage("freeChargeUrl", "", listener);
    }

    /**
     * Shows a row of buttons over the game, one for each enabled view, each opening that view.
     */
    public static void showQuickMenuView(final QuickMenuOptions options, final ShowViewListener listener) {
        Log.APICalled("void UiView.showQuickMenuView()", "type : " + options.type);
        final Activity activity = ActivityManager.getInstance().getActivity();
        // Unlike the exit view, a missing activity is reported through onFailed.
        if (activity == null) {
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any menu already shown is removed first, so this class keeps at most one quick
                // menu attached.
                hideQuickMenuView();
                boolean vertical = options.type == QuickMenutype.TOP_TO_BOTTOM || options.type == QuickMenutype.BOTTOM_TO_TOP;
                // Reversed types insert each button at index 0, so the last enabled item ends up
                // first.
                boolean reverse = options.type == QuickMenutype.BOTTOM_TO_TOP || options.type == QuickMenutype.RIGHT_TO_LEFT;
                LinearLayout menu = new LinearLayout(activity);
                menu.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
                // Each row holds the enabled flag, the button label and the key that
                // openQuickMenuItem dispatches on; row order is the button order before any
                // reversal.
                Object[][] items = {
                        {options.enabledNoticeView, "Notice", "notice"},
                        {options.enabledCafeView, "Cafe", "cafe"},
                        {options.enabledMoreGamesView, "More games", "moreGamesUrl"},
                        {options.enabledFanPageView, "Fan page", "fanPage"},
                        {options.enabledCustomerSupport, "Customer support", "customerSupport"}};
                // The row is final so the click listener can read its key when the button is
                // pressed.
                for (final Object[] item : items) {
                    if ((Boolean) item[0]) {
                        Button button = CommonWebViewDialog.button(activity, (String) item[1], new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openQuickMenuItem((String) item[2], options, listener);
                            }
                        });
                        // With notice and cafe enabled in BOTTOM_TO_TOP, notice goes to index 0
                        // and cafe is then put in front of it, so cafe shows on top.
                        menu.addView(button, reverse ? 0 : menu.getChildCount());
                    }
                }
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                // A width or height of zero or less falls back to wrapping the buttons.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        options.width > 0 ? options.width : FrameLayout.LayoutParams.WRAP_CONTENT,
                        options.height > 0 ? options.height : FrameLayout.LayoutParams.WRAP_CONTENT);
                // Position percentages are taken of the screen size in pixels and truncated by
                // integer division, so 25 percent of a 1080-pixel width gives a left margin of
                // 270.
                params.leftMargin = metrics.widthPixels * options.positionXPercent / 100;
                params.topMargin = metrics.heightPixels * options.positionYPercent / 100;
                // addContentView lays the menu over the existing content instead of replacing it.
                activity.addContentView(menu, params);
                // Stored only once attached, so hideQuickMenuView can reach its parent to remove
                // it.
                quickMenu = menu;
                if (listener != null) {
                    listener.onOpened();
                }
            }
        });
    }

    /**
     * Maps a quick-menu key to its view; any key not matched here is used as a URL constant name,
     * which is how the More games button reaches moreGamesUrl.
     */
    private static void openQuickMenuItem(String item, QuickMenuOptions options, ShowViewListener listener) {
        if ("notice".equals(item)) {
            showNoticeView(Notice.INGAME, listener);
        } else if ("cafe".equals(item)) {
            showCafeView(options.cafeID, listener);
        } else if ("fanPage".equals(item)) {
            // The fan page opens the URL given in the options directly, with no constant lookup.
            CommonWebView.show(options.fanPageURL, listener);
        } else if ("customerSupport".equals(item)) {
            showCustomerSupportView(CustomerSupportPage.Home, listener);
        } else {
            showPage(item, "", listener);
        }
    }

    public static void hideQuickMenuView() {
        // The parent is checked because the menu may already be detached; the field is cleared in
        // either case.
        if (quickMenu != null && quickMenu.getParent() != null) {
            ((ViewGroup) quickMenu.getParent()).removeView(quickMenu);
        }
        quickMenu = null;
    }

    public static void showCafeView(String cafeID, ShowViewListener listener) {
        // The cafe ID becomes a path segment, so ID 123 opens the cafeUrl constant followed by
        // /123.
        showPage("cafeUrl", "/" + cafeID, listener);
    }

    public static void showTermsOfServiceView(ShowViewListener listener) {
        TermsOfService.getInstance().show(TermsOfService.TERMS_OF_SERVICE, listener);
    }

    /**
     * Opens the page under the constant's URL in the common web view; fails when the constants
     * have no such URL.
     */
    private static void showPage(String urlKey, String path, ShowViewListener listener) {
        // The path is appended as given, so callers include their own leading slash or question
        // mark.
        String url = SessionImpl.getInstance().getUrl(urlKey);
        if (url == null) {
            Log.w(TAG, "no " + urlKey + " in the constants");
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        CommonWebView.show(url + path, listener);
    }

    /**
     * The look of the quick menu and the items it offers.
     */
    public static class QuickMenuOptions {
        /**
         * Picks the menu's direction and button order in showQuickMenuView.
         */
        private final QuickMenutype type;
        /**
         * Layout sizes in pixels; zero or less means wrap content.
         */
        private final int width;
        private final int height;
        /**
         * Percentages of the screen's width and height, turned into the menu's left and top
         * margins.
         */
        private final int positionXPercent;
        private final int positionYPercent;
        /**
         * Read only when the cafe button is pressed.
         */
        private final String cafeID;
        /**
         * Opened as is when the fan page button is pressed.
         */
        private final String fanPageURL;
        private final String fanPageID;
        /**
         * Each enabled flag decides whether the matching button is added to the menu.
         */
        private final boolean enabledNoticeView;
        private final boolean enabledCafeView;
        private final boolean enabledMoreGamesView;
        private final boolean enabledFanPageView;
        private final boolean enabledCustomerSupport;

        public QuickMenuOptions(QuickMenutype type, int width, int height, int positionXPercent, int positionYPercent,
                String cafeID, String fanPageURL, String fanPageID, boolean enabledNoticeView, boolean enabledCafeView,
                boolean enabledMoreGamesView, boolean enabledFanPageView, boolean enabledCustomerSupport) {
            this.type = type;
            this.width = width;
            this.height = height;
            this.positionXPercent = positionXPercent;
            this.positionYPercent = positionYPercent;
            this.cafeID = cafeID;
            this.fanPageURL = fanPageURL;
            this.fanPageID = fanPageID;
            this.enabledNoticeView = enabledNoticeView;
            this.enabledCafeView = enabledCafeView;
            this.enabledMoreGamesView = enabledMoreGamesView;
            this.enabledFanPageView = enabledFanPageView;
            this.enabledCustomerSupport = enabledCustomerSupport;
        }
    }

    /**
     * What a reward code gives, as the reward view shows it.
     */
    public static class RewardViewData {
        private final String rewardCode;
        private final String gameName;
        private final String rewardDescription;
        private final String itemImageUrl;

        public RewardViewData(String rewardCode, String gameName, String rewardDescription, String itemImageUrl) {
            this.rewardCode = rewardCode;
            this.gameName = gameName;
            this.rewardDescription = rewardDescription;
            this.itemImageUrl = itemImageUrl;
        }

        public String getRewardCode() {
            return rewardCode;
        }

        public String getGameName() {
            return gameName;
        }

        public String getRewardDescription() {
            return rewardDescription;
        }

        public String getItemImageUrl() {
            return itemImageUrl;
        }
    }

    /**
     * Hears a view open, close, fail or reward the player.
     */
    public static interface ShowViewListener extends UIView.UIViewListener {
    }

    public static interface RequestRewardViewDataListener {
        /**
         * Gets the converted result and the parsed rewards, which is an empty list when the
         * response holds none.
         */
        public void onReceived(Result result, List<RewardViewData> rewardViewDataList);
    }

    public static interface CloseGameListener {
        /**
         * Called when the player presses Exit; once a listener is given, the SDK no longer
         * finishes the activity itself.
         */
        public void onGameClosed();
    }
}
