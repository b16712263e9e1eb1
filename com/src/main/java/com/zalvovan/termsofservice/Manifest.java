/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.zalvovan.termsofservice;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.zalvovan.stoneage.permission.C2D_MESSAGE";
    }
}
