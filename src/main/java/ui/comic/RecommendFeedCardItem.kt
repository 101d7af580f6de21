/*
 * Renders one recommendation feed card in one of three layouts chosen by card.layout, turning the
 * card into the matching HomeModule model. All three layouts share one click handler, which builds
 * a ComicGridItem from the card and hands it to onOpenComic. The private extension functions copy
 * the shared label, title, footer and product-type fields, and each adds its own image or summary
 * fields.
 */
package ui.comic

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.home.CardLayout
import app.home.RecommendFeedCard
import app.reader.ComicGridItem
import ui.page.mixed.MixedChannelRecommendHorizontal
import ui.page.mixed.MixedChannelRecommendBanner
import ui.page.mixed.MixedChannelRecommendTripleImages

@Composable
fun RecommendFeedCardItem(
    card: RecommendFeedCard,
    onOpenComic: (ComicGridItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The title loses its brackets only when both are present: "《Foo》" becomes "Foo", while "《Foo"
    // stays unchanged. The cover uses the banner URL and falls back to the thumbnail when the
    // banner is blank. productId fills both id and comicId.
    val onCardClick = {
        onOpenComic(
            ComicGridItem(
                id = card.productId,
                title = card.bookTitle.removeSurrounding("《", "》"),
                categoryLine = card.footerRight,
                tag = null,
                tagBrush = null,
                coverImageUrl = if (card.bannerImageUrl.isBlank()) card.thumbnailUrl else card.bannerImageUrl,
                comicId = card.productId,
                productType = card.productType,
            ),
        )
    }
    // The caller's modifier goes to whichever layout composable is chosen.
    when (card.layout) {
        CardLayout.Hero -> {
            MixedChannelRecommendBanner(
                card.toHeroCardModel(onClick = onCardClick),
                modifier = modifier,
            )
        }

        CardLayout.Horizontal -> {
            MixedChannelRecommendHorizontal(
                card.toHorizontalCardModel(onClick = onCardClick),
                modifier = modifier,
            )
        }

        CardLayout.Triple -> {
            MixedChannelRecommendTripleImages(
                card.toTripleCardModel(onClick = onCardClick),
                modifier = modifier,
            )
        }
    }
}

/**
 * The hero model carries the banner image and no summary, and it keeps bookTitle exactly as given,
 * brackets included.
 */
private fun RecommendFeedCard.toHeroCardModel(
    onClick: () -> Unit,
) = app.grid.HomeModule.RecommendBanner(
    id = id,
    recommendLabel = recommendLabel,
    bookTitle = bookTitle,
    bannerImageUrl = bannerImageUrl,
    footerLeft = footerLeft,
    footerRight = footerRight,
    onCardClick = onClick,
    productType = productType,
)

/**
 * The horizontal model takes the summary text and the thumbnail image in place of the banner.
 */
private fun RecommendFeedCard.toHorizontalCardModel(
    onClick: () -> Unit,
) = app.grid.HomeModule.RecommendHorizontal(
    id = id,
    recommendLabel = recommendLabel,
    bookTitle = bookTitle,
    summary = summary,
    thumbnailUrl = thumbnailUrl,
    footerLeft = footerLeft,
    footerRight = footerRight,
    onCardClick = onClick,
    productType = productType,
)

/**
 * The triple model passes the whole imageUrls list through for the three-image layout.
 */
private fun RecommendFeedCard.toTripleCardModel(
    onClick: () -> Unit,
) = app.grid.HomeModule.RecommendTripleImages(
    id = id,
    recommendLabel = recommendLabel,
    bookTitle = bookTitle,
    imageUrls = imageUrls,
    footerLeft = footerLeft,
    footerRight = footerRight,
    onCardClick = onClick,
    productType = productType,
)
