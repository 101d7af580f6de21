/*
 * Turns the SDK's init callbacks into the result of a suspended coroutine: success resumes with
 * true, and failure logs and resumes with false. The isActive checks skip resuming a continuation
 * that the caller's timeout has already cancelled.
 */
package ad.nativeview

import android.util.Log
import com.velrilio.sdk.WindMillAd
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class ToBidInitListener(
    private val continuation: CancellableContinuation<Boolean>
) : WindMillAd.WindMillAdInitListener {

    override fun onInitSuccess() {
        if (continuation.isActive) continuation.resume(true)
    }

    override fun onInitFailed(code: Int, msg: String?) {
        Log.e("DukeToBid", "ToBid 初始化失败（await） code=$code msg=$msg")
        if (continuation.isActive) continuation.resume(false)
    }
}
