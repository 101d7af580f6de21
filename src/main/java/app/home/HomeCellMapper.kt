/*
 * Turns server home-tab module items into HomeModule values for the home grid. mapItems sends each
 * module through mapItem, which asks CellLayoutHelper for a layout kind and an item limit, then
 * hands the items to one builder per kind. A module is dropped when it has no code, when its
 * layout is hidden or Skip, or when its builder finds no usable item. Card clicks go through
 * dispatchJump, and the "view all" action goes through toSingleTarget; both pass AppJumpRequest
 * values to the caller's onAppJump callback. Labels, headers and jump codes come from fallback
 * chains that trim each value and treat blank as absent.
 */
package app.home

import app.grid.HomeModule
import app.grid.MixedGridCell
import app.navigation.AppJumpRequest
import app.navigation.JumpKind
import app.navigation.RouteKind
import java.util.Locale

/**
 * Returns null when displayName or titleText is missing, so callers using mapNotNull or
 * firstNotNullOfOrNull skip the item. The description prefers inlineCategoriesText and uses
 * descriptionText only when that is blank.
 */
fun AppHomeTabBarBookItem.toCell(): MixedGridCell? {
    val name = displayName ?: return null
    val id = titleText ?: return null
    val (type, target) = resolvedTypeAndTarget
    val description = inlineCategoriesText
    return MixedGridCell(
        name,
        id,
        description.ifBlank { descriptionText },
        displayCoverUrl,
        type,
        target,
        subjectKey,
        productType,
    )
}

/**
 * Builds the home module for one item. The layout decides the module kind; the "view all"
 * action is only wired up when the item has a jump target.
 */
private fun AppHomeTabBarModuleItem.mapItem(onAppJump: (AppJumpRequest) -> Unit): HomeModule? {
    // The first non-blank of moduleId, moduleType and id becomes the module id and the fallback
    // jump code; a module with none of them yields no module.
    val moduleId = resolveModuleCode() ?: return null
    val cellType = CellLayoutHelper.normalizeType(layoutStyle)
    if (CellLayoutHelper.isHidden(cellType)) {
        return null
    }

    // The variant depends on the layout type and the data source, and both the kind and the item
    // limit are chosen from the pair.
    val variant = CellLayoutHelper.resolveStyle(cellType, dataSourceType)
    val kind = CellLayoutHelper.kindOf(cellType, variant)
    val maxVisible = CellLayoutHelper.limitOf(cellType, variant)

    // Only the grid kinds use rawItems. Items that fail toCell are dropped before the limit is
    // applied, so with five items, the second unmappable, and a limit of 3, the grid gets items 1,
    // 3 and 4. The recommend builders get the raw first maxVisible items instead.
    val rawItems = items.orEmpty().mapNotNull { it.toCell() }.take(maxVisible)
    var subtitle = resolveDisplayLabel(cellType, variant)
    val (expandLabel, expandable) = resolveExpandState(cellType, variant)
    // The view-all request is built at click time. A non-expandable module gets a handler that
    // does nothing.
    val openAll: () -> Unit = if (expandable) {
        { toSingleTarget(moduleId)?.let { onAppJump(it) } }
    } else {
        {}
    }

    return when (kind) {
        CellLayoutHelper.CellKind.Skip -> null

        CellLayoutHelper.CellKind.RecommendBanner -> {
            // Only the "banner" type uses createBannerRecommend. Other types that map to
            // RecommendBanner use createRecommendList, whose label comes from titleFromApi.
            if (cellType == "banner") {
                val bannerItems = items.orEmpty().take(maxVisible)
                // subtitle is blank when isHideLabel hid it or when no label source is set.
                // Because resolveLabel is called again here, a banner still shows its label even
                // when the layout hides labels.
                if (subtitle.isBlank()) {
                    val label = resolveLabel()
                    subtitle = label.ifBlank { "" }
                }
                createBannerRecommend(
                    items = bannerItems,
                    id = moduleId,
                    label = subtitle,
                    header = resolveHeader(),
                    onViewAll = openAll,
                    onJump = onAppJump,
                )
            } else createRecommendList(
                items = items.orEmpty().take(maxVisible),
                id = moduleId,
                label = titleFromApi(),
                onViewAll = openAll,
                onJump = onAppJump,
            )
        }

        CellLayoutHelper.CellKind.RecommendHorizontal -> createHorizontalRecommendation(
            items.orEmpty().take(maxVisible),
            moduleId,
            titleFromApi(),
            openAll,
            onAppJump,
        )

        CellLayoutHelper.CellKind.RecommendTripleImages -> createTripleImagesRecommendation(
            items.orEmpty().take(maxVisible),
            moduleId,
            titleFromApi(),
            openAll,
            onAppJump,
        )

        // All three grid kinds share createGridCell, which picks the HomeModule subtype from kind.
        // expandLabel goes into its type parameter.
        CellLayoutHelper.CellKind.GridFourColumn ->
            createGridCell(rawItems, kind, moduleId, subtitle, expandLabel, expandable, openAll, onAppJump)

        CellLayoutHelper.CellKind.GridThreeColumn ->
            createGridCell(rawItems, kind, moduleId, subtitle, expandLabel, expandable, openAll, onAppJump)

        CellLayoutHelper.CellKind.GridTwoColumnWide ->
            createGridCell(rawItems, kind, moduleId, subtitle, expandLabel, expandable, openAll, onAppJump)
    }
}

