/*
 * Renders the personal profile screen and runs its edits. Profile values are read straight from
 * ProfileRepository and ProfileStore each time the page composes. Two page-level states tie the
 * async work back to the UI. profileRefreshKey is bumped after every successful save and forces
 * the avatar image to reload. isUploading shows the loading dialog during an avatar upload. The
 * avatar path goes from the image picker to validation, then to a 200×200 oval crop, then to
 * onCropResult and saveProfile on Dispatchers.IO. Gender and birthday are chosen in bottom sheets
 * and saved through saveWithRefresh, while nickname and bio open separate routes.
 */
package app.drama.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import api.ApiCalls
import app.account.ProfileUpdater2
import app.common.Toaster
import app.profile.AvatarUtils
import app.profile.Gender
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.graphics.Paint
import android.os.Build
import android.widget.EditText
import android.widget.NumberPicker
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import coil3.compose.AsyncImage
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.fendetra.view.R
import app.account.ProfileStore
import crop.DukeCropImageContract
import app.profile.ProfileRepository
import app.ui.components.ClearSystemDimBehind
import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent
import app.ui.components.modalBottomSheetScrimColor
import app.ui.components.overlayOnWindowContent
import app.ui.dialog.showLoadingDialog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import java.time.LocalDate
import java.time.YearMonth
import java.util.Locale

/**
 * Used by saveGender, which runs it inside saveWithRefresh's Dispatchers.IO block, so any
 * exception from the update ends in that function's catch and is shown as a toast.
 */
suspend fun syncProfile(context: Context, gender: Gender) {
    ProfileUpdater2.updateGender(context, gender)
}

/**
 * Receives the zero-padded year-month-day string built by profileBirthdaySheetBody and runs on
 * Dispatchers.IO through saveWithRefresh.
 */
suspend fun updateProfile(context: Context, birthday: String) {
    ProfileUpdater2.updateBirthday(context, birthday)
}

/**
 * Uploads a cropped avatar: on Dispatchers.IO the image at uri is saved, Base64-encoded and sent
 * with updateAccountRemote. A null result from either AvatarUtils step becomes an
 * IllegalStateException through error(), so it lands in the generic catch and is toasted like any
 * network failure. counter is the page's refresh key and savingState its uploading flag, which
 * onCropResult turned on; the finally block clears that flag on success, failure and cancellation
 * alike.
 */
suspend fun saveProfile(
    context: Context,
    uri: Uri,
    counter: MutableIntState,
    savingState: MutableState<Boolean>
) {
    try {
        withContext(Dispatchers.IO) {
            val sliceCodeResult = AvatarUtils.saveCroppedAvatar(context, uri)
                ?: error("头像处理失败")
            val dispatchNotifyResult = AvatarUtils.toBase64(sliceCodeResult)
                ?: error("头像处理失败")
            ProfileUpdater2.updateAccountRemote(context, dispatchNotifyResult)
        }
        // Incremented only after the IO block returns normally, so a failed upload leaves the old
        // avatar key and image in place.
        counter.intValue++
        Toaster.show(context, "修改个人信息成功")
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        Toaster.show(context, ApiCalls.errorMessage(error, "保存失败"))
    } finally {
        savingState.value = false
    }
}

suspend fun CoroutineScope.invokeBlock(block: suspend () -> Unit) {
    block.invoke()
}

private val pageBackgroundColor = Color(0xFFF5F5F5)
private val cardColor = Color.White
val profileTextColor = Color(0xFF333333)
private val secondaryTextColor = Color(0xFF999999)
private val dividerColor = Color(0xFFECECEC)
/**
 * Fills the 8 dp strip between the profile card and the account card.
 */
private val sectionBackgroundColor = Color(0xFFF0F0F0)
/**
 * The Long literal is narrowed to a packed ARGB Int because the cropper options take Int colors.
 * It has the same value as profileTextColor.
 */
const val toolbarIconColor = 0xFF333333.toInt()

