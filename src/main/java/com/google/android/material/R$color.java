/*
 * Holds six color resource IDs; a = 2131099739 is 0x7F06005B, type 0x06, entry 0x5B.
 */
package com.google.android.material;

public final class R$color {
   public static int a = 2131099739;
   public static int b = 2131100570;
   public static int c = 2131100595;
   public static int d = 2131100622;
   public static int e = 2131100623;
   public static int f = 2131100626;
}
