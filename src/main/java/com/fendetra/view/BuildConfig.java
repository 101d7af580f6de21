/**
 * Build constants of the app (what the Android Gradle plugin generates; this is a debug build).
 */
package com.fendetra.view;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