/**
 * Builds the profile screen. The profile fields below are plain reads, not remembered state, so
 * they are read again whenever this function recomposes, for example when a sheet flag changes
 * after a save.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun personalProfilePage(navController: NavController) {
    SystemBarColors(Color.White, true)
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    var showGenderSheet by remember { mutableStateOf(false) }
    var showBirthdaySheet by remember { mutableStateOf(false) }
    // Kept as state holders as well as delegated vars because onCropResult and saveProfile receive
    // the MutableState objects and write them from a coroutine after this call has returned.
    val profileRefreshKeyState = remember { mutableIntStateOf(0) }
    var profileRefreshKey by profileRefreshKeyState
    val isUploadingState = remember { mutableStateOf(false) }
    var isUploading by isUploadingState
    val repo = ProfileRepository
    val nickname = repo.getNicknameOrDefault(context)
    val gender = repo.getGender(context)
    val birthday = repo.getBirthdayOrDefault(context)
    val bio = repo.getBioOrDefault(context)
    val userId = repo.getUserDisplayId(context)
    val avatarSource = ProfileStore.resolveAvatarFile(context, null)
    // skipPartiallyExpanded makes each sheet open straight to its full height.
    val genderSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val birthdaySheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Declared before the picker launcher because the picker's result callback hands the chosen
    // uri to this launcher to start cropping.
    val cropLauncher = rememberLauncherForActivityResult(DukeCropImageContract()) { result ->
        onCropResult(coroutineScope, isUploadingState, context, profileRefreshKeyState, result)
    }
    val imagePickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        onImagePicked(context, cropLauncher, uri)
    }
    // Driven by isUploading, which onCropResult sets true and saveProfile's finally block resets.
    showLoadingDialog(isUploading, "上传中…")

    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(pageBackgroundColor)
                .statusBarsPadding()
        ) {
            // The title bar sits outside the scrolling column below, so it stays fixed while the
            // profile cards scroll.
            Column(modifier = Modifier.fillMaxWidth().background(cardColor)) {
                TitleBarContent(
                    title = "个人资料",
                    leftIconPainter = painterResource(id = R.mipmap.A),
                    onBackClick = { navigateBack(navController) },
                    showDivider = true,
                )
            }
            Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                // profileRefreshKey goes to the avatar row as its reload key; the other rows show
                // the values read above.
                profileWhiteCard {
                    profileInfoColumn(
                        avatarFile = avatarSource,
                        onAvatarClick = { launchImagePicker(imagePickerLauncher) },
                        nickname = nickname,
                        onNicknameClick = { navigateToNicknameEdit(navController) },
                        gender = gender,
                        onGenderClick = { showGenderSheet = true },
                        birthday = birthday,
                        onBirthdayClick = { showBirthdaySheet = true },
                        bio = bio,
                        onBioClick = { navigateToBioEdit(navController) },
                        avatarRefreshKey = profileRefreshKey
                    )
                }
                Spacer(modifier = Modifier.fillMaxWidth().height(8.dp).background(sectionBackgroundColor))
                profileWhiteCard {
                    profileAccountRow(userId)
                }
                Spacer(modifier = Modifier.height(24.dp))
            }
        }
        // The sheet is in composition only while its flag is true; dismissing it clears the flag,
        // and a successful save clears it through onGenderSaved.
        if (showGenderSheet) {
            ModalBottomSheet(
                onDismissRequest = { showGenderSheet = false },
                sheetState = genderSheetState,
                containerColor = cardColor,
                scrimColor = modalBottomSheetScrimColor()
            ) {
                // saveWithRefresh calls onProfileChanged before onGenderSaved, so the refresh key
                // is bumped before the sheet closes and the toast appears; on failure neither runs
                // and the sheet stays open.
                genderSheetBody(
                    context = context,
                    onGenderSaved = {
                        showGenderSheet = false
                        Toaster.show(context, "修改个人信息成功")
                    },
                    coroutineScope = coroutineScope,
                    onProfileChanged = { profileRefreshKey++ }
                )
            }
        }
        // Because the sheet leaves composition when closed, the picker's remembered starting date
        // is read again from the repository each time it opens.
        if (showBirthdaySheet) {
            ModalBottomSheet(
                onDismissRequest = { showBirthdaySheet = false },
                sheetState = birthdaySheetState,
                containerColor = cardColor,
                scrimColor = modalBottomSheetScrimColor()
            ) {
                // The confirmed date string is ignored here, since it has already been saved by
                // the time onConfirm runs.
                birthdaySheetBody(
                    context = context,
                    onCancel = { showBirthdaySheet = false },
                    onConfirm = { _ ->
                        showBirthdaySheet = false
                        Toaster.show(context, "修改个人信息成功")
                    },
                    coroutineScope = coroutineScope,
                    onProfileChanged = { profileRefreshKey++ }
                )
            }
        }
    }
}

/**
 * Gives each group of rows a full-width white background on the grey page.
 */
