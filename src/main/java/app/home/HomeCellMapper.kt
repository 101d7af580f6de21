package app.home

import app.grid.HomeModule
import app.grid.MixedGridCell
import app.navigation.AppJumpRequest
import app.navigation.JumpKind
import app.navigation.RouteKind
import java.util.Locale

fun RecommendItem.toCell(): MixedGridCell? {
    val name = displayName ?: return null
    val id = authorValue ?: return null
    val (type, target) = typeAndTarget
    val description = descriptionValue
    return MixedGridCell(
        name,
        id,
        description.ifBlank { categoryValue },
        imageUrlValue,
        type,
        target,
        chapterCountValue,
        workCountValue,
    )
}

/**
 * Builds the home module for one item. The layout decides the module kind; the "view all"
 * action is only wired up when the item has a jump target.
 */
private fun AppJumpItem.mapItem(onAppJump: (AppJumpRequest) -> Unit): HomeModule? {
    val moduleId = resolveModuleCode() ?: return null
    val cellType = CellLayoutHelper.normalizeType(layout)
    if (CellLayoutHelper.isHidden(cellType)) {
        return null
    }

    val variant = CellLayoutHelper.resolveStyle(cellType, sourceType)
    val kind = CellLayoutHelper.kindOf(cellType, variant)
    val maxVisible = CellLayoutHelper.limitOf(cellType, variant)

    val rawItems = items.orEmpty().mapNotNull { it.toCell() }.take(maxVisible)
    var subtitle = resolveDisplayLabel(cellType, variant)
    val (expandLabel, expandable) = resolveExpandState(cellType, variant)
    val openAll: () -> Unit = if (expandable) {
        { toSingleTarget(moduleId)?.let { onAppJump(it) } }
    } else {
        {}
    }

    return when (kind) {
        CellLayoutHelper.CellKind.Skip -> null

        CellLayoutHelper.CellKind.RecommendBanner -> {
            if (cellType == "banner") {
                val bannerItems = items.orEmpty().take(maxVisible)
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

        CellLayoutHelper.CellKind.GridFourColumn ->
            createGridCell(rawItems, kind, moduleId, subtitle, expandLabel, expandable, openAll, onAppJump)

        CellLayoutHelper.CellKind.GridThreeColumn ->
            createGridCell(rawItems, kind, moduleId, subtitle, expandLabel, expandable, openAll, onAppJump)

        CellLayoutHelper.CellKind.GridTwoColumnWide ->
            createGridCell(rawItems, kind, moduleId, subtitle, expandLabel, expandable, openAll, onAppJump)
    }
}

fun List<AppJumpItem>.mapItems(onAppJump: (AppJumpRequest) -> Unit): List<HomeModule> {
    return mapNotNull { it.mapItem(onAppJump) }
}

private fun dispatchJump(item: MixedGridCell, onJump: (AppJumpRequest) -> Unit) {
    val kind = item.linkKind?.trim()?.takeIf { it.isNotEmpty() } ?: return
    onJump(
        AppJumpRequest.create(
            type = kind,
            target = item.linkTarget,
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

private fun AppJumpItem.toSingleTarget(id: String): AppJumpRequest? {
    val type = resolveTargetType() ?: return null
    val target = resolveTypeValue(id)
    val title = resolveLabel()
    return AppJumpRequest.create(type, target, title.ifBlank { "" }, id, resolveTargetCode(id, type, target))
}

/** Code passed along with a "view all" jump, depending on the jump and route kind. */
private fun AppJumpItem.resolveTargetCode(id: String, type: String, target: String?): String? {
    when (JumpKind.fromValue(type)) {
        JumpKind.ROUTE -> when (RouteKind.fromValue(target)) {
            RouteKind.PRODUCT_LIST -> return id
            RouteKind.PRODUCT, RouteKind.WORK_READ -> return target?.trim()?.takeIf { it.isNotEmpty() }
            else -> {}
        }

        JumpKind.PRODUCT -> return target?.trim()?.takeIf { it.isNotEmpty() }
        else -> {}
    }
    val lowered = type.lowercase(Locale.ROOT)
    if (lowered != "work_list" && lowered != "topic") {
        return null
    }
    return id
}

private fun AppJumpItem.resolveExpandState(cellType: String, variant: String): Pair<String, Boolean> {
    if (CellLayoutHelper.isHideLabel(cellType, variant)) {
        return "" to false
    }
    if (resolveTargetType() == null) {
        return "" to false
    }
    return "" to true
}

private fun AppJumpItem.resolveLabel(): String {
    val direct = title?.trim()?.takeIf(String::isNotEmpty)
    if (direct != null) {
        return direct
    }

    val cache = cachedData
        ?.takeIf { it.id != 0 }
        ?.cachedTitle
        ?.trim()
        ?.takeIf(String::isNotEmpty)
    if (cache != null) {
        return cache
    }
    return name?.trim()?.takeIf { it.isNotEmpty() }.orEmpty()
}

private fun AppJumpItem.resolveDisplayLabel(cellType: String, variant: String): String {
    val label = resolveLabel()
    return if (CellLayoutHelper.isHideLabel(cellType, variant)) "" else label
}

private fun AppJumpItem.resolveHeader(): String? {
    val direct = subtitle?.trim()?.takeIf(String::isNotEmpty)
    if (direct != null) {
        return direct
    }
    return cachedData?.cachedSubtitle?.trim()?.takeIf(String::isNotEmpty)
}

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

private fun AppJumpItem.titleFromApi(): String {
    val header = resolveHeader()?.takeIf { it.isNotEmpty() }
    if (header != null) {
        return header
    }
    val first = items.orEmpty().firstOrNull()
    val inherited = first?.resolveName()?.takeIf { it.isNotEmpty() }
    if (inherited != null) {
        return inherited
    }
    val label = resolveLabel()
    return label.ifBlank { "" }
}

private fun AppJumpItem.resolveModuleCode(): String? {
    return link?.trim()?.takeIf(String::isNotEmpty)
        ?: moduleType?.trim()?.takeIf(String::isNotEmpty)
        ?: fallback?.trim()?.takeIf(String::isNotEmpty)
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
    val click: (MixedGridCell) -> Unit = { cell -> dispatchJump(cell, onJump) }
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
    items: List<RecommendItem>,
    id: String,
    label: String,
    onViewAll: () -> Unit,
    onJump: (AppJumpRequest) -> Unit,
): HomeModule? {
    val first = items.firstOrNull() ?: return null
    val cell = first.toCell() ?: return null
    val (authorLabel, status) = first.resolveAuthorAndStatus()
    return HomeModule.RecommendHorizontal(
        id = id,
        label = label,
        authorName = wrapTitle(cell.title),
        title = first.categoryValue.ifBlank { cell.statusLabel }.ifBlank { " " },
        imageUrl = cell.imageUrl,
        authorLabel = authorLabel,
        statusLabel = status,
        onViewAll = onViewAll,
        onClick = { dispatchJump(cell, onJump) },
        productType = cell.productType,
    )
}

private fun createTripleImagesRecommendation(
    items: List<RecommendItem>,
    id: String,
    label: String,
    onViewAll: () -> Unit,
    onJump: (AppJumpRequest) -> Unit,
): HomeModule? {
    val first = items.firstOrNull() ?: return null
    val cell = first.toCell() ?: return null
    val (authorLabel, status) = first.resolveAuthorAndStatus()
    val imageUrls = first.resolveTags().ifEmpty { listOf(cell.imageUrl) }
    return HomeModule.RecommendTripleImages(
        id = id,
        label = label,
        authorName = wrapTitle(cell.title),
        imageUrls = imageUrls,
        bookTitle = authorLabel,
        statusLabel = status,
        onViewAll = onViewAll,
        onClick = { dispatchJump(cell, onJump) },
        productType = cell.productType,
    )
}

private fun createRecommendList(
    items: List<RecommendItem>,
    id: String,
    label: String,
    onViewAll: () -> Unit,
    onJump: (AppJumpRequest) -> Unit,
): HomeModule? {
    val first = items.firstOrNull() ?: return null
    val cell = first.toCell() ?: return null
    val (authorLabel, status) = first.resolveAuthorAndStatus()
    return HomeModule.RecommendBanner(
        id = id,
        label = label,
        authorName = wrapTitle(cell.title),
        imageUrl = first.resolveImageUrl().ifBlank { cell.imageUrl },
        authorLabel = authorLabel,
        statusLabel = status,
        onViewAll = onViewAll,
        onClick = { dispatchJump(cell, onJump) },
        productType = cell.productType,
    )
}

private fun createBannerRecommend(
    items: List<RecommendItem>?,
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
    var image = list.firstOrNull()?.bannerUrl?.trim() ?: ""
    if (image.isBlank()) {
        image = cell.imageUrl
    }
    if (image.isBlank()) {
        image = list.firstOrNull()?.coverUrl?.trim() ?: ""
    }
    if (image.isBlank()) {
        image = list.firstOrNull()?.posterUrl?.trim() ?: ""
    }
    return HomeModule.RecommendBanner(
        id = id,
        label = label.ifBlank { "" },
        authorName = cell.title,
        imageUrl = image.ifBlank { cell.imageUrl },
        authorLabel = header ?: "",
        statusLabel = "",
        onViewAll = onViewAll,
        onClick = { dispatchJump(cell, onJump) },
        productType = cell.productType,
    )
}
