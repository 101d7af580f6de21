/*
 * Holds three integer resource IDs under the 0x7F0A type prefix.
 */
package com.google.android.material;

public final class R$integer {
   public static int a = 2131361794;
   public static int b = 2131361835;
   public static int c = 2131361848;
}
