/*
 * Holds dimension resource IDs under one- or two-character names, all sharing the prefix 0x7F07,
 * so only the low 16 bits (the entry index) differ: a = 2131165298 is 0x7F070072, entry 0x72.
 * Values climb from a through z, continue upward through A to Z, and then go on through a0 to y0.
 * Name order and value order therefore agree, even though the listing interleaves the names ending
 * in 0 with the single letters.
 */
package com.google.android.material;

public final class R$dimen {
   public static int A = 2131165898;
   public static int B = 2131166080;
   public static int C = 2131166087;
   public static int D = 2131166127;
   public static int E = 2131166128;
   public static int F = 2131166134;
   public static int G = 2131166224;
   public static int H = 2131166225;
   /**
    * M through U are nine consecutive entries, 2131166241 to 2131166249.
    */
   public static int I = 2131166226;
   public static int J = 2131166232;
   public static int K = 2131166235;
   public static int L = 2131166240;
   public static int M = 2131166241;
   public static int N = 2131166242;
   public static int O = 2131166243;
   public static int P = 2131166244;
   public static int Q = 2131166245;
   public static int R = 2131166246;
   public static int S = 2131166247;
   public static int T = 2131166248;
   public static int U = 2131166249;
   public static int V = 2131166254;
   public static int W = 2131166255;
   public static int X = 2131166261;
   public static int Y = 2131166262;
   public static int Z = 2131166264;
   public static int a = 2131165298;
   public static int a0 = 2131166270;
   public static int b = 2131165299;
   public static int b0 = 2131166302;
   public static int c = 2131165300;
   public static int c0 = 2131166303;
   public static int d = 2131165310;
   public static int d0 = 2131166305;
   public static int e = 2131165315;
   public static int e0 = 2131166309;
   public static int f = 2131165319;
   public static int f0 = 2131166310;
   public static int g = 2131165320;
   public static int g0 = 2131166311;
   public static int h = 2131165325;
   public static int h0 = 2131166323;
   public static int i = 2131165340;
   public static int i0 = 2131166324;
   public static int j = 2131165341;
   public static int j0 = 2131166325;
   public static int k = 2131165344;
   public static int k0 = 2131166326;
   public static int l = 2131165346;
   public static int l0 = 2131166327;
   public static int m = 2131165347;
   public static int m0 = 2131166348;
   /**
    * Between m and n the value jumps by 274, so the entries in that gap have no field in this
    * class.
    */
   public static int n = 2131165621;
   public static int n0 = 2131166350;
   public static int o = 2131165622;
   public static int o0 = 2131166379;
   public static int p = 2131165625;
   public static int p0 = 2131166381;
   public static int q = 2131165626;
   public static int q0 = 2131166392;
   public static int r = 2131165627;
   public static int r0 = 2131166413;
   public static int s = 2131165630;
   public static int s0 = 2131166426;
   public static int t = 2131165634;
   public static int t0 = 2131166432;
   public static int u = 2131165636;
   public static int u0 = 2131166439;
   public static int v = 2131165652;
   public static int v0 = 2131166440;
   public static int w = 2131165687;
   public static int w0 = 2131166441;
   public static int x = 2131165689;
   public static int x0 = 2131166442;
   public static int y = 2131165691;
   public static int y0 = 2131166447;
   public static int z = 2131165692;
}
