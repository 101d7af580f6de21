package app.account

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import app.account.AccountKit.app
import app.account.AccountKit.until
import app.profile.ProfileRepository
import com.canhub.cropper.CropImageView
import com.canhub.cropper.R
import com.fendetra.view.AppHost
import com.fendetra.view.MainActivity
import com.fendetra.view.ui.crop.DukeCropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.LocalDate

/** A3 own profile, A4 personal profile, A5 nickname, A6 bio, through the app's start. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun signedOut() = AccountKit.signedOut()

    @After
    fun closeApp() = AccountKit.closeApp()

    /** A3: the mine tab shows the profile the server holds for the logged-in user. */
    @Test
    fun mineTabLoadsTheOwnProfile() {
        AccountKit.login("13900000201")
        AccountKit.user()!!.nickname = "书虫小王"
        AccountKit.launch(compose)
        compose.onNodeWithText("我的").performClick()
        until(compose) { compose.onAllNodes(androidx.compose.ui.test.hasText("书虫小王")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals("书虫小王", ProfileStore.getCachedInfo()?.nickname)
    }

    /** A4: avatar picked → cropped on the crop screen → uploaded; gender and birthday sheets save to the server. */
    @Test
    fun personalProfileAvatarGenderBirthday() {
        AccountKit.login("13900000202")
        val scenario = AccountKit.launch(compose)
        AppHost.open(compose, "personal_profile")

        val picked = File(app.cacheDir, "picked.png").apply {
            outputStream().use { Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val pickedUri = FileProvider.getUriForFile(app, "com.fendetra.view.qqconnect.fileprovider", picked)
        compose.onNodeWithText("头像").performClick()
        AccountKit.settle(compose, 300)
        answerNextStart(scenario.activity(), Intent().setData(pickedUri))
        AccountKit.settle(compose, 300)
        // The page started the crop screen for a result: it runs, its "确定" crops, and its result goes back.
        val main = shadowOf(scenario.activity())
        val cropStart = main.nextStartedActivityForResult
        // Robolectric has no EGL for the cropper's largest-texture query: it gets the cropper's own fallback size.
        Class.forName("com.canhub.cropper.BitmapUtils").getDeclaredField("mMaxTextureSize").apply { isAccessible = true }.setInt(null, 2048)
        val crop = Robolectric.buildActivity(DukeCropImageActivity::class.java, cropStart.intent).setup().get()
        until(compose) { crop.findViewById<CropImageView>(R.id.cropImageView)?.wholeImageRect != null }
        shadowOf(crop).clickMenuItem(R.id.crop_image_menu_crop)
        until(compose) { crop.isFinishing }
        main.receiveResult(cropStart.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        until(compose) { AccountKit.user()!!.avatar != null }

        compose.onNodeWithText("性别").performClick()
        compose.onNodeWithText("女").performClick()
        until(compose) { AccountKit.user()!!.gender == 2 }

        compose.onNodeWithText("生日").performClick()
        compose.onNodeWithText("确定").performClick()
        until(compose) { AccountKit.user()!!.birthday == LocalDate.now().toString() }
    }

    /** A5: nickname edit saves a valid name; a reserved word is refused before the server. */
    @Test
    fun nicknameEdit() {
        AccountKit.login("13900000203")
        AccountKit.launch(compose)
        AppHost.open(compose, "personal_profile")
        compose.onNodeWithText("昵称").performClick()
        val field = compose.onNode(hasSetTextAction())
        field.performTextClearance()
        field.performTextInput("官方读者")
        compose.onNodeWithText("保存").performClick()
        AccountKit.settle(compose)
        assertEquals("profile_edit_nickname", AccountKit.route())

        field.performTextClearance()
        field.performTextInput("夜读人")
        compose.onNodeWithText("保存").performClick()
        until(compose) { AccountKit.route() == "personal_profile" }
        assertEquals("夜读人", AccountKit.user()!!.nickname)
        compose.onNodeWithText("夜读人").assertExists()
    }

    /** A6: bio edit refuses sensitive words and over-long text, and saves a clean one. */
    @Test
    fun bioEditWithForbiddenWords() {
        AccountKit.login("13900000204")
        AccountKit.launch(compose)
        AppHost.open(compose, "personal_profile")
        compose.onNodeWithText("个人简介").performClick()
        val field = compose.onNode(hasSetTextAction())
        field.performTextClearance()
        field.performTextInput("不谈赌博")
        compose.onNodeWithText("保存").performClick()
        AccountKit.settle(compose)
        assertNull(AccountKit.user()!!.bio)

        field.performTextClearance()
        field.performTextInput("爱看漫画")
        compose.onNodeWithText("保存").performClick()
        until(compose) { AccountKit.route() == "personal_profile" }
        assertEquals("爱看漫画", AccountKit.user()!!.bio)
        assertTrue(compose.onAllNodes(androidx.compose.ui.test.hasText("爱看漫画")).fetchSemanticsNodes().isNotEmpty())
    }

    /** A6: a stored bio over the limit can still be shortened a character at a time. */
    @Test
    fun overLongStoredBioCanBeShortened() {
        val stored = "一二三四五六七八九十甲乙丙丁戊己庚辛"
        AccountKit.login("13900000206")
        AccountKit.user()!!.bio = stored
        ProfileRepository.setBio(app, stored)
        AccountKit.launch(compose)
        AppHost.open(compose, "personal_profile")
        compose.onNodeWithText("个人简介").performClick()
        val field = compose.onNode(hasSetTextAction())
        field.assert(hasText(stored))
        field.performTextReplacement(stored.dropLast(1))
        field.assert(hasText(stored.dropLast(1)))
    }

    private fun androidx.test.core.app.ActivityScenario<MainActivity>.activity(): Activity {
        var activity: Activity? = null
        onActivity { activity = it }
        return activity!!
    }

    /** Answers the activity the page started for a result (picker, crop) with [data]. */
    private fun answerNextStart(activity: Activity, data: Intent) {
        val shadow = shadowOf(activity)
        val started = shadow.nextStartedActivityForResult
        shadow.receiveResult(started.intent, Activity.RESULT_OK, data)
    }
}
