package com.zalvovan.uiview.coupon;

import com.zalvovan.core.LogImpl;

/**
 * The coupon view's platform logs.
 */
public class CouponLog {
    public static final int COUPON = 1100;

    /**
     * Sent each time the coupon view opens.
     */
    public static void showCoupon() {
        LogImpl.getInstance().sendPlatformLog(COUPON, 1, null);
    }
}
