/*
 * Wraps content in a FrameLayout that can take a vertical drag over from its children and report
 * it through callbacks, and pins a back-button bar at its top-start corner. dispatchTouchEvent
 * records every event into a shared VelocityTracker and resets drag state on each down.
 * onInterceptTouchEvent claims the gesture once movement passes touch slop mostly vertically.
 * After that, onTouchEvent streams Y deltas to onDrag and ends with onRelease. Interception and
 * drag reporting run only while canIntercept returns true.
 */
package app.drama.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fendetra.view.R
import kotlin.math.abs

class DramaAdChromeLayout(context: Context) : FrameLayout(context) {

    /**
     * Minimum finger travel in pixels before a move can be classified at all.
     */
    val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    var velocityTracker: VelocityTracker? = null

    var downX = 0f

    var downY = 0f

    /**
     * Y of the previous reported move; each onDrag delta is measured from here, starting at the
     * down position.
     */
    var lastY = 0f

    var dragging = false

    var chromeBar: LinearLayout? = null

    var backButton: ImageView? = null

    /**
     * Checked on every intercept and touch call; returning false stops interception and aborts a
     * drag already in progress.
     */
    var canIntercept: () -> Boolean = { false }

    var onDrag: (Float) -> Unit = {}

    /**
     * Receives Y velocity in pixels per second on ACTION_UP, or 0 on ACTION_CANCEL.
     */
    var onRelease: (Float) -> Unit = {}