@Composable
private fun profileWhiteCard(content: @Composable ColumnScope.() -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().background(cardColor)) {
        content()
    }
}

/**
 * Stacks the avatar, nickname, gender, birthday and bio rows with a divider between each pair;
 * each row only forwards its click to the callback given here.
 */
@Composable
private fun profileInfoColumn(
    avatarFile: Any?,
    onAvatarClick: () -> Unit,
    nickname: String,
    onNicknameClick: () -> Unit,
    gender: Gender,
    onGenderClick: () -> Unit,
    birthday: String,
    onBirthdayClick: () -> Unit,
    bio: String,
    onBioClick: () -> Unit,
    avatarRefreshKey: Int
) {
    profileAvatarRow(avatarFile, onAvatarClick, avatarRefreshKey)
    profileDivider()
    profileNavRow("昵称", nickname, onNicknameClick)
    profileDivider()
    profileNavRow("性别", gender.displayName(), onGenderClick)
    profileDivider()
    profileNavRow("生日", birthday, onBirthdayClick)
    profileDivider()
    profileNavRow("个人简介", bio, onBioClick)
}

@Composable
private fun profileDivider() {
    HorizontalDivider(thickness = 1.dp, color = dividerColor, modifier = Modifier.fillMaxWidth())
}

/**
 * The value text takes the remaining width with weight 1f, is right-aligned and cut to one line
 * with an ellipsis, so a long nickname or bio cannot push the trailing icon out of the row.
 */
@Composable
private fun profileNavRow(label: String, value: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = label, fontSize = 16.sp, color = profileTextColor, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(
            text = value,
            modifier = Modifier.weight(1f).padding(start = 12.dp, end = 10.dp),
            fontSize = 14.sp,
            color = secondaryTextColor,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.End
        )
        Image(painter = painterResource(id = R.mipmap.C), contentDescription = null, modifier = Modifier.size(16.dp))
    }
}

/**
 * The same placeholder painter is used while loading and on error, so a missing or unreadable
 * avatar shows the default image.
 */
@Composable
private fun profileAvatarRow(avatarFile: Any?, onClick: () -> Unit, avatarRefreshKey: Int) {
    val placeholder = painterResource(id = R.mipmap.R)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight 1f on the label pushes the 32 dp circular avatar and the trailing icon to the
        // row's end.
        Text(text = "头像", modifier = Modifier.weight(1f), fontSize = 16.sp, color = profileTextColor)
        Box(modifier = Modifier.size(32.dp).clip(CircleShape).background(Color(0xFFE0E0E0))) {
            // The refresh key forces the image to reload after a new avatar is uploaded.
            key(avatarFile, avatarRefreshKey) {
                AsyncImage(
                    model = avatarFile,
                    contentDescription = "头像",
                    modifier = Modifier.fillMaxSize(),
                    placeholder = placeholder,
                    error = placeholder,
                    contentScale = ContentScale.Crop
                )
            }
        }
        Image(
            painter = painterResource(id = R.mipmap.C),
            contentDescription = null,
            modifier = Modifier.padding(start = 8.dp).size(16.dp)
        )
    }
}