/**
 * Keeps module order and leaves out every module that mapItem turns into null.
 */
fun List<AppHomeTabBarModuleItem>.mapItems(onAppJump: (AppJumpRequest) -> Unit): List<HomeModule> {
    return mapNotNull { it.mapItem(onAppJump) }
}

/**
 * A cell whose linkType is null or blank produces no jump. For product jumps, and for route jumps
 * to PRODUCT or WORK_READ, a null slotCode falls back to linkTarget. Every other case passes
 * slotCode unchanged, which may be null.
 */
private fun dispatchJump(item: MixedGridCell, onJump: (AppJumpRequest) -> Unit) {
    val kind = item.linkType?.trim()?.takeIf { it.isNotEmpty() } ?: return
    onJump(
        AppJumpRequest.create(
            jumpType = kind,
            jumpTarget = item.linkTarget,
            title = item.title,
            slotCode = when (JumpKind.fromValue(kind)) {
                JumpKind.ROUTE -> when (RouteKind.fromValue(item.linkTarget)) {
                    RouteKind.PRODUCT, RouteKind.WORK_READ -> item.slotCode ?: item.linkTarget
                    else -> item.slotCode
                }

                JumpKind.PRODUCT -> item.slotCode ?: item.linkTarget
                else -> item.slotCode
            },
            productType = item.productType,
        )
    )
}

/**
 * Returns null without resolvedSectionName, the same condition resolveExpandState uses to deny
 * expansion. An expandable module therefore normally yields a request, and its jump code comes
 * from resolveTargetCode.
 */
private fun AppHomeTabBarModuleItem.toSingleTarget(id: String): AppJumpRequest? {
    val type = resolvedSectionName ?: return null
    val target = resolveMoreTitle(id)
    val title = resolveLabel()
    return AppJumpRequest.create(type, target, title.ifBlank { "" }, id, resolveTargetCode(id, type, target))
}

/** Code passed along with a "view all" jump, depending on the jump and route kind. */
private fun AppHomeTabBarModuleItem.resolveTargetCode(id: String, type: String, target: String?): String? {
    // Route jumps to PRODUCT_LIST return the module id. Product jumps and routes to PRODUCT or
    // WORK_READ return the trimmed target, so a target of " abc " gives "abc" and a blank target
    // gives null. Every other case falls through to the check on the type name.
    when (JumpKind.fromValue(type)) {
        JumpKind.ROUTE -> when (RouteKind.fromValue(target)) {
            RouteKind.PRODUCT_LIST -> return id
            RouteKind.PRODUCT, RouteKind.WORK_READ -> return target?.trim()?.takeIf { it.isNotEmpty() }
            else -> {}
        }

        JumpKind.PRODUCT -> return target?.trim()?.takeIf { it.isNotEmpty() }
        else -> {}
    }
    // Only a type named work_list or topic, in any letter case, returns the module id. Locale.ROOT
    // keeps the lowercasing independent of the device locale.
    val lowered = type.lowercase(Locale.ROOT)
    if (lowered != "work_list" && lowered != "topic") {
        return null
    }
    return id
}

/**
 * A hidden label and a missing section name both give an empty label with expansion off, which
 * makes openAll a no-op.
 */
