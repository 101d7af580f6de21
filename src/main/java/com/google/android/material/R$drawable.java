/*
 * Holds twelve drawable resource IDs in ascending order, all with the 0x7F08 prefix; a =
 * 2131231027 is 0x7F080133, entry 0x133.
 */
package com.google.android.material;

public final class R$drawable {
   public static int a = 2131231027;
   public static int b = 2131231037;
   public static int c = 2131231061;
   public static int d = 2131231336;
   public static int e = 2131231338;
   public static int f = 2131231346;
   public static int g = 2131231347;
   public static int h = 2131231348;
   public static int i = 2131231357;
   public static int j = 2131231360;
   public static int k = 2131231366;
   public static int l = 2131231382;
}
