/*
 * Holds the string name of the app's custom permission.
 */
package com.belnenia.laijie;

public final class Manifest {
  public static final class permission {
    public static final String laijie = "getui.permission.GetuiService.com.belnenia.laijie";
  }
}
