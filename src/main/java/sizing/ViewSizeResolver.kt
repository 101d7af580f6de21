/*
 * Binds a View to a flag for subtracting its padding; equality and hash combine both fields, so
 * two resolvers for one view differ when the flag differs.
 */
package sizing

import android.view.View

class ViewSizeResolver(
    override val view: View,
    override val isSubtractPadding: Boolean,
) : ViewResolver {

    override fun equals(other: Any?): Boolean {
        return this === other ||
            (other is ViewSizeResolver &&
                view == other.view &&
                isSubtractPadding == other.isSubtractPadding)
    }

    override fun hashCode(): Int {
        var result = view.hashCode()
        result = 31 * result + isSubtractPadding.hashCode()
        return result
    }
}