/**
 * Display-only row: unlike the rows above, it has no click handler.
 */
@Composable
private fun profileAccountRow(userId: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = "账号", modifier = Modifier.weight(1f), fontSize = 16.sp, color = profileTextColor)
        Text(text = userId, fontSize = 14.sp, color = secondaryTextColor)
    }
}

/**
 * Lists one tappable row per Gender entry; a tap starts saveGender at once, with no separate
 * confirm step.
 */
@Composable
private fun genderSheetBody(
    context: Context,
    onGenderSaved: () -> Unit,
    coroutineScope: CoroutineScope,
    onProfileChanged: () -> Unit
) {
    ClearSystemDimBehind()
    Column(modifier = Modifier.overlayOnWindowContent().padding(bottom = 24.dp)) {
        Text(
            text = "选择性别",
            fontSize = 16.sp,
            color = profileTextColor,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp)
        )
        for (gender in Gender.entries) {
            Text(
                text = gender.displayName(),
                fontSize = 16.sp,
                color = profileTextColor,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        saveGender(
                            context,
                            gender,
                            onGenderSaved,
                            coroutineScope,
                            onProfileChanged,
                        )
                    }
                    .padding(horizontal = 20.dp, vertical = 16.dp)
            )
            HorizontalDivider(thickness = 1.dp, color = dividerColor)
        }
    }
}

/**
 * Routes the picker's confirm through saveBirthday, so the page's onConfirm runs only after the
 * save succeeds.
 */
@Composable
private fun birthdaySheetBody(
    context: Context,
    onCancel: () -> Unit,
    onConfirm: (String) -> Unit,
    coroutineScope: CoroutineScope,
    onProfileChanged: () -> Unit
) {
    ClearSystemDimBehind()
    Box(modifier = Modifier.fillMaxWidth().overlayOnWindowContent(), contentAlignment = Alignment.TopStart) {
        profileBirthdaySheetBody(
            onCancel = onCancel,
            onConfirm = { ymd -> saveBirthday(context, ymd, onConfirm, coroutineScope, onProfileChanged) }
        )
    }
}

/**
 * Shows cancel, a title and confirm above a wheel-style DatePickerView. Confirm reads the view's
 * selected year, month and day and zero-pads them, so year 5, month 3, day 7 gives 0005-03-07.
 */
@Composable
private fun profileBirthdaySheetBody(
    onCancel: () -> Unit,
    onConfirm: (String) -> Unit
) {
    val context = LocalContext.current
    // Remembered with no key, so the starting date stays fixed while the sheet is open; blank,
    // unparsable or future values start the picker at today.
    val initialDate = remember { parseBirthday(ProfileRepository.getBirthday(context)) }
    // Set by both factory and update so confirm reads the live Android view; while it is still
    // null, a confirm tap does nothing.
    var datePickerView by remember { mutableStateOf<DatePickerView?>(null) }
    Column(modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            TextButton(onClick = onCancel) { Text("取消") }
            Text("选择生日", fontSize = 16.sp, color = profileTextColor, modifier = Modifier.weight(1f))
            TextButton(onClick = {
                datePickerView?.let { view ->
                    val (year, month, day) = view.getSelectedDate()
                    // Locale.US keeps the digits ASCII whatever the device locale, matching the
                    // ISO form that LocalDate.parse reads back in parseBirthday.
                    onConfirm(String.format(Locale.US, "%04d-%02d-%02d", year, month, day))
                }
            }) { Text("确定") }
        }
        HorizontalDivider(thickness = 1.dp, color = dividerColor)
        // factory builds the view once with the initial date; update runs on later recompositions
        // and keeps datePickerView pointing at the same view.
        AndroidView(
            factory = { ctx ->
                DatePickerView(ctx, initialDate.first, initialDate.second, initialDate.third).also { datePickerView = it }
            },
            modifier = Modifier.fillMaxWidth().height(220.dp).padding(horizontal = 8.dp, vertical = 4.dp),
            update = { v -> datePickerView = v }
        )
    }
}

