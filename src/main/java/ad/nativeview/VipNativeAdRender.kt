package ad.nativeview

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.fendetra.view.R
import com.velrilio.sdk.natives.WMNativeAdData

/**
 * renderType 2/4/6 的卡片：基础卡片右上角多一个 VIP 入口文字（与 NativeAdViewRenderer 相同，点击按
 * 不感兴趣处理）；vipEnabled 为 false 时不显示。
 */
class VipNativeAdRender(
    renderType: Int,
    private val vipEnabled: Boolean,
    onDislike: (() -> Unit)?
) : BasicNativeAdRender(renderType, onDislike) {

    override fun onViewCreated(context: Context, v: Views) {
        val d = context.resources.displayMetrics.density
        val vipLabel = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            setTextColor(Color.WHITE)
            setText(R.string.j)
            setPadding((6 * d).toInt(), 0, 0, 0)
            tag = VIP_TAG
        }
        v.topEnd.addView(vipLabel, 0, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        ))
    }

    override fun onRendered(v: Views, adData: WMNativeAdData) {
        val vipLabel = v.topEnd.findViewWithTag<TextView>(VIP_TAG) ?: return
        vipLabel.visibility = if (vipEnabled) View.VISIBLE else View.GONE
        vipLabel.setOnClickListener { onDislike?.invoke() }
    }

    private companion object {
        const val VIP_TAG = "duke_native_ad_vip"
    }
}
