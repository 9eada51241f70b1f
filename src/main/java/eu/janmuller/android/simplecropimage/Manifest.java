/*
 * Provides the shared permission name string as a constant in a nested class.
 */
package eu.janmuller.android.simplecropimage;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.ixnorel.permission.C2D_MESSAGE";
  }
}
