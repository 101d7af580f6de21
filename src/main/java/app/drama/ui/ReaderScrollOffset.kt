package app.drama.ui

/**
 * Scroll offset (px) that brings the item at [targetIndex] to the top: the block above the list
 * ([anchorHeight]) plus every item before it ([baseHeight] each, [pagerGap] apart), less the
 * [overlayHeight] drawn over the top. The callers clamp it to the scroll range.
 */
internal fun computeItemHeight(
    targetIndex: Int,
    anchorHeight: Float,
    baseHeight: Float,
    overlayHeight: Float,
    pagerGap: Float,
): Int = (anchorHeight + targetIndex * (baseHeight + pagerGap) - overlayHeight).toInt()
