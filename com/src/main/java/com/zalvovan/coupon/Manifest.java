/*
 * Holds the custom push-message permission name as a constant for this package.
 */
package com.zalvovan.coupon;

public final class Manifest {
    public static final class permission {
        /**
         * for push com.zalvovan.stoneage
         */
        public static final String C2D_MESSAGE = "com.zalvovan.stoneage.permission.C2D_MESSAGE";
    }
}
