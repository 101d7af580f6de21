/*
 * Maps short field names to attribute resource IDs, and the attribute arrays in R$styleable repeat
 * the same numbers by value, so the two classes must stay in step. Each value packs a package
 * byte, a type byte and a 16-bit entry: a = 2130968681 is 0x7F040069, which is entry 0x69 of type
 * 0x04. The fields are not final, so each read happens at run time instead of being folded in as a
 * compile-time constant.
 */
package com.google.android.material;

public final class R$attr {
   public static int A = 2130969702;
   public static int B = 2130969704;
   public static int C = 2130969705;
   public static int D = 2130969706;
   public static int E = 2130969710;
   public static int F = 2130969711;
   public static int G = 2130969712;
   public static int H = 2130969714;
   public static int I = 2130969734;
   public static int J = 2130969752;
   /**
    * K and L together make up R$styleable.q3, and they also appear side by side in many other
    * attribute arrays there.
    */
   public static int K = 2130969861;
   public static int L = 2130969872;
   public static int M = 2130969908;
   /**
    * N, O, S and T are, in that order, the four entries of R$styleable.b.
    */
   public static int N = 2130969943;
   public static int O = 2130969944;
   public static int P = 2130969945;
   public static int Q = 2130969946;
   public static int R = 2130969947;
   public static int S = 2130969948;
   public static int T = 2130969949;
   public static int U = 2130969950;
   public static int V = 2130970004;
   public static int W = 2130970023;
   public static int X = 2130970050;
   public static int Y = 2130970065;
   public static int Z = 2130970084;
   public static int a = 2130968681;
   public static int a0 = 2130970148;
   public static int b = 2130968723;
   public static int b0 = 2130970215;
   public static int c = 2130968808;
   public static int d = 2130968859;
   public static int e = 2130968874;
   public static int f = 2130968876;
   public static int g = 2130968890;
   public static int h = 2130968896;
   public static int i = 2130968898;
   public static int j = 2130968964;
   public static int k = 2130969086;
   public static int l = 2130969087;
   public static int m = 2130969088;
   public static int n = 2130969290;
   public static int o = 2130969291;
   public static int p = 2130969615;
   public static int q = 2130969616;
   public static int r = 2130969630;
   public static int s = 2130969638;
   public static int t = 2130969641;
   public static int u = 2130969651;
   public static int v = 2130969658;
   public static int w = 2130969682;
   public static int x = 2130969696;
   public static int y = 2130969699;
   public static int z = 2130969700;
}