private fun navigateBack(navController: NavController) {
    navController.popBackStack()
}

/**
 * launchSingleTop stops a double tap from stacking a second copy of the edit screen when it is
 * already on top.
 */
private fun navigateToNicknameEdit(navController: NavController) {
    navController.navigate("profile_edit_nickname") { launchSingleTop = true }
}

private fun navigateToBioEdit(navController: NavController) {
    navController.navigate("profile_edit_bio") { launchSingleTop = true }
}

/**
 * ImageOnly limits the system picker to images.
 */
private fun launchImagePicker(
    imagePickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>
) {
    imagePickerLauncher.launch(
        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
    )
}

/**
 * The picker yields null when the user backs out without choosing, and that case is ignored.
 * validateAvatar returns an error message or null; a message is shown as a toast and cropping is
 * not started.
 */
private fun onImagePicked(
    context: Context,
    cropLauncher: ManagedActivityResultLauncher<CropImageContractOptions, CropImageView.CropResult>,
    uri: Uri?
) {
    if (uri == null) return
    val validationError = AvatarUtils.validateAvatar(context, uri)
    if (validationError != null) {
        Toaster.show(context, validationError)
        return
    }
    launchAvatarCrop(cropLauncher, uri)
}

/**
 * Opens the cropper on the picked image with a fixed 1:1 oval frame, rotation and flipping turned
 * off, pinch zoom up to 8x and guidelines shown.
 */
private fun launchAvatarCrop(
    cropLauncher: ManagedActivityResultLauncher<CropImageContractOptions, CropImageView.CropResult>,
    uri: Uri
) {
    CropImageContractOptions(uri, CropImageOptions().apply {
        cropShape = CropImageView.CropShape.OVAL
        fixAspectRatio = true
        aspectRatioX = 1
        aspectRatioY = 1
        // The source image is already given by uri, so the cropper's own camera and gallery
        // choices are turned off.
        imageSourceIncludeCamera = false
        imageSourceIncludeGallery = false
        allowRotation = false
        allowFlipping = false
        multiTouchEnabled = true
        centerMoveEnabled = true
        maxZoom = 8
        guidelines = CropImageView.Guidelines.ON
        // With RESIZE_EXACT the cropped output is scaled to exactly 200 by 200 pixels, whatever
        // area the user framed.
        outputRequestWidth = 200
        outputRequestHeight = 200
        outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_EXACT
        activityTitle = "裁剪头像"
        cropMenuCropButtonTitle = "确定"
        // White toolbar with dark menu icons, using toolbarIconColor as the Int color.
        toolbarColor = android.graphics.Color.WHITE
        activityMenuIconColor = toolbarIconColor
    }).also { cropLauncher.launch(it) }
}

// Runs the save off the main thread, then refreshes the page or shows the error.
private fun saveWithRefresh(
    coroutineScope: CoroutineScope,
    context: Context,
    onProfileChanged: () -> Unit,
    block: suspend () -> Unit,
    onSuccess: () -> Unit
) {
    // The scope comes from the page's rememberCoroutineScope, so a save still running is cancelled
    // if the page leaves composition.
    coroutineScope.launch {
        try {
            // Only the block moves to Dispatchers.IO; the callbacks after it run back on the
            // scope's own dispatcher.
            withContext(Dispatchers.IO) { block() }
            // The refresh key is bumped before onSuccess closes the sheet and shows the toast; if
            // block throws, neither callback runs.
            onProfileChanged()
            onSuccess()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Toaster.show(context, ApiCalls.errorMessage(e, "保存失败"))
        }
    }
}

/**
 * Saves the tapped gender; onGenderSaved runs only after the save succeeds.
 */
private fun saveGender(
    context: Context,
    gender: Gender,
    onGenderSaved: () -> Unit,
    coroutineScope: CoroutineScope,
    onProfileChanged: () -> Unit
) {
    saveWithRefresh(coroutineScope, context, onProfileChanged, { syncProfile(context, gender = gender) }) {
        onGenderSaved()
    }
}

