/*
 * Shows a Compose screen for editing the user's nickname, with the save action in the title bar.
 * The field starts from the nickname that ProfileRepository returns and keeps at most 12 code
 * points, both when it loads and on every edit. Saving is enabled only while the trimmed text has
 * 2 to 12 code points and no save is running. A click re-checks the length and the forbidden
 * words, runs ProfileUpdater2.updateNickname on the IO dispatcher, then closes the page on success
 * or shows a toast on failure.
 */
package app.drama.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import app.account.ProfileUpdater2
import app.common.Toaster
import app.profile.ForbiddenWords
import app.profile.ProfileRepository
import app.ui.components.ImeFormKeyboard
import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent
import api.ApiCalls
import com.fendetra.view.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun ProfileNicknameEditPage(navController: NavController) {
    SystemBarColors(statusBarColor = Color.White, lightStatusIcons = true)
    val context = LocalContext.current
    val keyboard = LocalSoftwareKeyboardController.current
    // This scope belongs to the composition, so a save still running is cancelled if the page
    // leaves composition.
    val scope = rememberCoroutineScope()

    // This flag blocks a second submit: it is set before the coroutine starts and cleared in
    // finally, and while it is true saveEnabled stays false.
    var saving by remember { mutableStateOf(false) }
    // The value is read only once, when the page enters composition, and is cut to 12 code points
    // so a longer stored name fits the same limit as typed input.
    var nickname by remember {
        mutableStateOf(
            truncateToCodePoints(
                ProfileRepository.getNickname(context),
                12
            )
        )
    }
    // Length is counted after trimming and in code points, so "  a😀 " counts as 2 and enables
    // saving, although "a😀" has a String.length of 3.
    val computeLen = codePointLength(nickname.trim())
    val saveEnabled = !saving && computeLen in 2..12

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackground)
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(cardBackground),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TitleBarContent(
                title = "修改内容",
                leftIconPainter = painterResource(R.mipmap.A),
                showSubtitle = true,
                showDivider = true,
                onBackClick = { navController.popBackStack() },
                subtitle = "保存",
                actionEnabled = saveEnabled,
                actionTextColor = buttonColor,
                onSubtitleClick = {
                    val name = nickname.trim()
                    val len = codePointLength(name)
                    if (len < 2 || len > 12) {
                        // The click handler checks the length again on the current state and
                        // returns early with a toast instead of saving.
                        Toaster.show(context, "昵称为 2～12 个字符")
                        return@TitleBarContent
                    }
                    if (ForbiddenWords.containsReservedName(name)) {
                        // The reserved-name check runs only on click and gets the trimmed name,
                        // the same string that would be saved.
                        Toaster.show(context, "昵称包含敏感词，请修改后重试")
                        return@TitleBarContent
                    }
                    saving = true
                    scope.launch {
                        try {
                            // withContext suspends the coroutine, so the keyboard, toast and
                            // navigation steps below run only after the update returns without
                            // throwing.
                            withContext(Dispatchers.IO) {
                                ProfileUpdater2.updateNickname(context.applicationContext, name)
                            }
                            keyboard?.hide()
                            Toaster.show(context, "修改个人信息成功")
                            navController.popBackStack()
                        } catch (ex: Exception) {
                            // Any exception, including a failed network call, ends in a toast
                            // built by ApiCalls.errorMessage with a fallback text, and the page
                            // stays open so the user can retry.
                            Toaster.show(
                                context,
                                ApiCalls.errorMessage(ex, "保存失败")
                            )
                        } finally {
                            // This runs on success, failure and cancellation alike, so the save
                            // action becomes enabled again after an error.
                            saving = false
                        }
                    }
                }
            )
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 8.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(cardBackground)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The helper returns keyboard options and actions as a pair, here for single-line
                // text with no automatic capitalization.
                val (kbOpt, kbAct) = ImeFormKeyboard.keyboard(
                    keyboardType = KeyboardType.Text,
                    singleLine = true,
                    capitalization = KeyboardCapitalization.None
                )
                // Typing or pasting beyond 12 code points keeps only the first 12, so the field
                // never holds more than the save rule allows.
                BasicTextField(
                    value = nickname,
                    onValueChange = { nickname = truncateToCodePoints(it, 12) },
                    modifier = Modifier
                        .weight(1f)
                        .defaultMinSize(minHeight = 24.dp),
                    textStyle = TextStyle(color = textColor, fontSize = 16.sp),
                    keyboardOptions = kbOpt,
                    keyboardActions = kbAct,
                    singleLine = true,
                    maxLines = 1,
                    decorationBox = { inner ->
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .defaultMinSize(minHeight = 24.dp),
                            contentAlignment = Alignment.CenterStart
                        ) {
                            // The placeholder checks the untrimmed text, so a field that holds
                            // only spaces hides it even though saving stays disabled.
                            if (nickname.isEmpty()) {
                                Text(
                                    text = "输入昵称",
                                    color = hintColor,
                                    fontSize = 16.sp,
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }
                            // The decoration box has to call inner exactly once, or the editable
                            // text and cursor are not drawn.
                            inner()
                        }
                    }
                )
                // The clear button appears only for non-empty text, and tapping it sets the text
                // to empty, which turns the save action off because the length drops to 0.
                if (nickname.isNotEmpty()) {
                    Box(
                        modifier = Modifier
                            .padding(start = 8.dp)
                            .size(20.dp)
                            .clip(CircleShape)
                            .background(hintColor.copy(alpha = 0.35f))
                            .clickable { nickname = "" },
                        contentAlignment = Alignment.Center
                    ) {
                        Image(
                            painter = painterResource(id = R.mipmap.K0),
                            contentDescription = "清除",
                            modifier = Modifier.padding(bottom = 0.dp)
                        )
                    }
                }
            }
            Text(
                text = "支持中文、英文、数字、符号与表情等；2～12 个字符。",
                color = hintColor,
                fontSize = 12.sp,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
            )
        }
    }
}

/**
 * These colors are shared by the page background, the cards, the input text, the save action and
 * the hints.
 */
private val pageBackground = Color(0xFFF5F5F5)
private val cardBackground = Color.White
private val textColor = Color(0xFF333333)
private val buttonColor = Color(0xFFFF6600)
private val hintColor = Color(0xFF999999)

/**
 * Counts Unicode code points rather than UTF-16 chars, so "😀" counts as 1 although its
 * String.length is 2.
 */
private fun codePointLength(value: String): Int =
    Character.codePointCount(value, 0, value.length)

// Cuts the text to at most maxCodePoints code points without splitting surrogate pairs.
private fun truncateToCodePoints(text: String, maxCodePoints: Int): String {
    // These are fast paths: empty text or text already within the limit is returned unchanged
    // without the scan.
    if (text.isEmpty()) return text
    if (codePointLength(text) <= maxCodePoints) return text
    var index = 0
    var count = 0
    // Each step moves by one or two chars, depending on whether the code point is a surrogate
    // pair. For "ab😀cd" with a limit of 3, the index goes 1, 2 and then 4, and the count stops at
    // 3.
    while (index < text.length && count < maxCodePoints) {
        val code = text.codePointAt(index)
        index += Character.charCount(code)
        count++
    }
    // The index always ends on a code point boundary, so the result is "ab😀" and no half of a
    // surrogate pair is kept.
    return text.substring(0, index)
}