private fun AppHomeTabBarModuleItem.resolveExpandState(cellType: String, variant: String): Pair<String, Boolean> {
    if (CellLayoutHelper.isHideLabel(cellType, variant)) {
        return "" to false
    }
    if (resolvedSectionName == null) {
        return "" to false
    }
    // The label is the grid's "view all" text: the module's own, else the grid's default.
    return (moreLabel?.trim()?.takeIf(String::isNotEmpty) ?: "查看全部") to true
}

/**
 * Looks at the module title, then the config title, then moduleName, trimming each one. An empty
 * string comes back when all three are blank.
 */
private fun AppHomeTabBarModuleItem.resolveLabel(): String {
    val direct = title?.trim()?.takeIf(String::isNotEmpty)
    if (direct != null) {
        return direct
    }

    // A config whose id is 0 is ignored, even if it carries a title.
    val cache = moduleConfig
        ?.takeIf { it.id != 0 }
        ?.title
        ?.trim()
        ?.takeIf(String::isNotEmpty)
    if (cache != null) {
        return cache
    }
    return moduleName?.trim()?.takeIf { it.isNotEmpty() }.orEmpty()
}

private fun AppHomeTabBarModuleItem.resolveDisplayLabel(cellType: String, variant: String): String {
    val label = resolveLabel()
    return if (CellLayoutHelper.isHideLabel(cellType, variant)) "" else label
}

/**
 * Uses the module subtitle, then the config subtitle, and gives null when neither is non-blank.
 */
private fun AppHomeTabBarModuleItem.resolveHeader(): String? {
    val direct = subtitle?.trim()?.takeIf(String::isNotEmpty)
    if (direct != null) {
        return direct
    }
    return moduleConfig?.subtitle?.trim()?.takeIf(String::isNotEmpty)
}

/**
 * Trims the title, and blank input gives an empty result.
 */
private fun wrapTitle(title: String): String {
    val trimmed = title.trim()
    if (trimmed.isEmpty()) {
        return ""
    }
    if (trimmed.startsWith("") && trimmed.endsWith("")) {
        return trimmed
    }
    return "" + trimmed + ""
}

/**
 * Uses the header first, then the first item's titleText (untrimmed, skipped only when empty), and
 * finally resolveLabel.
 */
private fun AppHomeTabBarModuleItem.titleFromApi(): String {
    val header = resolveHeader()?.takeIf { it.isNotEmpty() }
    if (header != null) {
        return header
    }
    val first = items.orEmpty().firstOrNull()
    val inherited = first?.titleText?.takeIf { it.isNotEmpty() }
    if (inherited != null) {
        return inherited
    }
    val label = resolveLabel()
    return label.ifBlank { "" }
}

private fun AppHomeTabBarModuleItem.resolveModuleCode(): String? {
    return moduleId?.trim()?.takeIf(String::isNotEmpty)
        ?: moduleType?.trim()?.takeIf(String::isNotEmpty)
        ?: id?.trim()?.takeIf(String::isNotEmpty)
}

private fun createGridCell(
    cells: List<MixedGridCell>,
    kind: CellLayoutHelper.CellKind,
    id: String,
    label: String,
    type: String,
    expandable: Boolean,
    onViewAll: () -> Unit,
    onJump: (AppJumpRequest) -> Unit,
): HomeModule {
    // Every cell click in a grid goes through dispatchJump with the caller's callback.
    val click: (MixedGridCell) -> Unit = { cell -> dispatchJump(cell, onJump) }
    // Any kind other than four-column or wide two-column, GridThreeColumn included, builds a
    // three-column grid.
    return when (kind) {
        CellLayoutHelper.CellKind.GridFourColumn -> HomeModule.GridFourColumn(
            id,
            label,
            cells,
            type,
            expandable,
            onViewAll,
            click
        )

        CellLayoutHelper.CellKind.GridTwoColumnWide -> HomeModule.GridTwoColumnWide(
            id,
            label,
            cells,
            type,
            expandable,
            onViewAll,
            click
        )

        else -> HomeModule.GridThreeColumn(id, label, cells, type, expandable, onViewAll, click)
    }
}

