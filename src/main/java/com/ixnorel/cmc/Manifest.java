/*
 * Declares the same permission name constant as the other Manifest classes, under this package.
 */
package com.ixnorel.cmc;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.ixnorel.permission.C2D_MESSAGE";
  }
}
