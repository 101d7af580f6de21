/*
 * Builds a feedback screen where the user writes a description of up to 200 characters, a contact
 * of up to 25 characters, and attaches at most 3 screenshots, then submits everything through
 * ImageUploader. Text and screenshots live in Compose state inside FeedbackPage. Every picker
 * result goes through addScreenshots, which removes duplicates, rejects files that
 * ImageUtils.resolvePath refuses, and enforces the 3-image cap. launchPickerIfNotFull chooses a
 * single photo picker, a multi photo picker, or the document picker from the free slots and the
 * API level. Submitting sets isSubmitting to drive the loading dialog, and a successful upload
 * leaves the page.
 */
package app.drama.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import app.cover.CoverAsyncImage
import app.image.ImageUploader
import app.image.ImageUtils
import api.errorMessage
import app.common.Toaster
import app.ui.components.ImeFormKeyboard
import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent
import app.ui.dialog.showLoadingDialog
import com.fendetra.view.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

// ============ 颜色常量 ============
private val PageBackgroundColor = Color(0xFFFFFFFF)
private val FieldBackgroundColor = Color.White
private val TextColor = Color(0xFF333333)
/**
 * Declared internal rather than private, so this hint grey can be used from other files in the
 * module.
 */
internal val HintColor = Color(0xFF999999)
private val SurfaceColor = Color(0xFFF5F5F5)
private val AccentColor = Color(0xFFFF7700)
private val DisabledColor = Color(0xFFCCCCCC)

// ============ 图片选择器常量 ============
private val PickMultipleMedia = ActivityResultContracts.PickMultipleVisualMedia(3)
/**
 * Serves two roles: it builds the single-pick intent and parses the result that comes back, so one
 * instance handles both ends of a one-image pick.
 */
private val PickSingleMedia = ActivityResultContracts.PickVisualMedia()
/**
 * MIME filter for the OpenMultipleDocuments fallback used below API 33; only images can be chosen
 * there.
 */
private val ImageMimeTypes = arrayOf("image/*")

/**
 * 反馈页面
 */
