package net.zalvovan;

import java.util.List;

/**
 * The SDK's views that the game opens: notice, promotion, coupon, customer support, game review,
 * exit, rewards, free charge, quick menu, cafe and terms of service.
 */
public class UiView {
    private static final String TAG = UiView.class.getName();

    /**
     * The page that the customer support view opens on.
     */
    public static enum CustomerSupportPage {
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
        TOP_TO_BOTTOM,
        RIGHT_TO_LEFT,
        BOTTOM_TO_TOP,
        LEFT_TO_RIGHT
    }

    public static void showNoticeView(int location, ShowViewListener listener) {
    }

    public static void showPromotionView(int location, ShowViewListener listener) {
    }

    public static void showCouponView(ShowViewListener listener) {
    }

    public static void showCustomerSupportView(CustomerSupportPage page, ShowViewListener listener) {
    }

    public static void showGameReviewView(ShowViewListener listener) {
    }

    /**
     * Shows the exit view; the listener hears when the player closes the game there.
     */
    public static void showExitView(String gameLinkUrl, CloseGameListener listener) {
    }

    public static void showExitView(String gameLinkUrl) {
        showExitView(gameLinkUrl, null);
    }

    /**
     * Asks for what the rewards of the given codes are.
     */
    public static void reqeustRewardViewData(List<String> rewardCodeList, RequestRewardViewDataListener listener) {
    }

    public static void showRewardView(List<String> rewardCodeList, ShowViewListener listener) {
    }

    public static void showFreeChargeView(ShowViewListener listener) {
    }

    public static void showQuickMenuView(QuickMenuOptions quickMenuOptions, ShowViewListener listener) {
    }

    public static void hideQuickMenuView() {
    }

    public static void showCafeView(String cafeID, ShowViewListener listener) {
    }

    public static void showTermsOfServiceView(ShowViewListener listener) {
    }

    /**
     * The look of the quick menu and the items it offers.
     */
    public static class QuickMenuOptions {
        private final QuickMenutype type;
        private final int width;
        private final int height;
        private final int positionXPercent;
        private final int positionYPercent;
        private final String cafeID;
        private final String fanPageURL;
        private final String fanPageID;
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
    public static interface ShowViewListener {
        public void onOpened();

        public void onClosed();

        public void onFailed();

        public void onRewarded();
    }

    public static interface RequestRewardViewDataListener {
        public void onReceived(Result result, List<RewardViewData> rewardViewDataList);
    }

    public static interface CloseGameListener {
        public void onGameClosed();
    }
}
