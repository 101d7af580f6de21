/*
 * Builds a native ad card in code and fills it from WMNativeAdData as a WMNativeAdRender.
 * createView assembles the view tree once: a ratio box holding the media and poster stack, a
 * bottom gradient and a top-right VIP and dislike strip, with the title, description, CTA and
 * ad-name texts overlaid near the bottom inside side padding. It stores the child views in an
 * AdViews holder, set as a tag on the root, and renderAdView reads that tag back instead of
 * searching the tree. renderAdView then applies templateType and vipEnabled to the top-right
 * strip, sets the texts, chooses video or poster, and hands the views to AdActionHelper for click
 * and CTA binding.
 */
package ad.nativeview

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.fendetra.view.R
import com.fendetra.view.ads.tobid.TobidRatioByWidthFrameLayout
import com.velrilio.sdk.natives.WMNativeAdData
import com.velrilio.sdk.natives.WMNativeAdRender

/**
 * These values are fixed for each renderer: templateType decides whether the dislike icon and
 * separator show, and vipEnabled decides whether the VIP label shows. onDislike may be null and
 * runs when the VIP label is tapped after rendering.
 */
class NativeAdViewRenderer(
    private val templateType: Int,
    private val vipEnabled: Boolean,
    private val onDislike: (() -> Unit)?
) : WMNativeAdRender {

    /**
     * Holds direct references to the views that renderAdView changes; one is built for each
     * createView call and stored as the root's R.id.d tag.
     */
    data class AdViews(
        val box: TobidRatioByWidthFrameLayout,
        val media: FrameLayout,  // ✅ 容器（用于 bindMediaView）
        val poster: ImageView,         // ✅ abstract 背景（用于非视频类型）
        val title: TextView,
        val desc: TextView,
        val adName: TextView,
        val cta: Button,
        val dislike: ImageView,
        val vipSep: View,
        val vipLabel: TextView
    ) {
        /**
         * Replaces the data-class toString so the printed form starts with H( instead of AdViews(,
         * with the same fields in the same order.
         */
        override fun toString(): String =
            "H(box=$box, media=$media, poster=$poster, title=$title, desc=$desc, adName=$adName, cta=$cta, dislike=$dislike, vipSep=$vipSep, vipLabel=$vipLabel)"
    }

    /**
     * Density d turns dp into px by truncation, so at d = 3.0 the 26dp side padding is 78px and
     * the 14dp text margin is 42px.
     */
    override fun createView(context: Context, adType: Int): View {
        val d = context.resources.displayMetrics.density
        val sidePaddingPx = (26 * d).toInt()
        val contentMarginPx = (14 * d).toInt()

        // -------- 1) 基础图层：media容器 + poster --------
        // ✅ 视频容器（默认 GONE，只有 VIDEO 才显示）
        val media = FrameLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Starts GONE so that only the poster shows until renderAdView picks the video path.
            visibility = View.GONE
        }

        // ✅ abstract 图片（用于其他类型）
        val poster = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        // Poster is added after media, so it draws above it; this is why the video path must hide
        // the poster for the video to be seen.
        val mediaStack = FrameLayout(context).apply {
            addView(media)
            addView(poster)
        }

        // -------- 2) 渐变遮罩 --------
        val scrim = View(context).apply {
            // This 140dp strip sits at the bottom of the box and fades from transparent to dark,
            // behind where the white bottom texts are overlaid.
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (140 * d).toInt(),
                Gravity.BOTTOM
            )
            background = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(Color.TRANSPARENT, Color.parseColor("#CC000000"))
            )
        }

        // -------- 3) 右上角 VIP条 --------
        val vipHeightPx = (28 * d).toInt()

        val vipLabel = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            setTextColor(Color.WHITE)
            setText(R.string.j)
            setPadding((6 * d).toInt(), 0, 0, 0)
            // 渲染前只拦截点击
            setOnClickListener { }
        }

        val vipSep = View(context).apply { setBackgroundColor(Color.WHITE) }

        val dislike = ImageView(context).apply {
            setImageResource(R.mipmap.K)
            setColorFilter(Color.WHITE)
            scaleType = ImageView.ScaleType.FIT_CENTER
            setPadding((2 * d).toInt(), (2 * d).toInt(), (2 * d).toInt(), (2 * d).toInt())
        }

        val vipSize = (16 * d).toInt()

        val rightTop = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            background = GradientDrawable().apply {
                cornerRadius = 4 * d
                setColor(Color.parseColor("#66000000"))
            }
            addView(vipLabel, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { marginEnd = (4 * d).toInt() })
            // It is 1px wide, and with 6dp top and bottom margins inside the 28dp-high strip it is
            // drawn 16dp tall, the same as the 16dp dislike icon.
            addView(vipSep, LinearLayout.LayoutParams(
                1,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                topMargin = (6 * d).toInt()
                bottomMargin = (6 * d).toInt()
                marginEnd = (4 * d).toInt()
            })
            addView(dislike, LinearLayout.LayoutParams(vipSize, vipSize).apply {
                marginEnd = (6 * d).toInt()
            })
        }

        // -------- 4) 比例容器 --------
        val box = TobidRatioByWidthFrameLayout(context, 323, 502).apply {
            // Children stack in add order: the media and poster stack first, then the gradient,
            // then the top-right strip drawn on top.
            clipChildren = true
            addView(mediaStack, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ))
            addView(scrim)
            // Pinned to the top-end corner with 8dp insets; its height is fixed at vipHeightPx
            // while its width follows whichever label, separator and icon are visible.
            addView(rightTop, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                vipHeightPx,
                Gravity.TOP or Gravity.END
            ).apply {
                topMargin = (8 * d).toInt()
                marginEnd = (8 * d).toInt()
            })
        }

        // -------- 5) 底部区域 --------
        val title = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            setTypeface(null, Typeface.BOLD)
            setTextColor(Color.WHITE)
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }

        val desc = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            setTextColor(Color.parseColor("#E6FFFFFF"))
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }

        val adName = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            setTypeface(null, Typeface.BOLD)
            setTextColor(Color.parseColor("#90FFFFFF"))
            setPadding((6 * d).toInt(), (2 * d).toInt(), (6 * d).toInt(), (2 * d).toInt())
            background = GradientDrawable().apply {
                cornerRadius = 8 * d
                setStroke(1, Color.parseColor("#99FFFFFF"))
            }
        }

        val cta = Button(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setTypeface(null, Typeface.BOLD)
            setTextColor(Color.parseColor("#2E2207"))
            background = GradientDrawable().apply {
                cornerRadius = 8 * d
                setColor(Color.parseColor("#FEFDFC"))
            }
        }

        // 比例容器 + 底部内容层
        val content = FrameLayout(context).apply {
            // Texts are overlaid on the box in the same FrameLayout, each anchored to the bottom
            // with its own bottom margin: title at 110dp, description at 78dp and CTA at 44dp. The
            // ad name sits 14dp up in the end corner, so from top to bottom the order is title,
            // description, CTA, ad name.
            addView(box)
            addView(title, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            ).apply {
                marginStart = contentMarginPx
                marginEnd = contentMarginPx
                bottomMargin = (110 * d).toInt()
            })
            addView(desc, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            ).apply {
                marginStart = contentMarginPx
                marginEnd = contentMarginPx
                bottomMargin = (78 * d).toInt()
            })
            addView(cta, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            ).apply {
                marginStart = contentMarginPx
                marginEnd = contentMarginPx
                bottomMargin = (44 * d).toInt()
            })

            //广告名字
            addView(adName, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.END
            ).apply {
                marginEnd = contentMarginPx
                bottomMargin = contentMarginPx
            })
        }

        val root = FrameLayout(context).apply {
            addView(content)
            // Padding on the root insets the box and every overlaid text by 26dp on the left and
            // the right.
            setPadding(sidePaddingPx, 0, sidePaddingPx, 0)
        }

        // -------- 6) IDs --------
        root.id = View.generateViewId()
        // Each of these views gets a new id from View.generateViewId, so cards made by repeated
        // createView calls do not share ids with each other.
        title.id = View.generateViewId()
        desc.id = View.generateViewId()
        cta.id = View.generateViewId()
        poster.id = View.generateViewId()
        adName.id = View.generateViewId()
        media.id = View.generateViewId()  // ✅ 给media容器也设置ID

        // -------- 7) Tag 缓存 --------
        root.setTag(
            R.id.d,
            AdViews(
                box = box,
                media = media,  // ✅ 保存media容器
                poster = poster,
                title = title,
                desc = desc,
                adName = adName,
                cta = cta,
                dislike = dislike,
                vipSep = vipSep,
                vipLabel = vipLabel
            )
        )

        return root
    }

    /**
     * Needs a view made by createView and an Activity context; if the AdViews tag or the Activity
     * is missing, it returns without changing anything.
     */
    override fun renderAdView(view: View, adData: WMNativeAdData) {
        val v = (view.getTag(R.id.d) as? AdViews) ?: return
        val activity = view.context as? Activity ?: return

        // ✅ 根据 templateType 设置右上角UI
        // 5: 不显示X和竖线
        v.vipLabel.visibility = if (vipEnabled) View.VISIBLE else View.GONE
        // Replaces the empty pre-render listener; when onDislike is null, the tap is still
        // consumed but nothing happens.
        v.vipLabel.setOnClickListener { onDislike?.invoke() }
        // Only templateType 5 hides the dislike icon and separator; every other value, including
        // unknown ones, shows them.
        when (templateType) {
            5 -> {
                v.dislike.visibility = View.GONE
                v.vipSep.visibility = View.GONE
            }
            else -> {
                v.dislike.visibility = View.VISIBLE
                v.vipSep.visibility = View.VISIBLE
            }
        }

        // The poster is loaded for every ad, including video ads whose poster is hidden further
        // down.
        AdActionHelper.loadPoster(v.poster, adData)

        // ✅ 1. 广告名字（ADName）
        v.adName.text = AdActionHelper.getAdName(adData)

        // ✅ 2. CTA文案：立即下载 或 点击查看
        val cta = if (adData.interactionType == 1) {
            "立即下载"
        } else {
            "点击查看"
        }
        v.cta.text = cta

        // ✅ 3. Title：普通用 title，下载广告有 app 名称时用 app 名称
        var title = adData.title.orEmpty()
        val desc = adData.desc.orEmpty()
        // For download ads a non-null app name replaces the title: title "Game" with appName "App"
        // shows "App". A null app info or null name keeps "Game", and a null title becomes an
        // empty string.
        if (adData.interactionType == 1) {
            adData.getAppInfo()?.appName?.let { title = it }
        }
        v.title.text = title
        v.desc.text = desc

        // ✅ 4. adPatternType == 4 为视频
        val isVideo = (adData.adPatternType == 4)

        // ✅ 5. VIDEO才加载视频，其他都显示abstract

        var videoBound = false
        // For networkId 22 the media view is bound before bindInteraction; for any other network
        // the same binding runs after it, in the isVideo branch below. videoBound stops both
        // branches from running for one ad.
        if (isVideo && adData.networkId == 22) {
            videoBound = true
            v.poster.visibility = View.GONE
            v.media.visibility = View.VISIBLE
            adData.bindMediaView(activity, v.media)
        }

        // Registers media, title, description, CTA and ad name as clickable areas, passes the CTA
        // and dislike icon separately, and uses the root view from createView as the container.
        AdActionHelper.bindInteraction(
            activity,
            adData,
            view,
            listOf(v.media, v.title, v.desc, v.cta, v.adName),
            v.cta,
            v.dislike
        )

        if (isVideo) {
            if (!videoBound) {
                v.poster.visibility = View.GONE
                v.media.visibility = View.VISIBLE
                adData.bindMediaView(activity, v.media)
            }

            // Only video cards get rounded corners on the box: 12dp, which is 36px at density 3.0.
            val radiusPx = activity.resources.displayMetrics.density * 12f
            AdActionHelper.setRoundCorner(v.box, radiusPx)
        } else {
            v.poster.visibility = View.VISIBLE
            // Uses INVISIBLE rather than GONE, so the media container keeps its place in layout
            // under the visible poster.
            v.media.visibility = View.INVISIBLE
        }

        // Called last, after the default CTA label has been set from interactionType, so anything
        // bindCta does to the button comes after that label.
        AdActionHelper.bindCta(adData, v.cta)
    }
}