private fun createHorizontalRecommendation(
    items: List<AppHomeTabBarBookItem>,
    id: String,
    label: String,
    onViewAll: () -> Unit,
    onJump: (AppJumpRequest) -> Unit,
): HomeModule? {
    // Only the first item is shown, and the module is dropped if that item fails toCell, even when
    // later items would map.
    val first = items.firstOrNull() ?: return null
    val cell = first.toCell() ?: return null
    // The summary falls back from descriptionText to the cell subtitle and finally to a single
    // space, so it is never empty.
    val (authorLabel, status) = first.authorStatusSubheader
    return HomeModule.RecommendHorizontal(
        id = id,
        recommendLabel = label,
        bookTitle = wrapTitle(cell.title),
        summary = first.descriptionText.ifBlank { cell.subtitle }.ifBlank { " " },
        thumbnailUrl = cell.coverUrl,
        footerLeft = authorLabel,
        footerRight = status,
        onViewAll = onViewAll,
        onCardClick = { dispatchJump(cell, onJump) },
        productType = cell.productType,
    )
}

private fun createTripleImagesRecommendation(
    items: List<AppHomeTabBarBookItem>,
    id: String,
    label: String,
    onViewAll: () -> Unit,
    onJump: (AppJumpRequest) -> Unit,
): HomeModule? {
    val first = items.firstOrNull() ?: return null
    val cell = first.toCell() ?: return null
    val (authorLabel, status) = first.authorStatusSubheader
    // When the item has no preview images, a one-element list with the cell cover is used instead.
    val imageUrls = first.previewImagesFromData.ifEmpty { listOf(cell.coverUrl) }
    return HomeModule.RecommendTripleImages(
        id = id,
        recommendLabel = label,
        bookTitle = wrapTitle(cell.title),
        imageUrls = imageUrls,
        footerLeft = authorLabel,
        footerRight = status,
        onViewAll = onViewAll,
        onCardClick = { dispatchJump(cell, onJump) },
        productType = cell.productType,
    )
}

private fun createRecommendList(
    items: List<AppHomeTabBarBookItem>,
    id: String,
    label: String,
    onViewAll: () -> Unit,
    onJump: (AppJumpRequest) -> Unit,
): HomeModule? {
    val first = items.firstOrNull() ?: return null
    val cell = first.toCell() ?: return null
    val (authorLabel, status) = first.authorStatusSubheader
    // The banner image prefers resolvedCoverUrl and uses the cell cover when that is blank.
    return HomeModule.RecommendBanner(
        id = id,
        recommendLabel = label,
        bookTitle = wrapTitle(cell.title),
        bannerImageUrl = first.resolvedCoverUrl.ifBlank { cell.coverUrl },
        footerLeft = authorLabel,
        footerRight = status,
        onViewAll = onViewAll,
        onCardClick = { dispatchJump(cell, onJump) },
        productType = cell.productType,
    )
}

private fun createBannerRecommend(
    items: List<AppHomeTabBarBookItem>?,
    id: String,
    label: String,
    header: String?,
    onViewAll: () -> Unit,
    onJump: (AppJumpRequest) -> Unit,
): HomeModule? {
    val list = items ?: emptyList()
    if (list.isEmpty()) {
        return null
    }
    // The first item that maps to a cell drives the click; images fall back item field by field.
    val cell = list.firstNotNullOfOrNull { it.toCell() } ?: return null
    // Each image fallback reads the first list item, not necessarily the item behind the cell. If
    // the first item lacks displayName but has a horizontalCover, the banner shows that item's
    // image while clicks open the second item's target.
    var image = list.firstOrNull()?.horizontalCover?.trim() ?: ""
    if (image.isBlank()) {
        image = cell.coverUrl
    }
    if (image.isBlank()) {
        image = list.firstOrNull()?.coverUrl?.trim() ?: ""
    }
    if (image.isBlank()) {
        image = list.firstOrNull()?.cover?.trim() ?: ""
    }
    // Unlike the other recommend builders, the title is not passed through wrapTitle. The footer
    // shows the header, or an empty string when there is none.
    return HomeModule.RecommendBanner(
        id = id,
        recommendLabel = label.ifBlank { "" },
        bookTitle = cell.title,
        bannerImageUrl = image.ifBlank { cell.coverUrl },
        footerLeft = header ?: "",
        footerRight = "",
        onViewAll = onViewAll,
        onCardClick = { dispatchJump(cell, onJump) },
        productType = cell.productType,
    )
}
