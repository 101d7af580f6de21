package sizing

/** A pixel dimension; as Dimension.Px, it must be positive. */
fun pxDimension(px: Int): Dimension = Dimension.Px(px)