/**
 * onConfirm receives the same ymd string that was saved, and only after the save succeeds.
 */
private fun saveBirthday(
    context: Context,
    ymd: String,
    onConfirm: (String) -> Unit,
    coroutineScope: CoroutineScope,
    onProfileChanged: () -> Unit
) {
    saveWithRefresh(coroutineScope, context, onProfileChanged, { updateProfile(context, birthday = ymd) }) {
        onConfirm(ymd)
    }
}

/**
 * Starts the avatar upload only for a successful crop that has an output uri; a cancelled or
 * failed crop returns silently. The uploading flag is set before launching so the loading dialog
 * shows at once, and saveProfile clears it when done.
 */
private fun onCropResult(
    coroutineScope: CoroutineScope,
    onUploadingChange: MutableState<Boolean>,
    context: Context,
    onProfileChanged: MutableIntState,
    result: CropImageView.CropResult
) {
    if (result.isSuccessful && result.uriContent != null) {
        val uri = result.uriContent!!
        onUploadingChange.value = true
        coroutineScope.launch {
            saveProfile(context, uri, counter = onProfileChanged, savingState = onUploadingChange)
        }
    }
}

// Falls back to today for blank, invalid or future dates.
private fun parseBirthday(birthday: String): Triple<Int, Int, Int> {
    val today = LocalDate.now()
    val parsed = if (!birthday.isBlank()) {
        try {
            // LocalDate.parse accepts only ISO yyyy-MM-dd text; any other form throws and is
            // treated like a blank value.
            LocalDate.parse(birthday)
        } catch (e: Exception) {
            null
        }
    } else {
        null
    }
    val date = when {
        parsed == null -> today
        parsed.isAfter(today) -> today
        else -> parsed
    }
    // The month is 1-based through monthValue, the same convention createDateFromParts and the
    // saved birthday string use.
    return Triple(date.year, date.monthValue, date.dayOfMonth)
}

// Keeps the date between 1900-01-01 and today.
internal fun createDateFromParts(year: Int, month: Int, day: Int): Triple<Int, Int, Int> {
    val today = LocalDate.now()
    // Year is clamped first because the allowed month and day ranges below depend on it.
    val clampedYear = year.coerceIn(1900, today.year)
    // In the current year, months after today's month are cut off; any other year allows 1 to 12.
    val clampedMonth = month.coerceIn(1, if (clampedYear == today.year) today.monthValue else 12)
    // lengthOfMonth follows leap years, so for a past non-leap year, month 2 with day 31 gives day
    // 28, and gives day 29 in a leap year.
    val lengthOfMonth = YearMonth.of(clampedYear, clampedMonth).lengthOfMonth()
    val clampedDay = day.coerceIn(
        1,
        if (clampedYear == today.year && clampedMonth == today.monthValue) {
            minOf(lengthOfMonth, today.dayOfMonth)
        } else {
            lengthOfMonth
        }
    )
    return Triple(clampedYear, clampedMonth, clampedDay)
}

// Before API 29 the selector wheel paint can only be recolored through reflection.
internal fun NumberPicker.setPickerTextColor(color: Int) {
    // On API 29 and later the public textColor setter is used, and the reflective paint update
    // below still runs on every version.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        textColor = color
    }
    try {
        // Any failure to find or read the private field is swallowed, leaving the wheel paint as
        // it was.
        val paintField = NumberPicker::class.java.getDeclaredField("mSelectorWheelPaint")
        paintField.isAccessible = true
        (paintField.get(this) as? Paint)?.color = color
    } catch (_: Throwable) {
    }
    // Any EditText child, which shows the current value, is colored separately, for both its text
    // and its hint.
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        if (child is EditText) {
            child.setTextColor(color)
            child.setHintTextColor(color)
        }
    }
    // Forces a redraw so the new colors show without waiting for the next scroll.
    invalidate()
}
