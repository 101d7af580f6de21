/*
 * Stands in for the BuildConfig class the Android Gradle plugin generates for this app (release build);
 * the Maven build does not generate one.
 */
package com.fendetra.view;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fendetra.view";
}
