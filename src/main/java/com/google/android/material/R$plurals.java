/*
 * Holds one plurals resource ID, 0x7F100000, entry zero of its type.
 */
package com.google.android.material;

public final class R$plurals {
   public static int a = 2131755008;
}
