package com.zalvovan.stoneage;

/**
 * Holds the same permission string as com.zalvovan.notice.Manifest.
 */
public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.zalvovan.stoneage.permission.C2D_MESSAGE";
    }
}
