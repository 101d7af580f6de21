package app.cover

/** The outline of a cover, which picks its placeholder image. */
enum class CoverShape {
    Rectangle,
    Square,
}
