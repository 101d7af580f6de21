/*
 * Holds string resource IDs that share the 0x7F12 prefix; a = 2131886142 is 0x7F12003E. Values
 * climb from a through z and go on through A to F, so name order follows value order.
 */
package com.google.android.material;

public final class R$string {
   public static int A = 2131886403;
   public static int B = 2131886404;
   public static int C = 2131886405;
   public static int D = 2131886406;
   public static int E = 2131886426;
   public static int F = 2131886443;
   public static int a = 2131886142;
   public static int b = 2131886151;
   public static int c = 2131886152;
   public static int d = 2131886153;
   public static int e = 2131886154;
   public static int f = 2131886168;
   public static int g = 2131886179;
   public static int h = 2131886203;
   public static int i = 2131886246;
   public static int j = 2131886351;
   public static int k = 2131886352;
   public static int l = 2131886353;
   /**
    * m through r are six consecutive entries, 2131886362 to 2131886367.
    */
   public static int m = 2131886362;
   public static int n = 2131886363;
   public static int o = 2131886364;
   public static int p = 2131886365;
   public static int q = 2131886366;
   public static int r = 2131886367;
   public static int s = 2131886378;
   public static int t = 2131886379;
   public static int u = 2131886384;
   public static int v = 2131886385;
   public static int w = 2131886393;
   public static int x = 2131886400;
   public static int y = 2131886401;
   public static int z = 2131886402;
}
