/*
 * Shows a bottom-sheet dialog where a date is picked on three wheels (year, month, day) and handed
 * to onConfirm as "yyyy.MM.dd" text. The initial, minimum and maximum dates arrive as text, are
 * parsed on demand, and limit the year range, the month list, the day list and the stored date.
 * onCreate inflates the layout, binds the wheels, then initViews builds the year list and fills
 * all wheels through syncDatePickers. Each user scroll runs onItemSelected, which refills the
 * wheels that depend on it and then commits the date to selectedDate. The isUpdatingPickers flag
 * mutes selection callbacks while the code itself refills the wheels.
 */
package com.nx.isuzu.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import com.aigestudio.wheelpicker.WheelPicker
import com.nx.isuzu.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CommonDatePickerDialog(
    context: Context,
    private val titleText: String = "选择日期",
    private val initialDate: String? = null,
    private val minDate: String? = null,
    private val maxDate: String? = null,
    private val onConfirm: (String) -> Unit
) : CommonBaseBottomDialog(
    context = context,
    titleText = titleText,
    buttonCount = 1
), WheelPicker.OnItemSelectedListener {

    /**
     * Used both for the confirmed output and as the first parser pattern, so output text parses
     * back without loss.
     */
    private val displayDateFormat = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
    /**
     * Patterns are tried in order and the first one that parses wins; dotted and dashed input are
     * both accepted.
     */
    private val dateParserFormats = listOf(
        SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()),
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    )

    private lateinit var yearPicker: WheelPicker
    private lateinit var monthPicker: WheelPicker
    private lateinit var dayPicker: WheelPicker

    /**
     * Time fields are zeroed so before/after checks against the bounds compare whole days only.
     */
    private var selectedDate: Calendar = Calendar.getInstance().apply {
        normalizeToDate(this)
    }
    /**
     * These lists mirror each wheel's data; the selectedX helpers map a wheel position back to a
     * number through them.
     */
    private var years: List<String> = emptyList()
    private var months: List<String> = emptyList()
    private var days: List<String> = emptyList()
    private var isUpdatingPickers = false
    /**
     * Parsed once on first use; null when minDate is absent or unparseable, meaning no lower
     * bound.
     */
    private val minDateCalendar: Calendar? by lazy(LazyThreadSafetyMode.NONE) {
        parseDate(minDate)
    }
    private val maxDateCalendar: Calendar? by lazy(LazyThreadSafetyMode.NONE) {
        parseDate(maxDate)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contentView = LayoutInflater.from(context).inflate(
            R.layout.dialog_common_date_picker,
            contentContainer,
            false
        )
        setDialogContentView(contentView)
        // Must run before initViews, because the lateinit wheels are used there.
        bindViews(contentView)
        initViews()
    }

    private fun bindViews(contentView: View) {
        yearPicker = contentView.findViewById(R.id.date_year_picker)
        monthPicker = contentView.findViewById(R.id.date_month_picker)
        dayPicker = contentView.findViewById(R.id.date_day_picker)
    }

    private fun initViews() {
        setTitle(titleText)
        bottomButtonBarView.primaryButtonView.text = "确定"
        bottomButtonBarView.configure(
            1,
            -1,
            (context.resources.displayMetrics.density * 16).toInt()
        )
        bottomButtonBarView.primaryButtonView.setOnClickListener {
            // Reads the last committed selectedDate rather than the wheels, so the result is
            // always the clamped value.
            val date = displayDateFormat.format(selectedDate.time)
            onConfirm.invoke(date)
            dismiss()
        }

        // Falls back to today at midnight when there is no initial date or it fails to parse.
        val initialCalendar = parseInitialDate()
            ?: Calendar.getInstance().apply { normalizeToDate(this) }
        selectedDate = clampDate(initialCalendar)
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        val preferredYear = selectedDate.get(Calendar.YEAR)
        // Without bounds the range is three years either side of the span covering the current
        // year C and the initial year P: from min(C, P) - 3 to max(C, P) + 3.
        val minYear = minDateCalendar?.get(Calendar.YEAR) ?: (minOf(currentYear, preferredYear) - 3)
        val maxYear = maxDateCalendar?.get(Calendar.YEAR) ?: (maxOf(currentYear, preferredYear) + 3)

        // Zero-padded to four digits, so the indexOf lookup in syncDatePickers matches the same
        // formatting.
        years = (minYear..maxYear).map { String.format(Locale.getDefault(), "%04d", it) }

        setupPicker(yearPicker, years)
        // Month and day wheels start empty; syncDatePickers fills them for the chosen year and
        // month.
        setupPicker(monthPicker, emptyList())
        setupPicker(dayPicker, emptyList())
        syncDatePickers(selectedDate)
    }

    override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) {
        // Ignore selection callbacks triggered while the pickers are being refilled programmatically
        if (isUpdatingPickers) return
        when (picker) {
            // Month and day are read before any refill, because new month data can move wheel
            // positions; the day wheel then uses the month the month wheel settled on.
            yearPicker -> {
                val preservedYear = selectedYear()
                val preservedMonth = selectedMonth()
                val preservedDay = selectedDay()
                isUpdatingPickers = true
                syncMonthPicker(preservedYear, preservedMonth)
                syncDayPicker(preservedYear, selectedMonth(), preservedDay)
                isUpdatingPickers = false
            }
            monthPicker -> {
                isUpdatingPickers = true
                syncDayPicker(selectedYear(), selectedMonth(), selectedDay())
                isUpdatingPickers = false
            }
        }
        // Runs for every wheel, including the day wheel, which needs no refill.
        commitDateSelection()
    }

    private fun commitDateSelection() {
        // The wheels only offer in-range values, but clampDate still keeps the stored date inside
        // minDate..maxDate.
        selectedDate = clampDate(Calendar.getInstance().apply {
            set(Calendar.YEAR, selectedYear())
            set(Calendar.MONTH, selectedMonth() - 1)
            set(Calendar.DAY_OF_MONTH, selectedDay())
            normalizeToDate(this)
        })
    }

    private fun setupPicker(picker: WheelPicker, data: List<String>) {
        picker.data = data
        picker.isCurved = false
        picker.visibleItemCount = 7
        picker.itemTextColor = Color.parseColor("#BF000000")
        picker.selectedItemTextColor = ContextCompat.getColor(context, R.color.trip_title_text)
        picker.itemTextSize = sp(16f)
        picker.selectedItemTextSize = sp(18f)
        picker.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
        picker.setSelectedTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL))
        picker.setOnItemSelectedListener(this)
    }

    private fun syncDatePickers(calendar: Calendar) {
        isUpdatingPickers = true
        val year = String.format(Locale.getDefault(), "%04d", calendar.get(Calendar.YEAR))
        // A year not in the list falls back to position 0.
        yearPicker.setSelectedItemPosition(years.indexOf(year).coerceAtLeast(0))
        syncMonthPicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1)
        syncDayPicker(
            year = calendar.get(Calendar.YEAR),
            month = calendar.get(Calendar.MONTH) + 1,
            preferredDay = calendar.get(Calendar.DAY_OF_MONTH)
        )
        isUpdatingPickers = false
    }

    private fun syncMonthPicker(year: Int, preferredMonth: Int) {
        months = monthsForYear(year)
        monthPicker.data = months
        // If the list is empty, both limits collapse to the preferred month.
        val minMonth = months.firstOrNull()?.toIntOrNull() ?: preferredMonth
        val maxMonth = months.lastOrNull()?.toIntOrNull() ?: preferredMonth
        // For example, months 03..12 with preferred month 1 select 03.
        val safeMonth = preferredMonth.coerceIn(minMonth, maxMonth)
        monthPicker.setSelectedItemPosition(
            months.indexOf(String.format(Locale.getDefault(), "%02d", safeMonth)).coerceAtLeast(0)
        )
    }

    private fun syncDayPicker(year: Int, month: Int, preferredDay: Int) {
        days = daysForMonth(year, month)
        dayPicker.data = days
        val minDay = days.firstOrNull()?.toIntOrNull() ?: 1
        // With an empty list the range becomes 1..preferredDay, so coerceIn still gets valid
        // limits.
        val maxDay = days.lastOrNull()?.toIntOrNull() ?: preferredDay
        val safeDay = preferredDay.coerceIn(minDay, maxDay)
        dayPicker.setSelectedItemPosition(
            days.indexOf(String.format(Locale.getDefault(), "%02d", safeDay)).coerceAtLeast(0)
        )
    }

    private fun parseInitialDate(): Calendar? = parseDate(initialDate)

    private fun parseDate(value: String?): Calendar? {
        // Parse errors are caught, so absent or unparseable text gives null instead of throwing.
        val parsedDate = dateParserFormats.asSequence()
            .mapNotNull { format ->
                runCatching { format.parse(value.orEmpty()) }.getOrNull()
            }
            .firstOrNull()

        return parsedDate?.let { date ->
            Calendar.getInstance().apply {
                time = date
                normalizeToDate(this)
            }
        }
    }

    private fun daysForMonth(year: Int, month: Int): List<String> {
        // Day 1 is set before the month so a current day such as 31 cannot roll a short month into
        // the next one when the fields resolve.
        val calendar = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month - 1)
        }
        // The lower bound only cuts the list when it falls in this exact year and month; otherwise
        // days start at 1.
        val minDay = minDateCalendar?.takeIf { it.get(Calendar.YEAR) == year && (it.get(Calendar.MONTH) + 1) == month }
            ?.get(Calendar.DAY_OF_MONTH)
            ?: 1
        // Without a bound in this month, the list ends at the month's real length, which covers
        // leap-year February.
        val maxDay = maxDateCalendar?.takeIf { it.get(Calendar.YEAR) == year && (it.get(Calendar.MONTH) + 1) == month }
            ?.get(Calendar.DAY_OF_MONTH)
            ?: calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        return (minDay..maxDay).map { String.format(Locale.getDefault(), "%02d", it) }
    }

    private fun monthsForYear(year: Int): List<String> {
        // The bound month is zero-based in Calendar, hence plus(1); a bound in another year leaves
        // the full 1..12.
        val minMonth = minDateCalendar?.takeIf { it.get(Calendar.YEAR) == year }
            ?.get(Calendar.MONTH)?.plus(1)
            ?: 1
        val maxMonth = maxDateCalendar?.takeIf { it.get(Calendar.YEAR) == year }
            ?.get(Calendar.MONTH)?.plus(1)
            ?: 12
        return (minMonth..maxMonth).map { String.format(Locale.getDefault(), "%02d", it) }
    }

    private fun clampDate(calendar: Calendar): Calendar {
        // Works on a copy, so the caller's Calendar is never changed.
        val normalized = Calendar.getInstance().apply {
            time = calendar.time
            normalizeToDate(this)
        }
        minDateCalendar?.let { min ->
            if (normalized.before(min)) {
                // Returns a fresh copy of the bound so later edits cannot alter minDateCalendar.
                return Calendar.getInstance().apply {
                    time = min.time
                    normalizeToDate(this)
                }
            }
        }
        maxDateCalendar?.let { max ->
            if (normalized.after(max)) {
                return Calendar.getInstance().apply {
                    time = max.time
                    normalizeToDate(this)
                }
            }
        }
        return normalized
    }

    /**
     * Falls back to the stored date when the wheel position is outside the list, for example while
     * the list is empty.
     */
    private fun selectedYear(): Int = years.getOrNull(yearPicker.currentItemPosition)?.toIntOrNull() ?: selectedDate.get(Calendar.YEAR)

    private fun selectedMonth(): Int = months.getOrNull(monthPicker.currentItemPosition)?.toIntOrNull() ?: (selectedDate.get(Calendar.MONTH) + 1)

    private fun selectedDay(): Int = days.getOrNull(dayPicker.currentItemPosition)?.toIntOrNull() ?: selectedDate.get(Calendar.DAY_OF_MONTH)

    /**
     * Zeroes hour, minute, second and millisecond in place, leaving the calendar at the start of
     * its day.
     */
    private fun normalizeToDate(calendar: Calendar) {
        calendar.apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
    }

    private fun sp(value: Float): Int {
        // The converted pixel size is truncated to an Int, not rounded.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            value,
            context.resources.displayMetrics
        ).toInt()
    }

}
