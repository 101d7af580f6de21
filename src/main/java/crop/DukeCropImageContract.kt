/*
 * Activity result contract that launches DukeCropImageActivity with a crop source and options,
 * then turns the returned intent into a crop result. createIntent nests the source Uri and options
 * in one bundle extra. parseResult reads the result parcelable back, and falls back to the
 * cancelled result.
 */
package crop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageView
import com.fendetra.view.ui.crop.DukeCropImageActivity

class DukeCropImageContract : ActivityResultContract<CropImageContractOptions, CropImageView.CropResult>() {

    override fun createIntent(context: Context, input: CropImageContractOptions): Intent {
        return Intent(context, DukeCropImageActivity::class.java).apply {
            putExtra(
                "CROP_IMAGE_EXTRA_BUNDLE",
                Bundle(2).apply {
                    putParcelable("CROP_IMAGE_EXTRA_SOURCE", input.uri)
                    putParcelable("CROP_IMAGE_EXTRA_OPTIONS", input.cropImageOptions)
                },
            )
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): CropImageView.CropResult {
        val result = intent?.getActivityResult()
        return when {
            // A missing result extra and RESULT_CANCELED both yield CropImage.CancelledResult, so
            // the non-null return type always holds.
            result != null && resultCode != Activity.RESULT_CANCELED -> result
            else -> CropImage.CancelledResult
        }
    }

    fun Intent.getActivityResult(): CropImage.ActivityResult? {
        // API 33 adds the class-typed getParcelableExtra, so older versions use the deprecated
        // untyped overload with the same key.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getParcelableExtra("CROP_IMAGE_EXTRA_RESULT", CropImage.ActivityResult::class.java)
        } else {
            @Suppress("DEPRECATION")
            getParcelableExtra("CROP_IMAGE_EXTRA_RESULT")
        }
    }

}
