/*
 * Renders a two-level category browser: a top bar picks a primary category, a side rail picks one
 * of its child groups, and a lazy list shows every group of that category with its tags as chips.
 * Tapping a chip opens the group's result page. Both selected indices live in Compose state and
 * are mirrored into the UiState held by ComicCache. Categories come from ComicCache when present,
 * otherwise from CategoryLoader. After loading, after a retry and on each resume,
 * scrollToSelectedTag reads that UiState back, clamps it and scrolls the list to it. In inspection
 * mode the screen uses EmptyCategoryHolder sample data and skips caching, lifecycle observers and
 * network loads.
 */
package app.drama.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavController
import com.fendetra.view.R
import app.ui.components.DukeEmptyState
import app.ui.components.LoadingIndicator
import app.ui.components.SystemBarColors
import kotlinx.coroutines.launch
import app.comic.ComicCache
import app.comic.CategoryLoader
import app.comic.EmptyCategoryHolder
import app.comic.TagCache
import app.navigation.AppRoutes
import model.Category
import model.CategoryMapper
import model.Tag
import api.ApiCalls

/** 一级分类界面颜色 */
private val pageBackgroundColor: Color = Color(0xFFF5F5F5)
private val sidebarBackgroundColor: Color = Color(0xFFFAFAFA)
private val selectedColor: Color = Color(0xFFF28B00)
private val textColor: Color = Color(0xFF333333)
private val unselectedTextColor: Color = Color(0xFF777777)
private val titleColor: Color = Color(0xFF999999)
private val chipBackgroundColor: Color = Color(0xFFF5F5F5)

/** 左侧 Tab 区域宽度 */
private val sidebarWidth: Dp = 72.dp

/**
 * Builds the whole screen from remembered state. currentTags is recomputed on every recomposition
 * from the selected primary category, so the top bar, the side rail and the tag list all follow
 * primaryIndex and selectedTagIndex without further wiring.
 */
