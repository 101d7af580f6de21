package sizing

import android.view.View

/** Works out the size an image is to be loaded at. */
interface SizeResolver {
    suspend fun size(): Size
}

/** A resolver whose size comes from a view, less its padding when isSubtractPadding is set. */
interface ViewResolver {
    val view: View
    val isSubtractPadding: Boolean
}
