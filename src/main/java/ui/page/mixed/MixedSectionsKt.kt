/*
 * Builds the fixed list of home modules for the mixed channel page: three grid modules filled with
 * generated cells and three recommendation modules with literal text and image URLs. Grid cell
 * taps go through handleCellClick, which turns a cell's link into an AppJumpRequest and passes it
 * to the caller-supplied onAppJump. The view-all actions of the three recommendation modules send
 * fixed comic jumps through the same callback. Two further factories return single cards for
 * previews and pass no click callbacks.
 */
package ui.page.mixed

import app.grid.HomeModule
import app.grid.MixedGridCell
import app.navigation.AppJumpRequest

internal fun buildSections(onAppJump: (AppJumpRequest) -> Unit): List<HomeModule> {
    // One lambda is shared by all three grid modules and captures onAppJump, so every cell tap
    // reaches the same navigation callback.
    val onCell: (MixedGridCell) -> Unit = { cell -> handleCellClick(onAppJump, cell) }
    return listOf(
        HomeModule.GridFourColumn(
            id = "g4",
            moduleTitle = "模块名模块名",
            cells = List(8) { i ->
                createCell("g4_$i", "mix_g4_$i", "越级引导", "纯爱 黑白漫")
            },
            onViewAll = ::onG4Tap,
            onItemClick = onCell
        ),
        HomeModule.GridTwoColumnWide(
            id = "g2",
            moduleTitle = "模块名模块名",
            cells = List(4) { i ->
                createCell("g2_$i", "mix_g2_$i", "星际旅人", "冒险 彩色")
            },
            onViewAll = ::onG2Tap,
            onItemClick = onCell
        ),
        HomeModule.GridThreeColumn(
            id = "g3",
            moduleTitle = "模块名模块名",
            cells = List(9) { i ->
                createCell("g3_$i", "mix_g3_$i", "纯白坠落", "纯爱 黑白漫")
            },
            onViewAll = ::onG3Tap,
            onItemClick = onCell
        ),
        HomeModule.RecommendHorizontal(
            id = "rh",
            recommendLabel = "本周强推",
            bookTitle = "《漫画名漫画名》",
            summary = "简介内容简介内容简介内容，支持多行展示，过长时省略显示。",
            thumbnailUrl = "https://picsum.photos/seed/mix_rh/200/280",
            footerLeft = "作者名 · 连载中",
            footerRight = "分类 标签",
            onCardClick = { onRhCardTap() },
            onViewAll = { openRhDemo(onAppJump) }
        ),
        HomeModule.RecommendBanner(
            id = "rb",
            recommendLabel = "编辑推荐",
            bookTitle = "《横幅作品名》",
            bannerImageUrl = "https://picsum.photos/seed/mix_rb/800/450",
            footerLeft = "作者 · 已完结",
            footerRight = "奇幻",
            onCardClick = { onRbCardTap() },
            onViewAll = { openRbDemo(onAppJump) }
        ),
        HomeModule.RecommendTripleImages(
            id = "rt",
            recommendLabel = "猜你喜欢",
            bookTitle = "《三图推荐作品》",
            imageUrls = listOf(
                "https://picsum.photos/seed/mix_t1/300/300",
                "https://picsum.photos/seed/mix_t2/300/300",
                "https://picsum.photos/seed/mix_t3/300/300"
            ),
            footerLeft = "作者名·连载中",
            footerRight = "恋爱 校园",
            onCardClick = { onRtCardTap() },
            onViewAll = { openRtDemo(onAppJump) }
        ),
    )
}

/**
 * The cell id is reused as linkTarget, so tapping cell "g2_1" requests a "comic" link to "g2_1".
 * The coverKey becomes the image seed of a 300×400 cover.
 */
private fun createCell(id: String, coverKey: String, title: String, subtitle: String): MixedGridCell =
    MixedGridCell(
        id = id,
        title = title,
        subtitle = subtitle,
        coverUrl = "https://picsum.photos/seed/$coverKey/300/400",
        linkType = "comic",
        linkTarget = id
    )

private fun handleCellClick(onAppJump: (AppJumpRequest) -> Unit, cell: MixedGridCell) {
    // A null linkType means the cell has no destination, and the tap is dropped. When slotCode is
    // null, the link target is sent as the slot code too.
    cell.linkType?.let {
        onAppJump(AppJumpRequest.create(it, cell.linkTarget, slotCode = cell.slotCode ?: cell.linkTarget))
    }
}

private fun onG4Tap() { /* 占位 */ }
private fun onG2Tap() { /* 占位 */ }
private fun onG3Tap() { /* 占位 */ }
private fun onRhCardTap() { /* 占位 */ }
/**
 * Each demo jump gives only a link type and target, so create's remaining parameters keep their
 * defaults.
 */
private fun openRhDemo(onAppJump: (AppJumpRequest) -> Unit) = onAppJump(AppJumpRequest.create("comic", "mix_rh_demo"))
private fun onRbCardTap() { /* 占位 */ }
private fun openRbDemo(onAppJump: (AppJumpRequest) -> Unit) = onAppJump(AppJumpRequest.create("comic", "mix_rb_demo"))
private fun onRtCardTap() { /* 占位 */ }
private fun openRtDemo(onAppJump: (AppJumpRequest) -> Unit) = onAppJump(AppJumpRequest.create("comic", "mix_rt_demo"))

/**
 * 预览用的固定数据卡。
 */
internal fun createPreviewHeroCard(): HomeModule.RecommendBanner =
    HomeModule.RecommendBanner(
        id = "preview_card_hero",
        recommendLabel = "测试推荐_22_10",
        bookTitle = "《【测】20260508-类22-10》",
        bannerImageUrl = "https://picsum.photos/seed/p22-10/312/156",
        footerLeft = "seed作者_22·火热",
        footerRight = "市井生活"
    )

/**
 * Preview card with fixed text and no onCardClick. Its 120/60 image seed size matches the 120×60
 * dp thumbnail that MixedChannelRecommendHorizontal draws.
 */
internal fun createPreviewMixedGridCard(): HomeModule.RecommendHorizontal =
    HomeModule.RecommendHorizontal(
        id = "preview_card_horizontal",
        recommendLabel = "测试推荐_22_15",
        bookTitle = "《【测】20260508-类22-15》",
        summary = "简介占位（批次 20260508，分类 22，序号 15）",
        thumbnailUrl = "https://picsum.photos/seed/p22-15/120/60",
        footerLeft = "seed作者_22·完结",
        footerRight = "市井生活"
    )
