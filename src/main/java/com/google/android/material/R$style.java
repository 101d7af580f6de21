/*
 * Holds style resource IDs under the 0x7F13 prefix; a = 2131951958 is 0x7F130156. Values climb
 * from a through z and mostly through A to Q. However, B (2131952794) is lower than A
 * (2131952798), and z (2131952792) sits just below B, so the uppercase run does not keep strict
 * name order.
 */
package com.google.android.material;

public final class R$style {
   public static int A = 2131952798;
   public static int B = 2131952794;
   public static int C = 2131952799;
   public static int D = 2131952804;
   public static int E = 2131952805;
   public static int F = 2131952806;
   public static int G = 2131952808;
   public static int H = 2131952811;
   public static int I = 2131952812;
   public static int J = 2131952813;
   public static int K = 2131952837;
   public static int L = 2131952848;
   public static int M = 2131952849;
   public static int N = 2131952850;
   public static int O = 2131952872;
   public static int P = 2131952880;
   public static int Q = 2131952884;
   public static int a = 2131951958;
   public static int b = 2131952039;
   public static int c = 2131952155;
   public static int d = 2131952222;
   /**
    * e through l fall within a span of ten entries, 2131952548 to 2131952558.
    */
   public static int e = 2131952548;
   public static int f = 2131952550;
   public static int g = 2131952551;
   public static int h = 2131952552;
   public static int i = 2131952553;
   public static int j = 2131952556;
   public static int k = 2131952557;
   public static int l = 2131952558;
   public static int m = 2131952575;
   public static int n = 2131952623;
   public static int o = 2131952626;
   public static int p = 2131952659;
   public static int q = 2131952670;
   public static int r = 2131952672;
   public static int s = 2131952700;
   public static int t = 2131952720;
   public static int u = 2131952722;
   public static int v = 2131952725;
   public static int w = 2131952771;
   public static int x = 2131952772;
   public static int y = 2131952780;
   public static int z = 2131952792;
}
