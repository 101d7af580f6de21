/*
 * Builds and fills a native ad view in one of two layouts, picked by whether adStyle equals 5 (the
 * "drama" style). createView builds every child view once and stacks them in a frame with the
 * media at the bottom. It stores references to them in a NativeViewHolder, set as a tag on the
 * root. renderAdView reads that tag back, so it only works on a view returned by createView.
 * Rendering loads images with Coil, sets texts and visibility from the ad data, binds media and
 * interaction through AdActionHelper, then raises the overlays above the media.
 */
package ad.nativeview

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.fendetra.view.R
import com.velrilio.sdk.natives.WMNativeAdData
import com.velrilio.sdk.natives.WMNativeAdRender
import coil.Coil
import coil.request.ImageRequest

/**
 * Implements the SDK's WMNativeAdRender. adStyle picks the layout through isDramaStyle, and
 * dislikeCallback may be null; it only runs when the VIP label is tapped.
 */
class DramaNativeAdRender(
    private val adStyle: Int,
    private val dislikeCallback: (() -> Unit)?,
) : WMNativeAdRender {

    /**
     * Builds a new tree on every call and does not read viewType. Sizes are written in dp and
     * multiplied by density, then truncated to pixels. For example, 76dp at density 2.75 gives
     * 209px.
     */
    override fun createView(context: Context, viewType: Int): View {
        val density = context.resources.displayMetrics.density
        // The media is inset on both sides only in drama style. At density 3 that is 228px per
        // side, so a 1080px wide root leaves 624px for the media.
        val mediaHorizontalPadding = if (isDramaStyle()) (76 * density).toInt() else 0

        val mediaContainer = FrameLayout(context).apply {
            id = View.generateViewId()
        }
        val posterImage = ImageView(context).apply {
            id = View.generateViewId()
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        val iconImage = ImageView(context).apply {
            id = View.generateViewId()
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        val titleView = TextView(context).apply {
            id = View.generateViewId()
            setTextColor(Color.WHITE)
            maxLines = 1
            setTextSize(TypedValue.COMPLEX_UNIT_SP, if (isDramaStyle()) 15f else 16f)
            // Passing the current typeface keeps its font family and only adds bold.
            if (isDramaStyle()) setTypeface(typeface, Typeface.BOLD)
        }
        val descView = TextView(context).apply {
            id = View.generateViewId()
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            // Outside drama style the description uses white at CC alpha (204 of 255), a little
            // dimmer than the title.
            setTextColor(if (isDramaStyle()) Color.WHITE else Color.parseColor("#CCFFFFFF"))
            maxLines = if (isDramaStyle()) 1 else 2
        }
        val ctaButton = Button(context).apply {
            id = View.generateViewId()
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, if (isDramaStyle()) 14f else 13f)
            // The pill drawable replaces the platform button background. Zeroing both minimum
            // heights and removing the state animator and elevation drops the default size floor
            // and press shadow, so the layout params' height (36dp or 30dp) governs.
            background = GradientDrawable().apply {
                cornerRadius = 18f * density
                setColor(Color.parseColor("#FFFF7700"))
            }
            minHeight = 0
            this.minimumHeight = 0
            stateListAnimator = null
            elevation = 0f
            setPadding((16 * density).toInt(), (6 * density).toInt(), (16 * density).toInt(), (6 * density).toInt())
        }
        val adNameView = TextView(context).apply {
            id = View.generateViewId()
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            setPadding((8 * density).toInt(), (2 * density).toInt(), (8 * density).toInt(), (2 * density).toInt())
            background = createRoundBackground(density)
        }
        // Has no generated id, only a view tag. It is capped at 26dp to match the top rows and is
        // visible only in drama style. renderAdView attaches the dislike callback to its clicks.
        val vipLabel = TextView(context).apply {
            tag = AD_VIP_TAG
            text = "开通VIP免广告"
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            includeFontPadding = false
            setPadding((10 * density).toInt(), 0, (10 * density).toInt(), 0)
            minHeight = 0
            this.minimumHeight = 0
            maxHeight = (26 * density).toInt()
            background = createRoundBackground(density)
            if (isDramaStyle()) setDrawableIcon(R.mipmap.B, 8f)
            isVisible = isDramaStyle()
        }
        // Starts hidden in drama style, but the drama branch of the root builder sets it visible
        // again. With the shown code it therefore ends up visible in both layouts.
        val dislikeIcon = ImageView(context).apply {
            id = View.generateViewId()
            setImageResource(R.mipmap.z)
            imageTintList = ColorStateList.valueOf(Color.WHITE)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            isVisible = !isDramaStyle()
        }
        // Left empty here; renderAdView fills it only for download ads that have appInfo.
        val versionView = TextView(context).apply { styleSmallText(this) }
        val functionView = TextView(context).apply {
            styleSmallText(this)
            text = context.getString(R.string.i)
        }
        val permissionView = TextView(context).apply {
            styleSmallText(this)
            text = context.getString(R.string.k)
        }
        val privacyView = TextView(context).apply {
            styleSmallText(this)
            text = context.getString(R.string.l)
        }
        // Hidden at first and added only by the full info bar. renderAdView shows it only outside
        // drama style.
        val developerView = TextView(context).apply {
            styleSmallText(this)
            isVisible = false
        }
        // Version text and three link texts, separated by 8dp spacers. Stays hidden until
        // renderAdView sets its visibility from isDownload.
        val downloadRow = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            isVisible = false
            addView(versionView)
            addView(createSpacer(context, density))
            addView(functionView)
            addView(createSpacer(context, density))
            addView(permissionView)
            addView(createSpacer(context, density))
            addView(privacyView)
        }
        // Exists only in drama style. Whether it is null later decides which top-end row is built
        // and which parent renderAdView brings to front.
        val countdownView = if (isDramaStyle()) {
            TextView(context).apply {
                tag = AD_COUNTDOWN_TAG
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                includeFontPadding = false
                setPadding((10 * density).toInt(), 0, (10 * density).toInt(), 0)
                minHeight = 0
                this.minimumHeight = 0
                maxHeight = (26 * density).toInt()
                background = createRoundBackground(density)
                setDrawableIcon(R.mipmap.s0, 12f)
                text = "滑动继续观看漫剧"
            }
        } else {
            null
        }

        // Both builders add the icon, title, description, download row and CTA button as their own
        // children. A view can have only one parent, so exactly one builder may run per tree.
        val infoView = when {
            isDramaStyle() -> buildCompactInfoBar(
                context,
                density,
                iconImage,
                titleView,
                descView,
                downloadRow,
                ctaButton
            )

            else -> buildFullInfoBar(
                context,
                density,
                iconImage,
                titleView,
                descView,
                developerView,
                downloadRow,
                ctaButton
            )
        }
        // A 160dp band at the bottom that fades from transparent to dark behind the info bar. It
        // is hidden in drama style.
        val infoGradient = View(context).apply {
            isVisible = !isDramaStyle()
            background = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(Color.TRANSPARENT, Color.parseColor("#CC000000"))
            )
        }

        // The order of addView calls sets the starting z-order: media frame, gradient, info bar,
        // top-end row, then VIP label. renderAdView raises the overlays again after binding.
        return ExactHeightFrameLayout(context).apply {
            id = View.generateViewId()
            setBackgroundColor(Color.parseColor("#0A0709"))
            // The poster is added after mediaContainer so it draws above it. renderAdView decides
            // which of the two is shown.
            addView(FrameLayout(context).apply {
                addView(mediaContainer, createMarginParams(mediaHorizontalPadding))
                addView(posterImage, createMarginParams(mediaHorizontalPadding))
            }, FrameLayout.LayoutParams(-1, -1))
            addView(infoGradient, FrameLayout.LayoutParams(-1, (160 * density).toInt(), Gravity.BOTTOM))
            // Drama style spans the full width minus 90dp on each side, flush with the bottom
            // edge. The other style wraps its width and sits at the bottom end with 16dp side
            // margins and a 12dp bottom margin.
            addView(
                infoView,
                if (isDramaStyle()) {
                    FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM).apply {
                        marginStart = (90 * density).toInt()
                        marginEnd = (90 * density).toInt()
                    }
                } else {
                    FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM or Gravity.END).apply {
                        marginStart = (16 * density).toInt()
                        marginEnd = (16 * density).toInt()
                        bottomMargin = (12 * density).toInt()
                    }
                }
            )
            // Drama style: countdown and ad label share one row at the top end
            countdownView?.let {
                // The ad name drops its own pill background and padding because adNameBar below
                // supplies them for the pair.
                adNameView.apply {
                    background = null
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                    setPadding(0, 0, 0, 0)
                    minHeight = 0
                }
                // Makes the icon visible again, undoing its hidden start state, so it shows at
                // 12dp inside the drama bar.
                dislikeIcon.isVisible = true
                val adNameBar = LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    background = createRoundBackground(density)
                    setPadding((10 * density).toInt(), 0, (6 * density).toInt(), 0)
                    addView(adNameView)
                    addView(dislikeIcon, LinearLayout.LayoutParams((12 * density).toInt(), (12 * density).toInt()).apply {
                        marginStart = (4 * density).toInt()
                    })
                }
                // Measures the widest of the two given texts using this view's paint, end drawable
                // and padding. This must run after the padding and setDrawableIcon above, or they
                // would be left out of the width.
                val countdownWidth = measureMaxWidth(it, "5倒计时结束可以滑动", "滑动继续观看漫剧")
                it.gravity = Gravity.CENTER
                // The same width goes into minWidth and the layout params. The row then does not
                // depend on which of the measured texts the view holds, so adNameBar keeps its
                // place.
                it.minWidth = countdownWidth
                addView(LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    // Without baseline alignment, the TextView and the nested LinearLayout are
                    // centred by gravity rather than lined up by text baseline.
                    isBaselineAligned = false
                    addView(it, LinearLayout.LayoutParams(countdownWidth, (26 * density).toInt()))
                    addView(adNameBar, LinearLayout.LayoutParams(-2, (26 * density).toInt()).apply {
                        marginStart = (8 * density).toInt()
                    })
                }, FrameLayout.LayoutParams(-2, (26 * density).toInt(), Gravity.TOP or Gravity.END).apply {
                    // The row is pinned to the top end, 26dp down and 80dp in from the end, at a
                    // fixed 26dp height.
                    topMargin = (26 * density).toInt()
                    marginEnd = (80 * density).toInt()
                })
            } ?: addView(LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                background = createRoundBackground(density)
                setPadding((8 * density).toInt(), (2 * density).toInt(), (4 * density).toInt(), (2 * density).toInt())
                addView(adNameView)
                addView(dislikeIcon, LinearLayout.LayoutParams((16 * density).toInt(), (16 * density).toInt()).apply {
                    marginStart = (2 * density).toInt()
                })
            }, FrameLayout.LayoutParams(-2, -2, Gravity.TOP or Gravity.END).apply {
                topMargin = (5 * density).toInt()
                marginEnd = (16 * density).toInt()
            })
            // Added in both styles, but visible only in drama style. Pinned 12dp from the top and
            // 16dp from the start.
            addView(vipLabel, FrameLayout.LayoutParams(-2, (26 * density).toInt(), Gravity.TOP or Gravity.START).apply {
                topMargin = (12 * density).toInt()
                marginStart = (16 * density).toInt()
            })
            // Adds the icon to the root only when no earlier branch gave it a parent, since a view
            // that already has a parent cannot be added again.
            if (isDramaStyle() && dislikeIcon.parent == null) addView(dislikeIcon)
            // The holder goes under tag key R.id.d, which renderAdView reads back. It is the only
            // path to the vipLabel and countdown views, which have no generated ids.
            setTag(R.id.d, NativeViewHolder(
                mediaContainer = mediaContainer,
                posterImage = posterImage,
                iconImage = iconImage,
                titleView = titleView,
                descView = descView,
                adNameView = adNameView,
                ctaButton = ctaButton,
                dislikeIcon = dislikeIcon,
                vipLabel = vipLabel,
                infoView = infoView,
                versionView = versionView,
                functionView = functionView,
                permissionView = permissionView,
                privacyView = privacyView,
                developerView = developerView,
                downloadRow = downloadRow,
                countdownView = countdownView
            ))
        }
    }

    /**
     * Returns without doing anything when the tag holds no holder, or when the view's context is
     * not itself an Activity. A wrapper around an Activity does not pass the cast.
     */
    override fun renderAdView(view: View, data: WMNativeAdData) {
        val holder = view.getTag(R.id.d) as? NativeViewHolder ?: return
        val activity = view.context as? Activity ?: return

        // Replaces any earlier listener, so rendering again onto the same view does not stack
        // handlers.
        holder.vipLabel.setOnClickListener { dislikeCallback?.invoke() }
        loadImage(holder.posterImage, data)
        val iconUrl = data.iconUrl
        // A null or blank icon URL hides the icon. Otherwise Coil loads the URL straight into the
        // ImageView.
        if (iconUrl != null && !iconUrl.isBlank()) {
            holder.iconImage.isVisible = true
            Coil.imageLoader(holder.iconImage.context).enqueue(
                ImageRequest.Builder(holder.iconImage.context)
                    .data(iconUrl)
                    .target(holder.iconImage)
                    .build()
            )
        } else {
            holder.iconImage.isVisible = false
        }
        holder.adNameView.text = AdActionHelper.getAdName(data)

        // interactionType 1 takes the download path. That path picks the first of the two fixed
        // CTA labels and shows the download row.
        val isDownload = data.interactionType == 1
        holder.ctaButton.text = if (isDownload) "立即下载" else "查看详情"
        holder.downloadRow.isVisible = isDownload
        // A missing appInfo or developer name becomes an empty string. A name like "  Acme " is
        // trimmed and placed after a fixed prefix. The view is shown only outside drama style, for
        // download ads, with a non-blank name.
        val developerName = data.appInfo?.developerName.orEmpty().trim()
        holder.developerView.text = if (developerName.isBlank()) "" else "开发者$developerName"
        holder.developerView.isVisible = !isDramaStyle() && isDownload && developerName.isNotBlank()

        // Version text and link listeners are set only when appInfo is not null. Without it, the
        // row is still visible but nothing is set on it here.
        if (isDownload) {
            data.appInfo?.let { appInfo ->
                holder.versionView.text = "版本${appInfo.appVersion.orEmpty()}"
                // Each link opens its own URL from appInfo through the companion helpers, using
                // the activity captured above.
                holder.functionView.setOnClickListener { openFunctionDesc(activity, appInfo, it) }
                holder.permissionView.setOnClickListener {
                    openPermissionInfo(
                        activity,
                        appInfo,
                        it
                    )
                }
                holder.privacyView.setOnClickListener { openPrivacyPolicy(activity, appInfo, it) }
            }
        }

        // Outside drama style, titles are cut to 10 characters and descriptions to 12. For
        // example, a 14-character title becomes its first 9 characters plus "…". Drama style
        // relies on maxLines = 1 instead.
        val title = if (isDramaStyle()) data.title.orEmpty() else ellipsize(data.title.orEmpty(), 10)
        val desc = if (isDramaStyle()) data.desc.orEmpty() else ellipsize(data.desc.orEmpty(), 12)
        holder.titleView.text = title
        // Blank texts hide their view, so an empty title or description takes no space in the info
        // bar.
        holder.titleView.isVisible = title.isNotBlank()
        holder.descView.text = desc
        holder.descView.isVisible = desc.isNotBlank()

        // adPatternType 4 takes the media-view path. Within it, network 22 binds media before
        // bindInteraction and every other network binds after it.
        val isShakeVideo = data.adPatternType == 4
        val isShakePlatform22 = isShakeVideo && data.networkId == 22
        // Network 22 gets its media view bound before the ad views are registered
        if (isShakePlatform22) {
            holder.posterImage.isVisible = false
            holder.mediaContainer.isVisible = true
            data.bindMediaView(activity, holder.mediaContainer)
        }

        // Passes the root, the six listed content views, the CTA button and the dislike icon to
        // AdActionHelper in one call.
        AdActionHelper.bindInteraction(
            activity,
            data,
            view,
            listOf(
                holder.mediaContainer,
                holder.posterImage,
                holder.iconImage,
                holder.titleView,
                holder.descView,
                holder.ctaButton
            ),
            holder.ctaButton,
            holder.dislikeIcon
        )

        // Non-media ads show the poster. mediaContainer becomes INVISIBLE rather than GONE, so it
        // is still measured and laid out under the poster.
        if (isShakeVideo) {
            if (!isShakePlatform22) {
                holder.posterImage.isVisible = false
                holder.mediaContainer.isVisible = true
                data.bindMediaView(activity, holder.mediaContainer)
            }
        } else {
            holder.posterImage.isVisible = true
            holder.mediaContainer.visibility = View.INVISIBLE
        }

        // The CTA is bound only after interaction binding. The raises then run in order, so the
        // VIP label ends topmost, then the top-end row, then the info bar, all above the media
        // frame.
        AdActionHelper.bindCta(data, holder.ctaButton)
        holder.infoView.bringToFront()
        (holder.countdownView?.parent ?: holder.adNameView.parent).let { (it as? View)?.bringToFront() }
        holder.vipLabel.bringToFront()
    }

    /**
     * The single switch between the two layouts; only adStyle 5 selects the drama layout.
     */
    fun isDramaStyle(): Boolean = adStyle == 5

    /**
     * A vertical card. The top row holds a 48dp icon and a text column weighted to fill the rest.
     * Below it sits a full-width 36dp CTA. Unlike the full bar, the icon gets a tinted background
     * but is not clipped to it.
     */
    fun buildCompactInfoBar(
        context: Context,
        density: Float,
        iconImage: ImageView,
        titleView: TextView,
        descView: TextView,
        downloadRow: View,
        ctaButton: Button,
    ): LinearLayout {
        val iconSize = (48 * density).toInt()
        iconImage.background = GradientDrawable().apply {
            cornerRadius = 10f * density
            setColor(Color.parseColor("#E8F4FF"))
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background = GradientDrawable().apply {
                // cornerRadii takes x,y pairs for top-left, top-right, bottom-right and
                // bottom-left. Only the top two are 16dp, so the card sits square on the bottom
                // edge.
                cornerRadii = floatArrayOf(
                    16f * density, 16f * density,
                    16f * density, 16f * density,
                    0f, 0f, 0f, 0f
                )
                setColor(Color.parseColor("#80090708"))
            }
            // The 16dp padding shrinks to 8dp at the bottom, since the CTA is the last child.
            setPadding((16 * density).toInt(), (16 * density).toInt(), (16 * density).toInt(), (8 * density).toInt())
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                addView(iconImage, LinearLayout.LayoutParams(iconSize, iconSize))
                addView(LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    addView(titleView)
                    addView(descView, LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        topMargin = (2 * density).toInt()
                    })
                    addView(downloadRow, LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        topMargin = (2 * density).toInt()
                    })
                }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                    marginStart = (10f * density).toInt()
                })
            })
            addView(ctaButton, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (36 * density).toInt()
            ).apply {
                topMargin = (10f * density).toInt()
            })
        }
    }

    /**
     * A horizontal bar: a 56dp clipped icon, a text column that wraps to capped widths, and a 30dp
     * tall CTA at the end. The 10dp radius doubles as padding and as the icon margin, for example
     * 30px at density 3.
     */
    fun buildFullInfoBar(
        context: Context,
        density: Float,
        iconImage: ImageView,
        titleView: TextView,
        descView: TextView,
        developerView: TextView,
        downloadRow: View,
        ctaButton: Button,
    ): LinearLayout {
        val iconSize = (56 * density).toInt()
        val radius = 10f * density
        iconImage.apply {
            background = GradientDrawable().apply {
                cornerRadius = radius
                setColor(Color.parseColor("#33FFFFFF"))
            }
            // Using the background as outline and clipping to it keeps the loaded image inside the
            // 10dp rounded rectangle.
            outlineProvider = ViewOutlineProvider.BACKGROUND
            clipToOutline = true
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            background = GradientDrawable().apply {
                cornerRadius = radius
                setColor(Color.parseColor("#80090708"))
            }
            setPadding(
                radius.toInt(),
                radius.toInt(),
                radius.toInt(),
                radius.toInt()
            )
            addView(iconImage, LinearLayout.LayoutParams(iconSize, iconSize))
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                // The column wraps its content, so these caps (160, 144 and 160dp) bound its width
                // together with the character cuts in renderAdView.
                titleView.maxWidth = (160 * density).toInt()
                descView.maxWidth = (144 * density).toInt()
                developerView.maxWidth = (160 * density).toInt()
                addView(titleView)
                addView(descView, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = (4 * density).toInt()
                })
                addView(developerView, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = (4 * density).toInt()
                })
                addView(downloadRow, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = (4 * density).toInt()
                })
            }, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                marginStart = radius.toInt()
                marginEnd = (8 * density).toInt()
            })
            addView(
                ctaButton,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    (30 * density).toInt()
                )
            )
        }
    }

    /**
     * Returns a new drawable on each call so views do not share one instance. The 30dp radius is
     * more than half of the 26dp row height, so GradientDrawable clamps it and the ends come out
     * fully round.
     */
    fun createRoundBackground(density: Float): GradientDrawable = GradientDrawable().apply {
        cornerRadius = 30f * density
        setColor(Color.parseColor("#80090708"))
    }

    /**
     * Gap is 8dp wide and 1px tall. Its params are set before addView, so the LinearLayout uses
     * them as they are.
     */
    fun createSpacer(context: Context, density: Float): View = View(context).apply {
        layoutParams = LinearLayout.LayoutParams((8 * density).toInt(), 1)
    }

    /**
     * Match-parent params with equal start and end margins, used for both the media container and
     * the poster so they line up.
     */
    private fun createMarginParams(mediaHorizontalPadding: Int): FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(-1, -1).apply {
            marginStart = mediaHorizontalPadding
            marginEnd = mediaHorizontalPadding
        }

    /**
     * Shared look for the download-row texts and developer text: 10sp, dimmed white, one line.
     */
    fun styleSmallText(view: TextView) {
        view.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            setTextColor(Color.parseColor("#CCFFFFFF"))
            maxLines = 1
        }
    }

    /**
     * The result is never longer than maxLength. A maxLength of 1 or less, including 0 or
     * negative, returns just "…". For example, 20 characters with maxLength 12 gives 11 characters
     * plus "…".
     */
    fun ellipsize(text: String, maxLength: Int): String {
        return when {
            text.length <= maxLength -> text
            maxLength <= 1 -> "…"
            else -> text.take(maxLength - 1) + "…"
        }
    }

    /**
     * mutate() keeps the white tint from reaching other users of the same drawable resource.
     * setCompoundDrawables needs explicit bounds, which is why they are set here. The icon goes in
     * the end (right) slot. If the resource resolves to null, the view is left unchanged.
     */
    fun TextView.setDrawableIcon(iconRes: Int, iconSizeDp: Float) {
        val iconSize = (iconSizeDp * resources.displayMetrics.density).toInt()
        val drawable = ContextCompat.getDrawable(context, iconRes)?.mutate()?.apply {
            setTint(Color.WHITE)
            setBounds(0, 0, iconSize, iconSize)
        }
        if (drawable != null) {
            setCompoundDrawables(null, null, drawable, null)
            compoundDrawablePadding = (4 * resources.displayMetrics.density).toInt()
        }
    }

    // Widest of the given texts plus the end drawable and horizontal padding
    fun measureMaxWidth(view: TextView, vararg textList: String): Int {
        // Slot 2 is the right drawable that setDrawableIcon sets. Its padding is counted only when
        // a drawable is present.
        val iconWidth = view.compoundDrawables[2]?.bounds?.width()?.plus(view.compoundDrawablePadding) ?: 0
        val textWidth = textList.maxOf { view.paint.measureText(it) }
        // The 1 added after truncation keeps a fractional width from clipping text. For example,
        // 150.6 text plus 48 icon plus 60 padding gives 258.6, then 258, then 259px.
        return (textWidth + iconWidth + view.paddingLeft + view.paddingRight).toInt() + 1
    }

    /**
     * Uses the first image URL when it is non-blank, otherwise falls back to iconUrl. If both are
     * null or blank, nothing is loaded and the ImageView keeps whatever it showed before.
     */
    fun loadImage(view: ImageView, data: WMNativeAdData) {
        val imageUrl = data.imageList?.firstOrNull()?.imageUrl?.takeUnless { it.isBlank() } ?: data.iconUrl
        if (imageUrl != null && !imageUrl.isBlank()) {
            Coil.imageLoader(view.context).enqueue(
                ImageRequest.Builder(view.context)
                    .data(imageUrl)
                    .target(view)
                    .build()
            )
        }
    }

    /**
     * Holds every view renderAdView touches, so it never has to look views up by id. countdownView
     * is null outside drama style. toString replaces the data class default with short field
     * labels.
     */
    data class NativeViewHolder(
        val mediaContainer: FrameLayout,
        val posterImage: ImageView,
        val iconImage: ImageView,
        val titleView: TextView,
        val descView: TextView,
        val adNameView: TextView,
        val ctaButton: Button,
        val dislikeIcon: ImageView,
        val vipLabel: TextView,
        val infoView: View,
        val versionView: TextView,
        val functionView: TextView,
        val permissionView: TextView,
        val privacyView: TextView,
        val developerView: TextView,
        val downloadRow: View,
        val countdownView: TextView?,
    ) {
        override fun toString(): String =
            "H(media=$mediaContainer, poster=$posterImage, icon=$iconImage, title=$titleView, desc=$descView, " +
                "adName=$adNameView, cta=$ctaButton, dislike=$dislikeIcon, vip=$vipLabel, info=$infoView, " +
                "version=$versionView, function=$functionView, permission=$permissionView, privacy=$privacyView, " +
                "developer=$developerView, downloadRow=$downloadRow, countdown=$countdownView)"
    }

    /**
     * Tag values for the two views that have no generated id. Each open helper passes one URL from
     * appInfo and a title taken from string resources to AdActionHelper.openUrl.
     */
    companion object {
        private const val AD_VIP_TAG = "duke_drama_ad_vip"
        private const val AD_COUNTDOWN_TAG = "duke_drama_ad_countdown"

        private fun openFunctionDesc(
            activity: Activity,
            appInfo: WMNativeAdData.AppInfo,
            view: View,
        ) {
            AdActionHelper.openUrl(activity, appInfo.functionDescUrl, activity.getString(R.string.i))
        }

        private fun openPermissionInfo(
            activity: Activity,
            appInfo: WMNativeAdData.AppInfo,
            view: View,
        ) {
            AdActionHelper.openUrl(activity, appInfo.permissionInfoUrl, activity.getString(R.string.k))
        }

        private fun openPrivacyPolicy(
            activity: Activity,
            appInfo: WMNativeAdData.AppInfo,
            view: View,
        ) {
            AdActionHelper.openUrl(activity, appInfo.privacyUrl, activity.getString(R.string.l))
        }
    }
}