@Composable
fun FeedbackPage(navController: NavController) {
    SystemBarColors(Color.White, true)

    val context = LocalContext.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val scope = rememberCoroutineScope()

    // The two text values are kept untrimmed; trimming is applied only when deciding whether
    // submit is allowed.
    var description by remember { mutableStateOf("") }
    var contactInfo by remember { mutableStateOf("") }
    var isSubmitting by remember { mutableStateOf(false) }
    // A snapshot list, so adding a screenshot in addScreenshots or removing a thumbnail recomposes
    // the Row and the tile visibility.
    val screenshotUris = remember { mutableStateListOf<Uri>() }

    val imageOnlyRequest = PickVisualMediaRequest(
        ActivityResultContracts.PickVisualMedia.ImageOnly,
    )

    // Despite its name, this launcher receives multi-select results, parsed with PickMultipleMedia
    // into a list; launchPickerIfNotFull sends it the multi-pick intent.
    val pickSingleLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        addScreenshots(screenshotUris, context, PickMultipleMedia.parseResult(result.resultCode, result.data))
    }

    // Despite its name, this launcher parses a single Uri with PickSingleMedia; a cancelled pick
    // gives null and adds nothing.
    val pickMediaLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        val uri = PickSingleMedia.parseResult(result.resultCode, result.data)
        if (uri != null) addScreenshots(screenshotUris, context, listOf(uri))
    }

    // Fallback below API 33; the document picker returns an empty list on cancel, and
    // addScreenshots returns early on an empty list.
    val pickDocumentsLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenMultipleDocuments(),
    ) { uris ->
        addScreenshots(screenshotUris, context, uris)
    }

    // ── 逻辑变量 ──
    val isSubmitEnabled = description.trim().isNotEmpty() &&
        contactInfo.trim().isNotEmpty() &&
        description.length <= 200 &&
        contactInfo.length <= 25 &&
        !isSubmitting

    // ── 提交 loading ──
    showLoadingDialog(isSubmitting, "提交中…")

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SurfaceColor)
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // ── 标题栏 ──
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(FieldBackgroundColor),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // actionEnabled is always true, so the title action stays clickable; submission is
            // blocked inside onSubtitleClick by isSubmitEnabled, which needs trimmed non-empty
            // text in both fields and no upload in progress.
            TitleBarContent(
                title = "意见反馈",
                leftIconPainter = painterResource(id = R.mipmap.ic_back),
                onBackClick = { navController.popBackStack() },
                subtitle = "提交",
                showSubtitle = true,
                actionEnabled = true,
                onSubtitleClick = {
                    if (isSubmitEnabled) {
                        // The keyboard is hidden first so it does not sit over the loading dialog.
                        keyboardController?.hide()
                        // Setting this shows the loading dialog and turns isSubmitEnabled false,
                        // so repeated taps do nothing until one of the three exit paths below
                        // resets it.
                        isSubmitting = true
                        scope.launch {
                            try {
                                // toList copies the current attachments, so removing a thumbnail
                                // during the upload does not change what is sent; description and
                                // contact go out as typed, without trimming.
                                ImageUploader.uploadImages(
                                    context = context,
                                    description = description,
                                    contact = contactInfo,
                                    images = screenshotUris.toList(),
                                )
                            } catch (e: CancellationException) {
                                // When the scope is cancelled, for example because the page leaves
                                // composition, the flag is cleared and the exception is rethrown
                                // so cancellation still propagates.
                                isSubmitting = false
                                throw e
                            } catch (e: Exception) {
                                // Other failures clear the flag and show the exception's message,
                                // or the fallback text when errorMessage supplies none; the user
                                // stays on the page with their input kept.
                                isSubmitting = false
                                Toaster.show(
                                    context.applicationContext,
                                    e.errorMessage("提交失败，请稍后重试"),
                                )
                                // Skips the success toast and the navigation below.
                                return@launch
                            }
                            isSubmitting = false
                            Toaster.show(context.applicationContext, "反馈已提交")
                            // popBackStack returns false when nothing was popped; navigateUp is
                            // then tried as the way out.
                            if (!navController.popBackStack()) {
                                navController.navigateUp()
                            }
                        }
                    }
                },
                actionTextColor = if (isSubmitEnabled) AccentColor else DisabledColor,
            )
        }

        // ── 滚动内容 ──
        Column(
            modifier = Modifier
                .background(PageBackgroundColor)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // 问题描述
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(PageBackgroundColor)
                    .height(220.dp)
                    .padding(12.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // Multi-line text keyboard that capitalises sentences, matching the free-form
                // description box.
                val (kbOpts, kbActions) = ImeFormKeyboard.keyboard(
                    keyboardType = KeyboardType.Text,
                    singleLine = false,
                    capitalization = KeyboardCapitalization.Sentences,
                )

                // An edit that would exceed 200 characters is dropped whole rather than cut: with
                // 190 characters, pasting 20 leaves the text unchanged.
                BasicTextField(
                    value = description,
                    onValueChange = { if (it.length <= 200) description = it },
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(bottom = 20.dp),
                    textStyle = TextStyle(color = TextColor, fontSize = 15.sp),
                    keyboardOptions = kbOpts,
                    keyboardActions = kbActions,
                    decorationBox = { innerTextField ->
                        Box {
                            // The hint is drawn under the inner field in the same Box, and only
                            // while the description is empty.
                            if (description.isEmpty()) {
                                Text(
                                    text = "请描述您的问题",
                                    color = HintColor,
                                    fontSize = 14.sp,
                                )
                            }
                            innerTextField()
                        }
                    },
                )
            }

            Spacer(modifier = Modifier.height(12.dp))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Removal is by value, so the first equal Uri is taken out; addScreenshots keeps
                // duplicates out of the list.
                screenshotUris.forEach { uri ->
                    ScreenshotThumb(uri = uri, onRemove = { screenshotUris.remove(uri) })
                }
                // The add tile disappears once 3 screenshots are attached, which matches the cap
                // in addScreenshots and launchPickerIfNotFull.
                if (screenshotUris.size < 3) {
                    UploadScreenshotTile(
                        onClick = {
                            // 单选结果由 pickMediaLauncher 解析，多选结果由 pickSingleLauncher 解析
                            launchPickerIfNotFull(
                                screenshotUris, context, imageOnlyRequest,
                                pickMediaLauncher, pickSingleLauncher, pickDocumentsLauncher,
                            )
                        },
                    )
                }
            }

            Spacer(modifier = Modifier.height(8.dp))

            // A 16dp grey band that separates the screenshot section from the contact field.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(16.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(SurfaceColor),
            )

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(FieldBackgroundColor),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                val (kbOpts, kbActions) = ImeFormKeyboard.keyboard(
                    keyboardType = KeyboardType.Text,
                    singleLine = true,
                )

                // Same rule as the description: an edit longer than 25 characters is ignored
                // entirely.
                TextField(
                    value = contactInfo,
                    onValueChange = { if (it.length <= 25) contactInfo = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = TextColor, fontSize = 15.sp),
                    placeholder = {
                        Text(text = "请填写您的微信/手机号，我们将与您联系", color = HintColor, fontSize = 14.sp)
                    },
                    keyboardOptions = kbOpts,
                    keyboardActions = kbActions,
                    singleLine = true,
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                        disabledContainerColor = Color.Transparent,
                        cursorColor = TextColor,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                        disabledIndicatorColor = Color.Transparent,
                    ),
                )
            }
        }

        // Footer hint placed outside the scrolling column, so it sits below the form content.
        Text(
            text = "提交联系方式，方便我们与您联系",
            modifier = Modifier
                .padding(horizontal = 20.dp)
                .padding(vertical = 16.dp),
            color = HintColor,
            fontSize = 14.sp,
        )
    }
}

// ============ 私有辅助函数 ============

