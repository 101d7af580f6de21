package app.home

import java.util.Locale

/**
 * Module layouts of the mixed channel. A module's layoutStyle names its cell type (names or the
 * numeric codes below); its dataSourceType picks the variant ("manual" modules are curated,
 * "rule" modules are filled by the server).
 */
object CellLayoutHelper {

    enum class CellKind {
        Skip,
        RecommendBanner,
        RecommendHorizontal,
        RecommendTripleImages,
        GridFourColumn,
        GridThreeColumn,
        GridTwoColumnWide,
    }

    /** "1" banner, "2" three-column grid, "3" four-column grid, "4" two-column grid, "5" horizontal card, "6" triple images, "7" single banner card, "0" hidden. */
    fun normalizeType(layout: String?): String {
        val raw = layout?.trim()?.lowercase(Locale.ROOT).orEmpty()
        return when (raw) {
            "0", "hide", "hidden" -> "hidden"
            "1", "banner", "carousel" -> "banner"
            "2", "grid3", "grid_3", "three" -> "grid_3"
            "3", "grid4", "grid_4", "four" -> "grid_4"
            "4", "grid2", "grid_2", "two" -> "grid_2"
            "5", "horizontal" -> "horizontal"
            "6", "triple", "triple_images" -> "triple"
            "7", "single", "recommend" -> "single"
            else -> raw
        }
    }

    fun isHidden(cellType: String): Boolean = cellType == "hidden"

    fun resolveStyle(cellType: String, sourceType: String?): String =
        when (sourceType?.trim()?.lowercase(Locale.ROOT)) {
            "rule", "auto" -> "rule"
            else -> "manual"
        }

    fun kindOf(cellType: String, variant: String): CellKind = when (cellType) {
        "banner", "single" -> CellKind.RecommendBanner
        "horizontal" -> CellKind.RecommendHorizontal
        "triple" -> CellKind.RecommendTripleImages
        "grid_4" -> CellKind.GridFourColumn
        "grid_3" -> CellKind.GridThreeColumn
        "grid_2" -> CellKind.GridTwoColumnWide
        else -> CellKind.Skip
    }

    /** Cells a module shows: two rows of a grid, or one card. */
    fun limitOf(cellType: String, variant: String): Int = when (cellType) {
        "grid_4" -> 8
        "grid_3" -> 6
        "grid_2" -> 4
        "banner" -> 5
        else -> 1
    }

    /** A banner carries its title on the picture, so it has no header row and no "view all". */
    fun isHideLabel(cellType: String, variant: String): Boolean = cellType == "banner"
}
