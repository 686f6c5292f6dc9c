/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.albevia.budiubutton;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.albevia.budiubutton.permission.JPUSH_MESSAGE";
  }
}
