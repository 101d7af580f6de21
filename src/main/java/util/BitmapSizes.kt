package util

import android.graphics.Bitmap

object BitmapSizes {

    /** The bytes the bitmap's pixels take in memory; the weight the memory cache counts. */
    @JvmStatic
    fun sizeOf(bitmap: Bitmap): Int = bitmap.allocationByteCount
}
