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
import java.util.concurrent.CancellationException

suspend fun syncProfile(context: Context, gender: Gender) {
    ProfileUpdater2.updateGender(context, gender)
}

suspend fun updateProfile(context: Context, birthday: String) {
    ProfileUpdater2.updateBirthday(context, birthday)
}

suspend fun saveProfile(
    context: Context,
    uri: Uri,
    counter: MutableIntState,
    savingState: MutableState<Boolean>
) {
    try {
        // Cropping, encoding and upload all run on IO. A null from either step throws and ends up
        // as a toast below.
        withContext(Dispatchers.IO) {
            val sliceCodeResult = AvatarUtils.saveCroppedAvatar(context, uri)
                ?: error("头像处理失败")
            val dispatchNotifyResult = AvatarUtils.toBase64(sliceCodeResult)
                ?: error("头像处理失败")
            ProfileUpdater2.updateAccountRemote(context, dispatchNotifyResult)
        }
        // Bumped only after the upload returns without throwing.
        incrementCounter(counter)
        Toaster.show(context, "修改个人信息成功")
    } catch (error: CancellationException) {
        // Rethrown so cancellation is not shown as a failed save.
        throw error
    } catch (error: Exception) {
        Toaster.show(context, ApiCalls.errorMessage(error, "保存失败"))
    } finally {
        // Cleared on every outcome, including cancellation.
        setFlagState(savingState, false)
    }
}

suspend fun CoroutineScope.invokeBlock(block: suspend () -> Unit) {
    block.invoke()
}
