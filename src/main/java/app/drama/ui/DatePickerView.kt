/*
 * Builds a horizontal, white, three-column year/month/day wheel picker whose selectable range ends
 * at today's date. The constructor sets fixed bounds, then setDate clamps the initial values. Year
 * and month change listeners call commitDate, which reads the wheels back through
 * createDateFromParts and reapplies them through setDate, so the month and day bounds follow the
 * chosen year and month. suppressListener is raised around each programmatic write. Text colour is
 * applied later by posted refreshPickers calls.
 */
package app.drama.ui

import android.content.Context
import android.graphics.Color
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.fendetra.view.R
import java.time.LocalDate
import java.time.YearMonth

/**
 * 纯选数字的年月日滚轮选择控件
 * 样式：横向、白底、三列（年/月/日）、主题色系
 */
class DatePickerView(context: Context, initialYear: Int, initialMonth: Int, initialDay: Int) : LinearLayout(context) {

    private val monthPicker: NumberPicker
    private val dayPicker: NumberPicker
    private val yearPicker: NumberPicker
    /**
     * Only the three pickers are created with this themed context; the label columns use the plain
     * context.
     */
    private val themedContext: ContextThemeWrapper =
        ContextThemeWrapper(context, R.style.a)
    /**
     * True while the view itself writes picker values, so the listeners skip commitDate and cannot
     * re-enter it.
     */
    private var suppressListener = false
    /**
     * Captured once at construction. Every upper bound is measured against it, so a view still
     * alive after midnight keeps the earlier day as its limit.
     */
    private val date: LocalDate = LocalDate.now()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(Color.WHITE)

        yearPicker = NumberPicker(themedContext)
        monthPicker = NumberPicker(themedContext)
        dayPicker = NumberPicker(themedContext)

        addPickerColumn("年", yearPicker)
        addPickerColumn("月", monthPicker)
        addPickerColumn("日", dayPicker)

        yearPicker.minValue = 1900
        yearPicker.maxValue = date.year
        yearPicker.wrapSelectorWheel = false

        // Month and day maxima are left to setDate, because they depend on the selected year and
        // month.
        monthPicker.minValue = 1
        monthPicker.wrapSelectorWheel = false
        dayPicker.minValue = 1
        dayPicker.wrapSelectorWheel = false

        yearPicker.setOnValueChangedListener(NumberPicker.OnValueChangeListener { _, _, _ ->
            if (!suppressListener) commitDate()
        })
        monthPicker.setOnValueChangedListener(NumberPicker.OnValueChangeListener { _, _, _ ->
            if (!suppressListener) commitDate()
        })

        // Setting the flag before setDate keeps its value writes from firing commitDate before
        // initialisation ends. The finally block clears the flag even if setDate throws.
        suppressListener = true
        try {
            setDate(initialYear, initialMonth, initialDay)
            commitDate()
        } finally {
            suppressListener = false
        }

        post { refreshPickers() }
    }

    /**
     * Stacks a grey 12sp label above the picker. Each column has width 0 and weight 1, so the
     * three columns share the row equally.
     */
    private fun addPickerColumn(label: String, picker: NumberPicker) {
        val col = LinearLayout(context).apply {
            orientation = VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
        col.addView(TextView(context).apply {
            text = label
            textSize = 12f
            setTextColor(Color.parseColor("#666666"))
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        picker.setBackgroundColor(Color.WHITE)
        col.addView(picker, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(col, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    private fun refreshPickers() {
        val c = toolbarIconColor
        yearPicker.setPickerTextColor(c)
        monthPicker.setPickerTextColor(c)
        dayPicker.setPickerTextColor(c)
    }

    /**
     * Reapplies the toolbarIconColor text colour on every attach. It is posted so it runs after
     * attachment completes.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        post { refreshPickers() }
    }

    /**
     * Order matters: the year is clamped first, then the month maximum (the current month if the
     * year is this year, else 12), then the day maximum from the already-clamped year and month.
     * Each maxValue is set before its value is written. Example: a non-leap year with month 2 and
     * day 31 gives maxD 28, so the day becomes 28.
     */
    private fun setDate(year: Int, month: Int, day: Int) {
        val y = year.coerceIn(yearPicker.minValue, yearPicker.maxValue)
        yearPicker.value = y
        val maxM = if (y == date.year) date.monthValue else 12
        monthPicker.maxValue = maxM
        monthPicker.minValue = 1
        monthPicker.value = month.coerceIn(monthPicker.minValue, monthPicker.maxValue)
        val maxD = daysInMonth(yearPicker.value, monthPicker.value)
        dayPicker.maxValue = maxD
        dayPicker.minValue = 1
        dayPicker.value = day.coerceIn(dayPicker.minValue, dayPicker.maxValue)
    }

    fun getSelectedDate(): Triple<Int, Int, Int> =
        createDateFromParts(yearPicker.value, monthPicker.value, dayPicker.value)

    /**
     * Takes the real month length from YearMonth and caps it at today's day for the current month.
     * Example: a 31-day current month with today on the 10th returns 10.
     */
    private fun daysInMonth(year: Int, month: Int): Int {
        val last = YearMonth.of(year, month).lengthOfMonth()
        if (year == date.year && month == date.monthValue) {
            return minOf(last, date.dayOfMonth)
        }
        return last
    }

    /**
     * Example: moving the year to the current year while month 12 is shown makes setDate clamp the
     * month down to the current month. The day is then re-clamped to that month.
     */
    private fun commitDate() {
        val (y, m, d) = createDateFromParts(yearPicker.value, monthPicker.value, dayPicker.value)
        suppressListener = true
        try {
            setDate(y, m, d)
        } finally {
            suppressListener = false
        }
        post { refreshPickers() }
    }
}
