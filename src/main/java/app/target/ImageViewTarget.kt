package app.target

import android.graphics.drawable.Drawable
import android.widget.ImageView
import coil.target.GenericViewTarget

/**
 * [ImageViewTarget] is a thin wrapper around [ImageTarget] that works with
 * [ImageView] instances.
 */
open class ImageViewTarget(override val view: ImageView) : GenericViewTarget<ImageView>() {
  override var drawable: Drawable?
    get() = view.drawable
    set(drawable) {
      view.setImageDrawable(drawable)
    }

  /**
   * Two targets are equal when they wrap the same view, which matches hashCode.
   */
  override fun equals(other: Any?): Boolean {
    return this === other || other is ImageViewTarget && this.view == other.view
  }

  override fun hashCode() = view.hashCode()
}
