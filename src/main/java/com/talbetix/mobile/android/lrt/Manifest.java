/*
 * Exposes one permission name as a string constant nested in a permission class.
 */
package com.talbetix.mobile.android.lrt;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.talbetix.mobile.android.lrt.permission.C2D_MESSAGE";
  }
}
