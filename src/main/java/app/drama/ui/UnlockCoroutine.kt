/*
 * Runs one unlock attempt. It sets the busy flag and runs the request on the IO dispatcher. On
 * success it clears the matching reward block and refreshes the episode; otherwise it shows a
 * toast. finally resets the busy flag on every path.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import api.ApiCalls
import app.ads.PlaybackViewModel
import app.common.Toaster
import app.drama.DramaRewardBlock
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 请求解锁剧集，成功后刷新剧集状态，失败时提示。
 */
internal class UnlockCoroutine(
    private val block: DramaRewardBlock,
    private val context: Context,
    private val viewModel: PlaybackViewModel,
    private val busyState: MutableState<Boolean>,
) {
    suspend fun unlock() {
        try {
            busyState.value = true
            // A minimum watch time of zero or less is raised to 1; for example, 0 becomes 1.
            val minWatch = block.minWatchSeconds.coerceAtLeast(1)
            val ok = withContext(Dispatchers.IO) {
                app.drama.ui.UnlockRequestJob(block, minWatch).unlock()
            }
            if (ok) {
                // The view model's reward block is cleared only when it still belongs to this
                // episode, so a block for another episode stays.
                if (viewModel.rewardBlock?.episodeId == block.episodeId) {
                    viewModel.rewardBlock = null
                }
                // A null rewardWorkId is passed on as an empty string.
                viewModel.refreshEpisode(viewModel.rewardWorkId.orEmpty(), block.episodeId)
                return
            }
            Toaster.show(context, "解锁失败，请重试")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Toaster.show(context, ApiCalls.errorMessage(e, "解锁失败"))
        } finally {
            busyState.value = false
        }
    }
}
