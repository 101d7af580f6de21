package app.drama.ui

/** The splash page's ad host view, kept across recompositions so the finish paths can dismiss it. */
internal class HostHolder {
    var host: OverlayFrameLayout? = null
}
