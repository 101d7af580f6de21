package app.home

import app.catalog.nonBlankNames

/*
 * Field readers of a module item. A module item carries its work either in its own fields or in
 * the nested product; its own non-blank value wins. Strings are trimmed and blank reads as absent.
 */

private fun String?.clean(): String? = this?.trim()?.takeIf { it.isNotEmpty() }

/** The work's id, which lists use as item id and for opening it. */
fun AppHomeTabBarBookItem.getBestTitle(): String? =
    productId.clean() ?: bookId.clean() ?: comicId.clean() ?: id.clean() ?: product?.productId.clean()

/** The work's name as shown. */
fun AppHomeTabBarBookItem.getTitle(): String? =
    name.clean() ?: bookName.clean() ?: title.clean() ?: product?.name.clean()

fun AppHomeTabBarBookItem.getAuthor(): String? = author.clean() ?: product?.author.clean()

/** Intro text; "" when the item has none. */
fun AppHomeTabBarBookItem.getDescription(): String =
    intro.clean() ?: recommendCopy.clean() ?: desc.clean() ?: summary.clean()
        ?: product?.intro.clean() ?: product?.recommendCopy.clean() ?: ""

/** Category line: the given line, else the category names joined by a space. */
fun AppHomeTabBarBookItem.getCategory(): String =
    categoryLine.clean()
        ?: nonBlankNames(categories ?: product?.categories, categoryName ?: product?.categoryName).joinToString(" ")

/** Cover image URL; "" when the item has none. */
fun AppHomeTabBarBookItem.getSourceName(): String =
    cover.clean() ?: coverUrl.clean() ?: imageUrl.clean() ?: horizontalCover.clean() ?: product?.coverUrl.clean() ?: ""

/** Product type (2 is a short drama). */
fun AppHomeTabBarBookItem.getChapterCount(): Int? = productType ?: product?.productType

/** Serial status code: 1 serial, 2 finished, 3 on hiatus. */
fun AppHomeTabBarBookItem.getStatusCode(): Int? = isSerializing ?: product?.isSerializing
