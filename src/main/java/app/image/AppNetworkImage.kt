/*
 * Wraps Coil's SubcomposeAsyncImage so callers pass a URL string and, optionally, one composable
 * slot for each load state, plus an alignment.
 */
package app.image

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageScope

/**
 * 网络图片：按加载中、成功、失败三种状态分别绘制。
 */
@Composable
fun AppNetworkImage(
    url: String,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    loading: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit)? = null,
    success: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Success) -> Unit)? = null,
    failure: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit)? = null,
    alignment: Alignment = Alignment.Center,
) {
    // Every slot is passed through unchanged, and failure goes to Coil's error parameter; a slot
    // left null is handed to Coil as null.
    SubcomposeAsyncImage(
        model = url,
        contentDescription = contentDescription,
        modifier = modifier,
        loading = loading,
        success = success,
        error = failure,
        alignment = alignment,
    )
}
