/*
 * Each int[] field lists attribute resource IDs in strictly ascending order, and each int field is
 * a zero-based position into one such list. Android uses this pairing when a component reads its
 * XML attributes into a TypedArray and fetches each value by index. Framework attribute IDs start
 * at 0x01010000 (16842752) and sort ahead of the app's own 0x7F04 attribute IDs, which are the
 * numbers R$attr holds. Small index values repeat under many names because each index counts
 * within its own array. None of these fields is final, so every array and index is read at run
 * time.
 */
package com.google.android.material;

public final class R$styleable {
   /**
    * Within one digit suffix the index values mostly climb by one per letter, as in A0 = 13 up to
    * Y0 = 37. A run can still skip a number or a letter, so a position cannot be worked out from
    * the field name and must be read from its value.
    */
   public static int A = 19;
   public static int A0 = 13;
   public static int A1 = 0;
   public static int A3 = 2;
   public static int A4 = 5;
   public static int A5 = 9;
   public static int A6 = 61;
   public static int B = 20;
   public static int B0 = 14;
   public static int B1 = 1;
   public static int B2 = 1;
   public static int B3 = 3;
   public static int B4 = 6;
   public static int B5 = 10;
   public static int B6 = 62;
   public static int C = 21;
   public static int C0 = 15;
   public static int C1 = 2;
   public static int C2 = 2;
   public static int C3 = 4;
   public static int C4 = 7;
   public static int C5 = 11;
   /**
    * No index field in this class holds 63 or 64, so this run jumps from B6 = 62 to C6 = 65. In
    * array q5, those two positions hold 2130969861 and 2130969872, the values of R$attr.K and
    * R$attr.L.
    */
   public static int C6 = 65;
   public static int D = 22;
   public static int D0 = 16;
   public static int D2 = 3;
   public static int D4 = 8;
   public static int D5 = 12;
   public static int D6 = 66;
   public static int E = 23;
   public static int E0 = 17;
   public static int E2 = 4;
   public static int E3 = 0;
   public static int E4 = 9;
   public static int E5 = 13;
   public static int E6 = 67;
   public static int F = 24;
   public static int F0 = 18;
   public static int F2 = 5;
   public static int F3 = 1;
   public static int F5 = 14;
   public static int F6 = 68;
   public static int G = 25;
   public static int G0 = 19;
   public static int G2 = 7;
   public static int G3 = 2;
   public static int G4 = 0;
   public static int G5 = 15;
   public static int G6 = 69;
   public static int H = 26;
   public static int H0 = 20;
   public static int H2 = 8;
   public static int H5 = 16;
   public static int H6 = 70;
   public static int I = 27;
   public static int I0 = 21;
   public static int I2 = 9;
   public static int I5 = 17;
   public static int I6 = 71;
   public static int J0 = 22;
   public static int J1 = 0;
   public static int J2 = 10;
   public static int J3 = 0;
   public static int J4 = 0;
   public static int J5 = 18;
   public static int J6 = 72;
   public static int K0 = 23;
   public static int K1 = 1;
   public static int K3 = 1;
   public static int K4 = 1;
   public static int K5 = 19;
   public static int K6 = 73;
   public static int L0 = 24;
   public static int L1 = 2;
   public static int L2 = 0;
   public static int L3 = 2;
   public static int L4 = 2;
   public static int L5 = 20;
   /**
    * L6 = 74 is the largest index here. Of the arrays in this class, only q5, with 75 entries, is
    * long enough for it, and there it names the last entry.
    */
   public static int L6 = 74;
   public static int M0 = 25;
   public static int M1 = 3;
   public static int M2 = 1;
   public static int M3 = 3;
   public static int M5 = 21;
   public static int N = 0;
   public static int N0 = 26;
   public static int N1 = 4;
   public static int N2 = 2;
   public static int N3 = 4;
   public static int N4 = 0;
   public static int N5 = 22;
   public static int N6 = 0;
   public static int O = 1;
   public static int O0 = 27;
   public static int O1 = 5;
   public static int O2 = 3;
   public static int O4 = 1;
   public static int O5 = 23;
   public static int O6 = 1;
   public static int P = 2;
   public static int P0 = 28;
   public static int P1 = 6;
   public static int P2 = 4;
   public static int P4 = 2;
   public static int P5 = 24;
   public static int P6 = 2;
   public static int Q = 3;
   public static int Q0 = 29;
   public static int Q2 = 5;
   public static int Q4 = 3;
   public static int Q5 = 25;
   public static int R = 4;
   public static int R0 = 30;
   public static int R1 = 0;
   public static int R2 = 6;
   public static int R4 = 4;
   public static int R5 = 26;
   public static int R6 = 0;
   public static int S = 5;
   public static int S0 = 31;
   public static int S1 = 1;
   public static int S2 = 7;
   public static int S4 = 5;
   public static int S5 = 27;
   public static int S6 = 1;
   public static int T = 6;
   public static int T0 = 32;
   public static int T1 = 2;
   public static int T2 = 8;
   public static int T3 = 0;
   public static int T4 = 6;
   public static int T5 = 28;
   public static int T6 = 2;
   public static int U = 7;
   public static int U0 = 33;
   public static int U1 = 3;
   public static int U2 = 9;
   public static int U4 = 7;
   public static int U5 = 29;
   public static int U6 = 3;
   public static int V = 8;
   public static int V0 = 34;
   public static int V1 = 4;
   public static int V4 = 8;
   public static int V5 = 30;
   public static int V6 = 4;
   public static int W = 9;
   public static int W0 = 35;
   public static int W1 = 5;
   public static int W4 = 9;
   public static int W5 = 31;
   public static int W6 = 5;
   public static int X = 10;
   public static int X0 = 36;
   public static int X1 = 6;
   public static int X2 = 0;
   public static int X3 = 0;
   public static int X4 = 10;
   public static int X5 = 32;
   public static int X6 = 6;
   public static int Y = 11;
   public static int Y0 = 37;
   public static int Y1 = 7;
   public static int Y2 = 1;
   public static int Y4 = 11;
   public static int Y5 = 33;
   public static int Y6 = 7;
   public static int Z = 12;
   /**
    * Z0 jumps from Y0 = 37 to 39, leaving 38 without a field in this run; d6 is the only field
    * here with that value.
    */
   public static int Z0 = 39;
   public static int Z1 = 8;
   public static int Z2 = 2;
   public static int Z4 = 12;
   public static int Z5 = 34;
   public static int Z6 = 8;
   public static int a0 = 13;
   public static int a1 = 40;
   public static int a2 = 9;
   public static int a3 = 3;
   public static int a5 = 13;
   public static int a6 = 35;
   public static int b0 = 14;
   public static int b1 = 41;
   public static int b2 = 10;
   public static int b3 = 4;
   public static int b4 = 0;
   public static int b5 = 14;
   public static int b6 = 36;
   public static int c0 = 15;
   public static int c2 = 11;
   public static int c3 = 6;
   public static int c4 = 1;
   public static int c5 = 15;
   public static int c6 = 37;
   public static int d = 0;
   public static int d0 = 16;
   public static int d2 = 12;
   public static int d3 = 7;
   public static int d4 = 2;
   public static int d5 = 16;
   public static int d6 = 38;
   public static int e = 1;
   public static int e0 = 17;
   public static int e2 = 13;
   public static int e3 = 8;
   public static int e4 = 3;
   public static int e5 = 17;
   public static int e6 = 39;
   public static int f = 2;
   public static int f0 = 18;
   public static int f1 = 0;
   public static int f2 = 14;
   public static int f3 = 9;
   public static int f4 = 4;
   public static int f5 = 18;
   public static int f6 = 40;
   public static int g0 = 19;
   public static int g1 = 1;
   public static int g2 = 15;
   public static int g3 = 10;
   public static int g4 = 5;
   public static int g5 = 19;
   public static int g6 = 41;
   public static int h = 0;
   public static int h0 = 20;
   public static int h2 = 16;
   public static int h4 = 6;
   public static int h5 = 20;
   public static int h6 = 42;
   public static int i = 1;
   public static int i0 = 21;
   public static int i1 = 0;
   public static int i2 = 17;
   public static int i4 = 7;
   public static int i5 = 21;
   public static int i6 = 43;
   public static int j = 2;
   public static int j0 = 22;
   public static int j1 = 1;
   public static int j2 = 18;
   public static int j3 = 0;
   public static int j4 = 8;
   public static int j5 = 22;
   public static int j6 = 44;
   public static int k = 3;
   /**
    * k0 = 24 follows j0 = 22, skipping 23, and later q0 = 3 follows p0 = 1, skipping 2. Also, m0
    * and o0 both hold 0, so within one suffix group a restart at 0 does occur and name order is
    * not position order.
    */
   public static int k0 = 24;
   public static int k1 = 2;
   public static int k2 = 19;
   public static int k3 = 1;
   public static int k4 = 9;
   public static int k5 = 23;
   public static int k6 = 45;
   public static int l = 4;
   public static int l2 = 21;
   public static int l3 = 2;
   public static int l5 = 24;
   public static int l6 = 46;
   public static int m = 5;
   public static int m0 = 0;
   public static int m2 = 22;
   public static int m3 = 3;
   public static int m5 = 25;
   public static int m6 = 47;
   public static int n = 6;
   public static int n1 = 0;
   public static int n2 = 23;
   public static int n4 = 2;
   public static int n5 = 26;
   public static int n6 = 48;
   public static int o = 7;
   public static int o0 = 0;
   public static int o1 = 1;
   public static int o3 = 0;
   public static int o4 = 3;
   public static int o6 = 49;
   public static int p = 8;
   public static int p0 = 1;
   public static int p2 = 0;
   public static int p3 = 1;
   public static int p4 = 4;
   public static int p5 = 0;
   public static int p6 = 50;
   public static int q = 9;
   public static int q0 = 3;
   public static int q2 = 1;
   public static int q4 = 5;
   public static int q6 = 51;
   public static int r = 10;
   public static int r0 = 4;
   public static int r2 = 2;
   public static int r3 = 0;
   public static int r4 = 6;
   public static int r5 = 0;
   public static int r6 = 52;
   public static int s = 11;
   public static int s0 = 5;
   public static int s1 = 0;
   public static int s2 = 3;
   public static int s3 = 1;
   public static int s5 = 1;
   public static int s6 = 53;
   public static int t = 12;
   public static int t0 = 6;
   public static int t1 = 1;
   public static int t2 = 4;
   public static int t5 = 2;
   public static int t6 = 54;
   public static int u = 13;
   public static int u0 = 7;
   public static int u2 = 5;
   public static int u3 = 0;
   public static int u5 = 3;
   public static int u6 = 55;
   public static int v = 14;
   public static int v0 = 8;
   public static int v3 = 1;
   public static int v4 = 0;
   public static int v5 = 4;
   public static int v6 = 56;
   public static int w = 15;
   public static int w0 = 9;
   public static int w1 = 0;
   public static int w2 = 0;
   public static int w4 = 1;
   public static int w5 = 5;
   public static int w6 = 57;
   public static int x = 16;
   public static int x0 = 10;
   public static int x2 = 2;
   public static int x4 = 2;
   public static int x5 = 6;
   public static int x6 = 58;
   public static int y = 17;
   public static int y0 = 11;
   public static int y2 = 4;
   public static int y3 = 0;
   public static int y4 = 3;
   public static int y5 = 7;
   public static int y6 = 59;
   public static int z = 18;
   public static int z0 = 12;
   public static int z2 = 7;
   public static int z3 = 1;
   public static int z4 = 4;
   public static int z5 = 8;
   public static int z6 = 60;
   /**
    * Nine entries: three framework attributes at positions 0 to 2, then six app attributes at
    * positions 3 to 8. 2130969085 sits at position 3 here but at position 2 in K and position 1 in
    * q1, so an index that is right for one array reads a different attribute from another.
    */
   public static int[] a = new int[]{16842964, 16843919, 16844096, 2130969085, 2130969119, 2130969574, 2130969575, 2130969576, 2130969952};
   /**
    * b holds exactly R$attr.N, O, S and T at positions 0 to 3, so those attribute fields and this
    * array must change together.
    */
   public static int[] b = new int[]{2130969943, 2130969944, 2130969948, 2130969949};
   public static int[] c = new int[]{2130969570, 2130969571, 2130969572};
   /**
    * g has 28 entries, all app attributes, so indices used with it range from 0 to 27.
    */
   public static int[] g = new int[]{2130968653, 2130968665, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130969253, 2130969254, 2130969497, 2130969665, 2130969669, 2130969754, 2130969756, 2130970194, 2130970195};
   public static int[] J = new int[]{16843065, 2130969238, 2130969275, 2130969278, 2130969283, 2130969680, 2130969885, 2130969887, 2130970155, 2130970158, 2130970175, 2130970204, 2130970210, 2130970212, 2130970213, 2130970214};
   public static int[] K = new int[]{2130968626, 2130968673, 2130969085, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969242, 2130969675, 2130969746, 2130969768, 2130969770, 2130969771, 2130969835};
   /**
    * 2130969861 and 2130969872, the values of R$attr.K and L, sit here at positions 3 and 4. The
    * same pair appears as neighbours near the end of many arrays below, such as M, n0, u1, q3 and
    * q5, while O3 carries only the first of the two.
    */
   public static int[] L = new int[]{16843072, 2130968912, 2130969297, 2130969861, 2130969872};
   /**
    * M and m4 share their first five entries, so indices 0 to 4 name the same attributes in both;
    * from position 5 on, the two arrays differ.
    */
   public static int[] M = new int[]{16843039, 16843040, 16843840, 2130968673, 2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968706, 2130968707, 2130968708, 2130968709, 2130969226, 2130969603, 2130969604, 2130969605, 2130969768, 2130969770, 2130969771, 2130969775, 2130969861, 2130969872, 2130969884};
   public static int[] l0 = new int[]{2130968761, 2130968762, 2130968763, 2130968764, 2130968765, 2130968766, 2130968767, 2130968768, 2130968769, 2130968770, 2130968771};
   /**
    * n0 has 42 entries with seven framework IDs first, so its app attributes start at position 7.
    */
   public static int[] n0 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968781, 2130968782, 2130968786, 2130968787, 2130968790, 2130968791, 2130968792, 2130968794, 2130968795, 2130968796, 2130968797, 2130968798, 2130968799, 2130968800, 2130968805, 2130968806, 2130968807, 2130968809, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968829, 2130968830, 2130969105, 2130969239, 2130969257, 2130969262, 2130969838, 2130969861, 2130969872, 2130969890, 2130970075, 2130970090};
   public static int[] c1 = new int[]{2130968780, 2130968801, 2130968802, 2130968803, 2130969858, 2130969903, 2130969904};
   public static int[] d1 = new int[]{2130969274, 2130969277, 2130969279, 2130969281, 2130969282};
   public static int[] e1 = new int[]{2130968820, 2130968823};
   public static int[] h1 = new int[]{2130968821, 2130969637, 2130969859};
   /**
    * l1 has 33 entries, all app attributes; 2130969130 to 2130969140 fill positions 7 to 17 in one
    * unbroken run.
    */
   public static int[] l1 = new int[]{2130968836, 2130968837, 2130968838, 2130968839, 2130968840, 2130968841, 2130968952, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969152, 2130969221, 2130969668, 2130969845, 2130969847, 2130969953, 2130969965, 2130969967, 2130970125, 2130970127, 2130970128, 2130970135, 2130970136, 2130970139, 2130970142};
   public static int[] m1 = new int[]{2130969508, 2130969509};
   public static int[] p1 = new int[]{2130968673, 2130969768, 2130969775};
   public static int[] q1 = new int[]{2130968835, 2130969085, 2130969142, 2130969143, 2130969239, 2130969890, 2130969894};
   public static int[] r1 = new int[]{2130968697, 2130968698};
   public static int[] u1 = new int[]{16842766, 2130968673, 2130968674, 2130968716, 2130969085, 2130969105, 2130969160, 2130969161, 2130969239, 2130969255, 2130969667, 2130969811, 2130969838, 2130969861, 2130969872, 2130969890, 2130970190};
   /**
    * v1 is r1 with its second entry dropped, so index 0 means the same attribute in both, while 1
    * is valid only with r1.
    */
   public static int[] v1 = new int[]{2130968697};
   public static int[] x1 = new int[]{2130968673, 2130969601, 2130969603, 2130969604, 2130969605};
   public static int[] y1 = new int[]{2130969250, 2130969579};
   public static int[] z1 = new int[]{16843017, 16843264, 2130969223};
   /**
    * D1 opens with the last four entries of x1, shifted down by one: 2130969601 is position 1 in
    * x1 but position 0 in D1.
    */
   public static int[] D1 = new int[]{2130969601, 2130969603, 2130969604, 2130969605, 2130969768, 2130969770, 2130969771, 2130969773, 2130969775};
   public static int[] E1 = new int[]{2130969273, 2130969280, 2130970171, 2130970173, 2130970174};
   public static int[] F1 = new int[]{2130968919, 2130968920, 2130968935, 2130969278, 2130969282};
   public static int[] G1 = new int[]{2130968666, 2130968667, 2130968668, 2130968669, 2130968673};
   public static int[] H1 = new int[]{2130969606, 2130969607, 2130969608, 2130969609, 2130969610, 2130969611};
   /**
    * Two framework IDs sit at positions 0 and 1, followed by five app attributes, the last four of
    * which are consecutive (2130969898 to 2130969901).
    */
   public static int[] I1 = new int[]{16843296, 16843916, 2130969077, 2130969898, 2130969899, 2130969900, 2130969901};
   public static int[] Q1 = new int[]{16842964, 16843014, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968673, 2130968674, 2130968962, 2130969085, 2130969256, 2130969258, 2130969260, 2130969261, 2130969263, 2130969264, 2130969764, 2130969838, 2130969861, 2130969872, 2130969956, 2130969957, 2130970141};
   public static int[] o2 = new int[]{16842766, 16843027, 2130968748, 2130969285, 2130969861, 2130969872};
   public static int[] v2 = new int[]{16842766, 16843027, 2130968779, 2130969285, 2130969858, 2130969861, 2130969872, 2130969904};
   /**
    * R$attr.J, 2130969752, is position 6 here.
    */
   public static int[] A2 = new int[]{16843277, 2130968673, 2130969032, 2130969033, 2130969034, 2130969035, 2130969752, 2130969822, 2130970226, 2130970227, 2130970228};
   public static int[] K2 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969294, 2130969308, 2130969309, 2130969316, 2130969317, 2130969322};
   /**
    * R$attr.P, 2130969945, is position 10 of these 13 entries.
    */
   public static int[] V2 = new int[]{16843237, 2130968756, 2130968781, 2130968783, 2130968784, 2130968785, 2130968786, 2130969838, 2130969861, 2130969872, 2130969945, 2130969956, 2130969957};
   public static int[] W2 = new int[]{16843015, 2130968741, 2130968743, 2130968745, 2130968746, 2130968751, 2130968772, 2130968788, 2130969107, 2130969114, 2130970192};
   /**
    * h3 is exactly R$attr.Q and R$attr.R, in that order.
    */
   public static int[] h3 = new int[]{2130969946, 2130969947};
   public static int[] i3 = new int[]{2130969050, 2130969052, 2130969053, 2130969055, 2130969499};
   /**
    * n3 takes W2's entries at positions 5 and 10 as its own positions 0 and 1, and H4 keeps only
    * 2130970192. The same attribute therefore needs a different index value in each array.
    */
   public static int[] n3 = new int[]{2130968751, 2130970192};
   /**
    * q3 consists of just R$attr.K and L.
    */
   public static int[] q3 = new int[]{2130969861, 2130969872};
   public static int[] t3 = new int[]{2130969029, 2130969955};
   public static int[] w3 = new int[]{2130970100, 2130970101, 2130970102, 2130970103, 2130970160, 2130970161, 2130970162};
   public static int[] x3 = new int[]{16843958, 16844144, 16844159, 2130969219, 2130969578};
   /**
    * D3 shares two IDs with x3: 16844159 and 2130969578 are at positions 1 and 2 here but at
    * positions 2 and 4 in x3.
    */
   public static int[] D3 = new int[]{16842804, 16844159, 2130969578};
   public static int[] H3 = new int[]{2130968673, 2130968822, 2130969325};
   public static int[] I3 = new int[]{2130969598, 2130969600, 2130969746, 2130969966, 2130970126};
   public static int[] O3 = new int[]{16843093, 16843097, 16843173, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969127, 2130969141, 2130969602, 2130969861};
   public static int[] P3 = new int[]{2130968616, 2130968673, 2130969085, 2130969251, 2130969252, 2130969259, 2130969292, 2130969293, 2130969295, 2130969298, 2130969300, 2130969301, 2130969305, 2130969306, 2130969307, 2130969319, 2130969320, 2130969321, 2130969322, 2130969492, 2130969493, 2130969496, 2130969672, 2130969674};
   public static int[] Q3 = new int[]{2130968834, 2130968944, 2130969119, 2130969126, 2130969128, 2130969129, 2130969231, 2130969232, 2130969303, 2130969315, 2130969676, 2130969768, 2130969773, 2130969775, 2130969848, 2130969861, 2130969872, 2130969963};
   /**
    * R3 has 38 entries with four framework IDs first; the run 2130969307 to 2130969314 fills
    * positions 17 to 24.
    */
   public static int[] R3 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968719, 2130969052, 2130969053, 2130969075, 2130969085, 2130969102, 2130969231, 2130969293, 2130969296, 2130969299, 2130969300, 2130969301, 2130969302, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969318, 2130969320, 2130969322, 2130969323, 2130969674, 2130969861, 2130969872, 2130969941, 2130969959, 2130969960, 2130969961, 2130969962, 2130970150};
   public static int[] S3 = new int[]{2130969637};
   public static int[] U3 = new int[]{2130969681, 2130970193};
   public static int[] V3 = new int[]{2130969286};
   public static int[] W3 = new int[]{2130968705};
   public static int[] Y3 = new int[]{16842804, 16843039, 16843087, 16843088, 2130968673, 2130969037, 2130969039, 2130969085, 2130969222, 2130969240, 2130969574, 2130969575, 2130969746, 2130969956, 2130969957, 2130970072, 2130970124};
   public static int[] Z3 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968640, 2130968641, 2130968656, 2130968663, 2130968673, 2130968824, 2130968911, 2130969038, 2130969227, 2130969231, 2130969240, 2130969265, 2130969501, 2130969818, 2130969819, 2130969849, 2130969850, 2130969851, 2130969964, 2130969974, 2130970191, 2130970202};
   /**
    * a4 has ten entries and skips 2130968962 and 2130968963 in its run, so R$attr.j, 2130968964,
    * lands at position 5.
    */
   public static int[] a4 = new int[]{2130968957, 2130968958, 2130968959, 2130968960, 2130968961, 2130968964, 2130968965, 2130968966, 2130968967, 2130968968};
   public static int[] l4 = new int[]{2130968945, 2130968946, 2130968947, 2130968948, 2130968949, 2130968950, 2130968951, 2130969861, 2130969872, 2130969956, 2130969957};
   public static int[] m4 = new int[]{16843039, 16843040, 16843840, 2130968673, 2130968699, 2130968956, 2130969861, 2130969872};
   /**
    * 41 entries with six framework IDs first; R$attr.w, 2130969682, is at position 11.
    */
   public static int[] s4 = new int[]{16842766, 16842788, 16842948, 16843078, 16843486, 16843487, 2130968773, 2130969229, 2130969230, 2130969491, 2130969494, 2130969682, 2130970097, 2130970098, 2130970099, 2130970104, 2130970105, 2130970106, 2130970110, 2130970111, 2130970112, 2130970113, 2130970114, 2130970118, 2130970119, 2130970120, 2130970121, 2130970155, 2130970156, 2130970157, 2130970159, 2130970163, 2130970164, 2130970165, 2130970166, 2130970167, 2130970168, 2130970169, 2130970170, 2130970172, 2130970174};
   /**
    * R$attr.M, 2130969908, is the middle entry, position 1.
    */
   public static int[] t4 = new int[]{2130969907, 2130969908, 2130969909};
   public static int[] u4 = new int[]{16843039, 2130968614, 2130968644, 2130968670, 2130968673, 2130968674, 2130969085, 2130969663, 2130969861, 2130969872};
   /**
    * F4 holds only R$attr.b0, so 0 is its only valid index.
    */
   public static int[] F4 = new int[]{2130970215};
   public static int[] H4 = new int[]{2130970192};
   /**
    * I4 is the only array in this class made wholly of framework attribute IDs.
    */
   public static int[] I4 = new int[]{16842754, 16842994, 16843087};
   /**
    * 27 entries form one near-continuous run that skips 2130970001 and 2130970004. Each gap pushes
    * later entries one further below their offset from the first entry: 2130970002 is 23 above the
    * first but sits at position 22, and 2130970005 is 26 above it but sits at position 23.
    */
   public static int[] M4 = new int[]{2130969979, 2130969980, 2130969981, 2130969982, 2130969983, 2130969984, 2130969985, 2130969986, 2130969987, 2130969988, 2130969989, 2130969990, 2130969991, 2130969992, 2130969993, 2130969994, 2130969995, 2130969996, 2130969997, 2130969998, 2130969999, 2130970000, 2130970002, 2130970003, 2130970005, 2130970006, 2130970007};
   public static int[] o5 = new int[]{2130970080};
   /**
    * 75 entries, the longest array here: seven framework IDs, then 68 app attributes grouped in
    * runs of consecutive IDs.
    */
   public static int[] q5 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968724, 2130968725, 2130968726, 2130968727, 2130968728, 2130968729, 2130968730, 2130968731, 2130968732, 2130968733, 2130968734, 2130968969, 2130968970, 2130968971, 2130968972, 2130968973, 2130968974, 2130969016, 2130969017, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969115, 2130969116, 2130969125, 2130969234, 2130969235, 2130969236, 2130969237, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969779, 2130969780, 2130969781, 2130969782, 2130969783, 2130969793, 2130969794, 2130969795, 2130969807, 2130969808, 2130969809, 2130969861, 2130969872, 2130969934, 2130969935, 2130969936, 2130969937, 2130969938, 2130969939, 2130969940, 2130969971, 2130969972, 2130969973};
   public static int[] M6 = new int[]{16842804, 2130969103, 2130969104};
   /**
    * Q6 ends with its only two app attributes at positions 7 and 8, after seven framework IDs.
    */
   public static int[] Q6 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968673, 2130969889};
}