@Composable
fun PrimaryCategoryPage(
    navController: NavController
) {
    SystemBarColors(
        pageBackgroundColor,
        lightStatusIcons = true
    )

    val isPreview = LocalInspectionMode.current
    val coroutine = rememberCoroutineScope()
    // Captured once per navController, so this stays the entry the page was opened in, even after
    // further navigation.
    val backStack = remember(navController) { navController.currentBackStackEntry }

    // Both cache reads happen only on first composition. A null list means nothing is cached,
    // which is what starts the network load below.
    val cachedCategories: List<Category>? = remember { ComicCache.getCategories() }
    val cachedState = remember { ComicCache.getState() }

    val loadedCategories = remember { mutableStateOf(cachedCategories ?: if (isPreview) EmptyCategoryHolder.categories() else emptyList()) }
    val primaryIndex = remember { mutableIntStateOf(cachedState.primaryIndex) }
    val selectedTagIndex = remember { mutableIntStateOf(cachedState.secondaryIndex) }
    // Starts true only when a load will actually run, so the first frame shows the spinner rather
    // than the empty "暂无分类" state.
    val isLoading = remember(isPreview) { mutableStateOf(!isPreview && cachedCategories == null) }
    val loadError = remember { mutableStateOf<String?>(null) }

    val categories = loadedCategories.value
    // An out-of-range primaryIndex gives no tags instead of throwing. For example, with 2
    // categories and primaryIndex 3, getOrNull returns null and the list is empty.
    val currentTags = categories.getOrNull(primaryIndex.intValue)?.let { CategoryMapper.children(it) } ?: emptyList()
    // The initial position is clamped to the current tag list and is used only when the state is
    // first created. With secondaryIndex 5 and 3 tags it starts at item 2; with no tags,
    // coerceIn(0, 0) gives 0.
    val listState = rememberLazyListState(
        initialFirstVisibleItemIndex = selectedTagIndex.intValue.coerceIn(0, (currentTags.size - 1).coerceAtLeast(0)),
        initialFirstVisibleItemScrollOffset = 0
    )

    // Keyed on both indices, so every change to either one is written back to the cache. A page
    // recreated later then starts from the same selection.
    LaunchedEffect(primaryIndex.intValue, selectedTagIndex.intValue) {
        if (isPreview) return@LaunchedEffect
        ComicCache.setState(ComicCache.UiState(primaryIndex.intValue, selectedTagIndex.intValue))
    }

    // Waits until loading has finished with a non-empty list before restoring the cached
    // selection. Because it is keyed on the list size, it runs again whenever a load yields a
    // different number of categories.
    LaunchedEffect(loadedCategories.value.size, isLoading.value) {
        if (isPreview || isLoading.value || loadedCategories.value.isEmpty()) return@LaunchedEffect
        scrollToSelectedTag(listState, loadedCategories, primaryIndex, selectedTagIndex)
    }

    // Clears the cached categories only when this back-stack entry is destroyed, that is, when the
    // page leaves the stack. While the entry survives, a recreated page reuses the cache and skips
    // the load.
    if (backStack != null) {
        DisposableEffect(backStack, isPreview) {
            if (isPreview) return@DisposableEffect onDispose { }
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) {
                    ComicCache.clearCategories()
                }
            }
            backStack.lifecycle.addObserver(observer)
            onDispose {
                backStack.lifecycle.removeObserver(observer)
            }
        }
    }

    val owner = LocalLifecycleOwner.current
    // Keyed on the list size, so the observer is re-registered when data arrives. The lifecycle
    // replays events up to its current state on registration, so registering while already resumed
    // delivers ON_RESUME at once and triggers a scroll if categories exist.
    DisposableEffect(owner, loadedCategories.value.size, isPreview) {
        if (isPreview) return@DisposableEffect onDispose { }
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && loadedCategories.value.isNotEmpty()) {
                coroutine.launch {
                    scrollToSelectedTag(listState, loadedCategories, primaryIndex, selectedTagIndex)
                }
            }
        }
        owner.lifecycle.addObserver(observer)
        onDispose { owner.lifecycle.removeObserver(observer) }
    }

    // Runs once, the initial load. The cached path only copies the list in. The network path shows
    // the spinner and, on failure, stores the error message and empties the list; the error branch
    // below needs both.
    LaunchedEffect(isPreview) {
        if (isPreview) {
            loadedCategories.value = EmptyCategoryHolder.categories()
            isLoading.value = false
            loadError.value = null
            return@LaunchedEffect
        }
        if (cachedCategories != null) {
            loadedCategories.value = cachedCategories
            isLoading.value = false
            return@LaunchedEffect
        }
        isLoading.value = true
        loadError.value = null
        runCatching { loadedCategories.value = CategoryLoader.loadCategories(true) }
            .onFailure { throwable ->
                loadError.value = ApiCalls.errorMessage(throwable)
                loadedCategories.value = emptyList()
            }
        isLoading.value = false
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackgroundColor)
            .statusBarsPadding()
    ) {
        // Switching the primary category resets the group to 0 and writes the cache immediately
        // instead of waiting for the effect. This keeps a later scrollToSelectedTag from restoring
        // the old group. The list then jumps back to the top.
        PrimaryCategoryTopBar(
            items = categories.map { it.name.orEmpty() },
            selectedIndex = primaryIndex.intValue,
            onItemClick = {
                primaryIndex.intValue = it
                selectedTagIndex.intValue = 0
                if (!isPreview) {
                    ComicCache.setState(ComicCache.UiState(it, 0))
                }
                coroutine.launch { listState.scrollToItem(0, 0) }
            },
            onBackClick = { navController.popBackStack() },
            onSearchClick = {
                navController.navigate("search") {
                    // Prevents a second search entry from being pushed when search is already on
                    // top of the stack.
                    launchSingleTop = true
                }
            }
        )

        // Order matters: loading wins over everything, the error view appears only when there is
        // no data to show, and an empty list without an error shows the plain empty state.
        when {
            isLoading.value -> {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    LoadingIndicator()
                }
            }

            loadError.value != null && categories.isEmpty() -> {
                DukeEmptyState(
                    message = stringResource(R.string.load_error_title),
                    subtitle = loadError.value,
                    actionText = stringResource(R.string.retry),
                    showAction = true,
                    onAction = {
                        coroutine.launch {
                            // A retry clears the error and shows the spinner again. On success it
                            // restores the cached selection into the new list; on failure it
                            // returns to the same error view.
                            loadError.value = null
                            isLoading.value = true
                            runCatching { CategoryLoader.loadCategories(true) }
                                .onSuccess { list ->
                                    loadedCategories.value = list
                                    scrollToSelectedTag(listState, loadedCategories, primaryIndex, selectedTagIndex)
                                }
                                .onFailure { throwable ->
                                    loadError.value = ApiCalls.errorMessage(throwable)
                                    loadedCategories.value = emptyList()
                                }
                            isLoading.value = false
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                )
            }

            categories.isEmpty() -> {
                DukeEmptyState(
                    message = "暂无分类",
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                )
            }

            else -> {
                Row(modifier = Modifier.fillMaxWidth().weight(1f)) {
                    // Side rail rows and list items come from the same currentTags list, so a row
                    // index is also the matching lazy item index to scroll to.
                    PrimarySidebar(
                        items = currentTags.map { it.name.orEmpty() },
                        selectedIndex = selectedTagIndex.intValue,
                        onItemClick = { index ->
                            selectedTagIndex.intValue = index
                            if (!isPreview) {
                                ComicCache.setState(ComicCache.UiState(primaryIndex.intValue, index))
                            }
                            coroutine.launch { listState.animateScrollToItem(index) }
                        },
                        modifier = Modifier
                            .width(sidebarWidth)
                            .fillMaxHeight()
                            .background(sidebarBackgroundColor)
                    )

                    Surface(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        shape = RoundedCornerShape(topStart = 12.dp),
                        color = Color.White
                    ) {
                        TagLazyList(
                            list = currentTags,
                            state = listState,
                            controller = navController
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows one section per child group of the selected category, with a placeholder when there are
 * none.
 */
@Composable
private fun TagLazyList(
    list: List<Category>,
    state: LazyListState,
    controller: NavController
) {
    // Returns before the LazyColumn is built, so an empty list never reaches the list state.
    if (list.isEmpty()) {
        DukeEmptyState(
            message = "暂无标签",
            modifier = Modifier.fillMaxSize()
        )
        return
    }
    LazyColumn(
        state = state,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 14.dp)
    ) {
        // Compose requires every key in one list to be unique, so the label or fallback label must
        // differ among the groups of one primary category. The same expression is used for the
        // section title.
        itemsIndexed(
            items = list,
            key = { _, item -> CategoryMapper.label(item) ?: CategoryMapper.fallbackLabel(item) }
        ) { _, category ->
            CategorySection(
                title = CategoryMapper.label(category) ?: CategoryMapper.fallbackLabel(category),
                tags = CategoryMapper.tags(category),
                onTagClick = { tag ->
                    navigateToCategoryResult(controller, category, tag)
                }
            )
        }
    }
}

/**
 * Holds the back icon, one text label per primary category and the search icon. The labels share
 * the space between the two icons.
 */
@Composable
private fun PrimaryCategoryTopBar(
    items: List<String>,
    selectedIndex: Int,
    onItemClick: (Int) -> Unit,
    onBackClick: () -> Unit,
    onSearchClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The modifier order sets the touch area to the full 34dp clipped circle, while the 10dp
        // inner padding only shrinks the drawn icon.
        Image(
            painter = painterResource(id = R.mipmap.ic_back),
            contentDescription = "返回",
            modifier = Modifier
                .size(34.dp)
                .clip(RoundedCornerShape(22.dp))
                .clickable(onClick = onBackClick)
                .padding(10.dp)
        )
        Row(
            modifier = Modifier
                .weight(1f)
                .padding(start = 22.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Spacers go only between labels, so the first label sits directly after the 22dp
            // start padding.
            items.forEachIndexed { index, text ->
                if (index > 0) {
                    Spacer(modifier = Modifier.width(28.dp))
                }
                GenderSegmentLabel(
                    text = text,
                    selected = index == selectedIndex,
                    onClick = { onItemClick(index) }
                )
            }
        }
        Image(
            painter = painterResource(id = R.mipmap.ic_search),
            contentDescription = "搜索",
            modifier = Modifier
                .size(34.dp)
                .clip(RoundedCornerShape(22.dp))
                .clickable(onClick = onSearchClick)
                .padding(8.dp)
        )
    }
}

/**
 * Marks the selected item by size and weight only; both states use the same color.
 */
@Composable
private fun GenderSegmentLabel(
    text: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    Text(
        text = text,
        modifier = Modifier.clickable(onClick = onClick),
        color = textColor,
        fontSize = if (selected) 20.sp else 16.sp,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
    )
}

/**
 * Draws each group name as a fixed-height row, with an accent bar and accent text on the selected
 * one.
 */
@Composable
private fun PrimarySidebar(
    items: List<String>,
    selectedIndex: Int,
    onItemClick: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // A plain scrolling Column composes every row at once. This fits a short list of groups and
    // keeps row positions stable.
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .padding(vertical = 8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        items.forEachIndexed { index, item ->
            val selected = index == selectedIndex
            // The row and its accent bar share the 75dp height, so the bar covers the full row
            // edge.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(75.dp)
                    .clickable { onItemClick(index) },
                contentAlignment = Alignment.Center
            ) {
                // Selection indicator bar on the leading edge
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .width(3.dp)
                        .height(75.dp)
                        .background(if (selected) selectedColor else Color.Transparent)
                )
                Text(
                    text = item,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    color = if (selected) selectedColor else unselectedTextColor,
                    fontSize = 14.sp,
                    fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal
                )
            }
        }
    }
}

/**
 * Draws a group title above a wrapping flow of its tag chips, or a short placeholder when the
 * group has no tags.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun CategorySection(
    title: String,
    tags: List<Tag>,
    onTagClick: (Tag) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = title,
            color = titleColor,
            fontSize = 14.sp,
            modifier = Modifier.padding(top = 8.dp, bottom = 12.dp)
        )
        // Shows a placeholder line in place of the chip flow, so an empty group still takes up
        // some height in the list.
        if (tags.isEmpty()) {
            Text(
                text = "暂无标签",
                color = titleColor,
                fontSize = 12.sp
            )
        } else {
            // FlowRow wraps chips onto new lines with 10dp gaps both ways; it needs the
            // experimental layout opt-in above.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                tags.forEach { tag ->
                    CategoryTagChip(
                        text = tag.label,
                        onClick = { onTagClick(tag) }
                    )
                }
            }
        }
    }
}

/** The group section with its tag chips, for callers outside this file. */
@Composable
internal fun renderCategorySection(
    title: String,
    tags: List<Tag>,
    onTagClick: (Tag) -> Unit
) {
    // Passes its arguments straight through, so outside callers get exactly the layout used in
    // this page's tag list.
    CategorySection(title = title, tags = tags, onTagClick = onTagClick)
}

/**
 * Opens the result list of a tapped tag within its group. The group's tags are cached under its id
 * first, so the result page shows the same tags; a group without an id or a name opens nothing.
 */
private fun navigateToCategoryResult(
    controller: NavController,
    category: Category,
    tag: Tag
) {
    // Each early return leaves the user on this page with no feedback, whether the id is missing
    // or the name is blank.
    val groupId = CategoryMapper.id(category) ?: return
    val groupTitle = CategoryMapper.name(category)
    if (groupTitle.isBlank()) return
    // Writes the cache before navigating, so the tags are already stored when the result page
    // first composes.
    TagCache.putCached(groupId, CategoryMapper.tags(category))
    val route = AppRoutes.secondaryCategoryPath(
        groupCategoryId = groupId,
        groupTitle = groupTitle,
        selectedTagId = tag.categoryId,
        selectedTagName = tag.label,
    )
    controller.navigate(route, SingleTopNavLambda)
}

/**
 * A single-line text chip with a rounded background.
 */
@Composable
private fun CategoryTagChip(
    text: String,
    onClick: () -> Unit
) {
    // Clip comes before background so the fill is rounded. Clickable comes before padding so the
    // padding counts as touch area.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(3.dp))
            .background(chipBackgroundColor)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = textColor,
            fontSize = 13.sp,
            maxLines = 1
        )
    }
}

/** Restores the cached primary/secondary selection and scrolls the tag list to it. */
internal suspend fun scrollToSelectedTag(
    listState: LazyListState,
    categories: MutableState<List<Category>>,
    primaryIndex: MutableIntState,
    tagIndex: MutableIntState
) {
    // Restores the selection from the cache, not from the passed states. With 3 categories and a
    // cached primary of 4 the index becomes 2; with 5 tags and a cached secondary of 7 the list
    // scrolls to item 4.
    if (categories.value.isEmpty()) return
    val cache = ComicCache.getState()
    val index = cache.primaryIndex.coerceIn(0, categories.value.lastIndex)
    primaryIndex.intValue = index
    val tags = categories.value.getOrNull(index)?.let { CategoryMapper.children(it) } ?: emptyList()
    // When the chosen category has no groups, the primary index is still applied but the tag index
    // and scroll position are left as they were.
    if (tags.isEmpty()) return
    val targetIndex = cache.secondaryIndex.coerceIn(0, tags.lastIndex)
    tagIndex.intValue = targetIndex
    listState.scrollToItem(targetIndex, 0)
}
