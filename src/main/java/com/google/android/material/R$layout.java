/*
 * Holds twenty-two layout resource IDs in ascending order, all with the 0x7F0C prefix; a =
 * 2131492944 is 0x7F0C0050, entry 0x50.
 */
package com.google.android.material;

public final class R$layout {
   public static int a = 2131492944;
   public static int b = 2131492948;
   public static int c = 2131492949;
   public static int d = 2131492956;
   public static int e = 2131492957;
   public static int f = 2131492958;
   /**
    * g through v come after a jump of 219 entries from f.
    */
   public static int g = 2131493177;
   public static int h = 2131493178;
   public static int i = 2131493179;
   public static int j = 2131493181;
   public static int k = 2131493182;
   public static int l = 2131493183;
   public static int m = 2131493193;
   public static int n = 2131493194;
   public static int o = 2131493195;
   public static int p = 2131493197;
   public static int q = 2131493199;
   public static int r = 2131493202;
   public static int s = 2131493203;
   public static int t = 2131493206;
   public static int u = 2131493208;
   public static int v = 2131493209;
}
