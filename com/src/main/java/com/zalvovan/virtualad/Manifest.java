/*
 * Holds the same C2D_MESSAGE permission name string, declared for this package.
 */
package com.zalvovan.virtualad;

public final class Manifest {
   public static final class permission {
      public static final String C2D_MESSAGE = "com.zalvovan.stoneage.permission.C2D_MESSAGE";
   }
}