    /**
     * Feeds every event to the tracker before children see it, so the release velocity also covers
     * moves made before the drag was intercepted.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {

            if (velocityTracker == null) velocityTracker = VelocityTracker.obtain()

            // Cleared on each down so the velocity reflects only the current gesture.
            velocityTracker?.clear()

            downX = ev.x

            downY = ev.y

            lastY = ev.y

            dragging = false

        }

        velocityTracker?.addMovement(ev)

        return super.dispatchTouchEvent(ev)

    }

    fun attachBackBar(

        visible: Boolean,

        timer: TextView?,

        edgeMargin: Int,

        topMargin: Int,

        buttonSize: Int,

        onBack: () -> Unit

    ) {

        // The bar comes from the field, then a tag search among descendants, and is built only if
        // both miss, so repeated calls reuse one bar instead of stacking copies.
        val bar = chromeBar ?: findViewWithTag<LinearLayout>(DUKE_AD_CHROME_TAG) ?: LinearLayout(context).apply {

            tag = DUKE_AD_CHROME_TAG

            orientation = LinearLayout.HORIZONTAL

            gravity = Gravity.CENTER_VERTICAL

        }.also { chromeBar = it }

        chromeBar = bar

        bar.isBaselineAligned = false

        val back = backButton ?: findViewWithTag<ImageView>(DUKE_AD_BACK_TAG) ?: ImageView(context).apply {

            tag = DUKE_AD_BACK_TAG

            setImageResource(R.mipmap.E)

            scaleType = ImageView.ScaleType.CENTER_INSIDE

            // 10dp of padding in pixels, truncated: at density 2.75 this is 27.
            val padding = (10 * resources.displayMetrics.density).toInt()

            setPadding(padding, padding, padding, padding)

            contentDescription = "返回"

        }.also { backButton = it }

        backButton = back

        back.setOnClickListener { onBack() }

        // The button goes into the bar at index 0 so it stays left of the timer; if it is already
        // there, only its size is updated.
        if (back.parent != bar) {

            (back.parent as? ViewGroup)?.removeView(back)

            bar.addView(back, 0, LinearLayout.LayoutParams(buttonSize, buttonSize))

        } else {

            (back.layoutParams as LinearLayout.LayoutParams).apply {

                width = buttonSize

                height = buttonSize

                back.layoutParams = this

            }

        }

        timer?.let {

            val gap = (8 * resources.displayMetrics.density).toInt()

            // Uses the timer's positive layout height, else a maxHeight between 1 and buttonSize -
            // 1, else 26dp; e.g. WRAP_CONTENT params, maxHeight 60 and buttonSize 96 give 60.
            val timerHeight = (it.layoutParams?.height?.takeIf { height -> height > 0 }

                ?: it.maxHeight.takeIf { height -> height in 1 until buttonSize }

                ?: (26 * resources.displayMetrics.density).toInt())

            // Minimum heights are zeroed so nothing forces the timer taller than timerHeight.
            it.minHeight = 0

            it.minimumHeight = 0

            it.maxHeight = timerHeight

            it.includeFontPadding = false

            if (it.parent != bar) {

                (it.parent as? ViewGroup)?.removeView(it)

                bar.addView(

                    it,

                    LinearLayout.LayoutParams(

                        LinearLayout.LayoutParams.WRAP_CONTENT,

                        timerHeight

                    ).apply {

                        marginStart = gap

                    }

                )

            } else {

                (it.layoutParams as LinearLayout.LayoutParams).apply {

                    width = LinearLayout.LayoutParams.WRAP_CONTENT

                    height = timerHeight

                    marginStart = gap

                    it.layoutParams = this

                }

            }

        }

        // The bar is attached only once, but its gravity and margins below are reapplied on every
        // call.
        if (bar.parent != this) {

            addView(bar, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START))

        }

        (bar.layoutParams as LayoutParams).apply {

            gravity = Gravity.TOP or Gravity.START

            marginStart = edgeMargin

            this.topMargin = topMargin

            bar.layoutParams = this

        }

        bar.visibility = if (visible) VISIBLE else GONE

        // Moves the bar to the end of the child list so it draws above sibling content.
        if (visible) bar.bringToFront()

    }

    override fun onAttachedToWindow() {

        super.onAttachedToWindow()

        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain()

    }

    override fun onDetachedFromWindow() {

        // Recycled on detach; a later attach or down obtains a fresh tracker.
        velocityTracker?.recycle()

        velocityTracker = null

        super.onDetachedFromWindow()

    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {

        if (!canIntercept()) return false

        when (ev.actionMasked) {

            MotionEvent.ACTION_MOVE -> {

                if (!dragging) {

                    val dx = ev.x - downX

                    val dy = ev.y - downY

                    // Until slop is exceeded nothing is decided; past it, a mostly vertical move
                    // starts a drag, while a mostly horizontal one stays with the children and is
                    // re-checked on the next move.
                    if (abs(dx) > touchSlop || abs(dy) > touchSlop) {

                        dragging = abs(dy) > abs(dx)

                        if (dragging) {

                            // The first delta spans the whole distance from the down point, e.g. a
                            // down at 400 and a move at 430 report 30.
                            val delta = ev.y - lastY

                            lastY = ev.y

                            if (delta != 0f) onDrag(delta)

                        }

                    }

                }

            }

        }

        // Returning true sends the rest of the gesture to onTouchEvent and an ACTION_CANCEL to the
        // children.
        return dragging

    }

    @SuppressLint("ClickableViewAccessibility")

    override fun onTouchEvent(event: MotionEvent): Boolean {

        // Rejects events when no drag was claimed or interception was switched off mid-gesture,
        // clearing the flag so the next gesture starts fresh.
        if (!dragging || !canIntercept()) {

            dragging = false

            return false

        }

        when (event.actionMasked) {

            MotionEvent.ACTION_MOVE -> {

                val delta = event.y - lastY

                lastY = event.y

                if (delta != 0f) onDrag(delta)

            }

            MotionEvent.ACTION_UP -> {

                val tracker = velocityTracker

                // A unit of 1000 makes yVelocity pixels per second; a missing tracker yields 0.
                tracker?.computeCurrentVelocity(1000)

                val velocityY = tracker?.yVelocity ?: 0f

                dragging = false

                onRelease(velocityY)

            }

            MotionEvent.ACTION_CANCEL -> {

                dragging = false

                onRelease(0f)

            }

        }

        return true

    }

    // Children may not block interception of vertical drags.
    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) = Unit

    companion object {

        /**
         * Tags let attachBackBar find views it created earlier even when the fields are empty.
         */
        private const val DUKE_AD_CHROME_TAG = "duke_drama_ad_chrome"

        private const val DUKE_AD_BACK_TAG = "duke_drama_ad_back"

    }

}
