/*
 * Holds view ID resource values under one- or two-character names, all with the 0x7F09 prefix; a =
 * 2131296577 is 0x7F090141, entry 0x141. Values rise from a through z, then from A through Z, then
 * to a0 and b0, so name order matches value order.
 */
package com.google.android.material;

public final class R$id {
   public static int A = 2131297578;
   public static int B = 2131297580;
   public static int C = 2131297581;
   public static int D = 2131297585;
   public static int E = 2131297587;
   public static int F = 2131297591;
   /**
    * G through N are eight consecutive IDs, 2131297619 to 2131297626.
    */
   public static int G = 2131297619;
   public static int H = 2131297620;
   public static int I = 2131297621;
   public static int J = 2131297622;
   public static int K = 2131297623;
   public static int L = 2131297624;
   public static int M = 2131297625;
   public static int N = 2131297626;
   public static int O = 2131297717;
   public static int P = 2131297750;
   public static int Q = 2131297839;
   public static int R = 2131297840;
   public static int S = 2131297901;
   public static int T = 2131297902;
   public static int U = 2131297904;
   public static int V = 2131297905;
   public static int W = 2131297906;
   public static int X = 2131297907;
   public static int Y = 2131297908;
   public static int Z = 2131297909;
   public static int a = 2131296577;
   public static int a0 = 2131297975;
   public static int b = 2131296587;
   public static int b0 = 2131297993;
   public static int c = 2131296589;
   public static int d = 2131296625;
   public static int e = 2131296656;
   public static int f = 2131296657;
   public static int g = 2131296742;
   /**
    * From h to i the value jumps by 762, the widest gap between neighbouring fields here.
    */
   public static int h = 2131296777;
   public static int i = 2131297539;
   public static int j = 2131297540;
   public static int k = 2131297541;
   public static int l = 2131297544;
   public static int m = 2131297546;
   public static int n = 2131297547;
   public static int o = 2131297549;
   public static int p = 2131297556;
   public static int q = 2131297564;
   public static int r = 2131297566;
   public static int s = 2131297567;
   public static int t = 2131297568;
   public static int u = 2131297569;
   public static int v = 2131297571;
   public static int w = 2131297572;
   public static int x = 2131297573;
   public static int y = 2131297574;
   public static int z = 2131297575;
}
