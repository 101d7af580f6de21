/*
 * Holds four animator resource IDs, consecutive entries 0x7F020025 through 0x7F020028.
 */
package com.google.android.material;

public final class R$animator {
   public static int a = 2130837541;
   public static int b = 2130837542;
   public static int c = 2130837543;
   public static int d = 2130837544;
}
