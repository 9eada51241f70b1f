/*
 * Exposes a single permission name string constant through a nested permission class.
 */
package com.github.johnpersano.supertoasts;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.ixnorel.permission.C2D_MESSAGE";
  }
}
