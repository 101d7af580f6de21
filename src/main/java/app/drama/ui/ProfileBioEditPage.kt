/*
 * Shows a screen for editing the profile bio and saving it. The field starts from
 * ProfileRepository's stored bio, and edits are capped at 15 characters. The title bar's save
 * action calls onSave, which trims the text, checks its length and ForbiddenWords, then runs
 * ProfileUpdater2.updateBio on the IO dispatcher. On success it hides the keyboard, shows a toast
 * and pops the back stack; on any other exception it shows a toast built by ApiCalls.errorMessage.
 * The saving flag is shared by onSave and canSave, so the save action's enabled value follows the
 * request.
 */
package app.drama.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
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
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Page colors and corner radius; borderColor is passed as the save action's text color.
 */
private val pageBackground = Color(0xFFF5F5F5)
private val whiteColor     = Color.White
private val textColor      = Color(0xFF333333)
/**
 * Used for both the placeholder text and the character counter.
 */
internal val counterColor   = Color(0xFF999999)
private val borderColor    = Color(0xFFFF6600)
private val dividerColor   = Color(0xFFECECEC)
private val cornerRadius: Dp = 10.dp

@Composable
fun ProfileBioEditPage(navController: NavController) {
    SystemBarColors(Color.White, true)
    val context = LocalContext.current
    val sc      = LocalSoftwareKeyboardController.current
    val scope   = rememberCoroutineScope()

    // True from just before the save coroutine starts until its finally block runs.
    var saving by remember { mutableStateOf(false) }
    // remember has no key, so the stored bio is read when this page enters composition and is not
    // reloaded on recomposition.
    var bio    by remember { mutableStateOf(ProfileRepository.getBioOrDefault(context)) }

    // Whitespace-only input counts as empty: "   " trims to "" and gives false, as does any input
    // while a save is in flight.
    val canSave = !saving && bio.trim().isNotEmpty()

    // A local function, so it reads the bio and saving values current when it is called and is
    // passed to the title bar as a reference.
    fun onSave() {
        val trimmed = bio.trim()
        // onSave does not check canSave itself, so the empty case is rejected again here.
        if (trimmed.isEmpty()) return
        // Edits cannot grow past 15 in onValueChange, but the value loaded from ProfileRepository is
        // not. A longer stored bio is caught here.
        if (trimmed.length > 15) {
            Toaster.show(context, "简介最多 15 字"); return
        }
        if (ForbiddenWords.containsSensitiveWord(trimmed)) {
            Toaster.show(context, "简介包含敏感词，请修改后重试"); return
        }
        // Set before launching so canSave turns false at once and the save action is passed as
        // disabled during the request.
        saving = true
        scope.launch {
            try {
                // updateBio runs off the main thread; the code after it resumes on the composition
                // scope's dispatcher.
                withContext(Dispatchers.IO) {
                    ProfileUpdater2.updateBio(context.applicationContext, trimmed)
                }
                sc?.hide()
                Toaster.show(context, "修改个人信息成功")
                navController.popBackStack()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Toaster.show(context, ApiCalls.errorMessage(e, "保存失败"))
            } finally {
                // Runs after success, failure and cancellation alike, so the flag is cleared even
                // after popBackStack.
                saving = false
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().background(pageBackground).statusBarsPadding(),
        verticalArrangement   = Arrangement.Top,
        horizontalAlignment   = Alignment.Start,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().background(whiteColor),
            verticalArrangement   = Arrangement.Top,
            horizontalAlignment   = Alignment.Start,
        ) {
            TitleBarContent(
                title                 = "个人简介",
                leftIconPainter                  = painterResource(R.mipmap.A),
                onBackClick         = { navController.popBackStack() },
                subtitle            = "保存",
                showSubtitle            = true,
                showDivider         = true,
                onSubtitleClick       = ::onSave,
                actionTextColor = borderColor,
                actionEnabled        = canSave,
            )
        }

        // Scrolls under the fixed title bar, with an 8 dp gap above the input card.
        Column(
            modifier            = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(top = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            RoundedCornerShape(cornerRadius)
            Box(
                modifier         = Modifier.fillMaxWidth().defaultMinSize(minHeight = 120.dp).background(whiteColor),
                contentAlignment = Alignment.TopStart,
            ) {
                // Returns a pair that is destructured into the keyboard options and actions passed
                // to the TextField.
                val (keyboardOptions, keyboardActions) = ImeFormKeyboard.keyboard(
                    KeyboardType.Text,
                    true,
                    KeyboardCapitalization.Sentences,
                )
                TextField(
                    value         = bio,
                    onValueChange = { v -> if (v.length <= 15 || v.length < bio.length) bio = v },
                    modifier      = Modifier.fillMaxWidth().padding(end = 48.dp, bottom = 4.dp),
                    textStyle     = TextStyle(color = textColor, fontSize = 16.sp),
                    placeholder   = {
                        Text(
                            text      = "添加你的个人简介",
                            color     = counterColor,
                            fontSize  = 16.sp,
                            textAlign = TextAlign.Start,
                        )
                    },
                    minLines = 4,
                    shape  = RoundedCornerShape(cornerRadius),
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor    = Color.Transparent,
                        unfocusedContainerColor  = Color.Transparent,
                        disabledContainerColor   = Color.Transparent,
                        cursorColor              = textColor,
                        focusedIndicatorColor    = Color.Transparent,
                        unfocusedIndicatorColor  = Color.Transparent,
                        disabledIndicatorColor   = Color.Transparent,
                    ),
                    keyboardOptions = keyboardOptions,
                    keyboardActions = keyboardActions,
                )
                // Counts the untrimmed length, so a longer stored bio shows as, for example,
                // "20/15" until it is shortened.
                Text(
                    text     = "${bio.length}/15",
                    modifier = Modifier.align(Alignment.BottomEnd).padding(end = 16.dp, bottom = 14.dp),
                    color    = counterColor,
                    fontSize = 12.sp,
                )
            }
        }
    }
}