private fun addScreenshots(
    screenshotUris: SnapshotStateList<Uri>,
    context: Context,
    newUris: List<Uri>,
) {
    // Cancelled pickers and document picks with nothing chosen arrive here as empty lists.
    if (newUris.isEmpty()) return

    val maxAllowed = 3
    // coerceAtLeast keeps the slot count from going negative if the list somehow holds more than
    // 3.
    val remainingSlots = (maxAllowed - screenshotUris.size).coerceAtLeast(0)
    if (remainingSlots <= 0) return

    // Uris are compared by their string form; distinctBy also removes repeats within the same
    // batch before the check against existing attachments.
    val existingUris = screenshotUris.mapTo(HashSet()) { it.toString() }
    val validNewUris = newUris
        .distinctBy { it.toString() }
        .filter { uri ->
            if (uri.toString() in existingUris) return@filter false
            // A non-null return from resolvePath is treated as an error message: it is shown, and
            // that Uri is skipped while the others still go through.
            val errorMessage = ImageUtils.resolvePath(context, uri)
            if (errorMessage != null) {
                Toaster.show(context.applicationContext, errorMessage)
                return@filter false
            }
            true
        }

    // Example: 1 screenshot attached, 4 documents picked, one already attached, gives 3 valid and
    // 2 slots, so this toast appears and only the first 2 are added.
    if (validNewUris.size > remainingSlots) {
        Toaster.show(
            context.applicationContext,
            "最多上传 $maxAllowed 张截图，本次只能再添加 $remainingSlots 张，已为您截取前 $remainingSlots 张",
        )
    }

    // take keeps the picker's order, so the earliest selections win when trimming.
    validNewUris.take(remainingSlots).forEach { uri ->
        screenshotUris.add(uri)
    }
}

/**
 * Parameter order differs from the call site's names: the call site passes its pickMediaLauncher
 * as pickSingleLauncher and its pickSingleLauncher as pickMediaLauncher, so each intent reaches
 * the launcher whose parser matches it. Swapping them would pair an intent with the wrong parser.
 */
private fun launchPickerIfNotFull(
    screenshotUris: SnapshotStateList<Uri>,
    context: Context,
    imageOnlyRequest: PickVisualMediaRequest,
    pickSingleLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    pickMediaLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    pickDocumentsLauncher: ManagedActivityResultLauncher<Array<String>, List<Uri>>,
) {
    // Recomputes the free slots at click time; a full list launches nothing.
    val remainingSlots = (3 - screenshotUris.size).coerceAtLeast(0)
    if (remainingSlots <= 0) return

    if (supportsPhotoPicker()) {
        // With one slot left, the single picker is used so at most one image can come back.
        if (remainingSlots == 1) {
            pickSingleLauncher.launch(
                PickSingleMedia.createIntent(context, imageOnlyRequest),
            )
        } else {
            // With 2 or 3 slots, the multi picker's limit equals the free slots: 1 attached gives
            // PickMultipleVisualMedia(2); coerceAtMost keeps the limit at 3 or below.
            pickMediaLauncher.launch(
                ActivityResultContracts.PickMultipleVisualMedia(remainingSlots.coerceAtMost(3))
                    .createIntent(context, imageOnlyRequest),
            )
        }
    } else {
        // The document picker has no count limit, so addScreenshots trims any extra selections and
        // shows its toast.
        pickDocumentsLauncher.launch(ImageMimeTypes)
    }
}

/**
 * Photo-picker intents are used only from API 33; older devices take the document route.
 */
private fun supportsPhotoPicker(): Boolean {
    return Build.VERSION.SDK_INT >= 33
}

/**
 * A 72dp cropped preview with a round close button in its top-end corner that calls onRemove.
 */
@Composable
private fun ScreenshotThumb(
    uri: Uri,
    onRemove: () -> Unit,
) {
    Box(
        modifier = Modifier.size(72.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        CoverAsyncImage(
            model = uri,
            contentDescription = "反馈截图",
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(6.dp)),
            contentScale = ContentScale.Crop,
        )
        // A 20dp circle made by a 10dp corner radius, with a translucent black fill so the white X
        // stays visible over any image.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(0.dp)
                .size(20.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(Color.Black.copy(alpha = 0.45f))
                .clickable(onClick = onRemove),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Rounded.Close,
                contentDescription = "移除",
                modifier = Modifier.size(14.dp),
                tint = Color.White,
            )
        }
    }
}

/**
 * An 80dp tile that opens a picker when tapped; FeedbackPage shows it only while fewer than 3
 * screenshots are attached.
 */
@Composable
private fun UploadScreenshotTile(
    onClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .size(80.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(SurfaceColor)
            .clickable(onClick = onClick)
            .padding(4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // weight(1f) lets the icon box fill the height above the label, which keeps the label at
        // the bottom and the icon centred above it.
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                painter = painterResource(id = R.mipmap.ic_add_image),
                contentDescription = "添加图片",
                modifier = Modifier.size(22.dp),
            )
        }
        Text(
            text = "上传截图",
            color = HintColor,
            fontSize = 12.sp,
        )
    }
}
