/*
 * Shows a bottom dialog for picking a start and an end date, each with its own year, month and day
 * wheels, and only the active set is visible. Tapping the start or end row switches the visible
 * set. Turning a wheel goes through onItemSelected, then syncPickers, which rebuilds the month and
 * day lists within the optional bounds, then commitPickerSelection, which stores a clamped,
 * midnight-normalized Calendar in startCalendar or endCalendar and refreshes the labels and the
 * confirm button. onCreate binds views before initViews because initViews uses the lateinit views.
 * Confirming sends start-of-day and end-of-day millis plus formatted strings, then dismisses.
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
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.aigestudio.wheelpicker.WheelPicker
import com.nx.isuzu.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Dates passed in may be written with dots or dashes. onConfirm receives yyyy.MM.dd strings.
 * onConfirmTimestamps, when given, receives the start at 00:00:00.000 and the end at 23:59:59.999,
 * both in the default time zone.
 */
class CommonDateRangePickerDialog(
    context: Context,
    private val titleText: String = "选择时间",
    private val initialStartDate: String? = null,
    private val initialEndDate: String? = null,
    private val minimumDate: String? = null,
    private val maximumDate: String? = null,
    private val onConfirmTimestamps: ((Long, Long) -> Unit)? = null,
    private val onConfirm: (String, String) -> Unit
): CommonBaseBottomDialog(context, titleText), WheelPicker.OnItemSelectedListener {
    private lateinit var startPickerGroup: PickerGroup
    private lateinit var endPickerGroup: PickerGroup
    private lateinit var startArrowImageView: ImageView
    private lateinit var endArrowImageView: ImageView
    private lateinit var startPickerContainer: View
    private lateinit var endPickerContainer: View
    /**
     * Selected dates, always normalized to midnight. endCalendar stays null until an initial end
     * date is given or the end row is opened. Confirm needs both dates.
     */
    private var startCalendar: Calendar? = null
    private var endCalendar: Calendar? = null
    /**
     * Optional inclusive bounds. Null leaves that side open.
     */
    private var minimumCalendar: Calendar? = null
    private var maximumCalendar: Calendar? = null
    /**
     * Four-digit year strings shared by both year wheels. They are built once in initViews, and
     * selectedYear indexes into this list.
     */
    private var years: List<String> = emptyList()
    private enum class Target {
        START,
        END
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The parent is passed with attachToRoot false, so the inflated root gets the container's
        // layout params without being added twice.
        val contentView = LayoutInflater.from(context)
            .inflate(R.layout.view_common_date_range_picker_content, contentContainer as ViewGroup, false)
        setDialogContentView(contentView)
        bindViews(contentView)
        initViews()
    }

    private lateinit var rowStartView: View
    private lateinit var rowEndView: View
    private lateinit var startValueTextView: TextView
    private lateinit var endValueTextView: TextView

    /**
     * Decides which wheel set is visible and which label is highlighted.
     */
    private var target: Target = Target.START
    private val dateFormat = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
    /**
     * Tried in order by parseDate.
     */
    private val calendarParserFormats = listOf(
        SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()),
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    )

    private fun bindViews(contentView: View) {
        rowStartView = contentView.findViewById(R.id.row_start)
        rowEndView = contentView.findViewById(R.id.row_end)
        startValueTextView = contentView.findViewById(R.id.start_value)
        endValueTextView = contentView.findViewById(R.id.end_value)
        startArrowImageView = contentView.findViewById(R.id.iv_start_arrow)
        endArrowImageView = contentView.findViewById(R.id.iv_end_arrow)
        startPickerContainer = contentView.findViewById(R.id.start_picker_container)
        endPickerContainer = contentView.findViewById(R.id.end_picker_container)
        startPickerGroup = PickerGroup(
            yearPicker = contentView.findViewById(R.id.start_year_picker),
            monthPicker = contentView.findViewById(R.id.start_month_picker),
            dayPicker = contentView.findViewById(R.id.start_day_picker)
        )
        endPickerGroup = PickerGroup(
            yearPicker = contentView.findViewById(R.id.end_year_picker),
            monthPicker = contentView.findViewById(R.id.end_month_picker),
            dayPicker = contentView.findViewById(R.id.end_day_picker)
        )
    }

    private fun initViews() {
        setTitle(titleText)

        rowStartView.setOnClickListener {
            target = Target.START
            updateSelectionUi()
        }
        rowEndView.setOnClickListener {
            target = Target.END
            // The first time the end row is opened with no end date, the end date is seeded from
            // the start date. The end wheels then have a position, and confirm becomes enabled
            // because end equals start.
            if (endCalendar == null) {
                endCalendar = cloneCalendar(startCalendar ?: Calendar.getInstance())
                endValueTextView.text = formatDate(endCalendar)
                syncPickers(endPickerGroup, endCalendar ?: Calendar.getInstance())
            }
            updateSelectionUi()
            updateConfirmState()
        }

        bottomButtonBarView.getPrimaryButtonView().setOnClickListener {
            handleConfirm()
        }
        // If the minimum is after the maximum, the maximum is raised to the minimum. For example,
        // min 2024.05.10 and max 2024.05.01 both become 2024.05.10, leaving a one-day range.
        minimumCalendar = parseDate(minimumDate)?.let { cloneCalendar(it) }
        maximumCalendar = parseDate(maximumDate)?.let { cloneCalendar(it) }
        val resolvedMinimumCalendar = minimumCalendar
        val resolvedMaximumCalendar = maximumCalendar
        if (resolvedMinimumCalendar != null && resolvedMaximumCalendar != null && resolvedMinimumCalendar.after(resolvedMaximumCalendar)) {
            maximumCalendar = cloneCalendar(resolvedMinimumCalendar)
        }
        // Today clamped into the bounds. With max 2020.12.31 the default becomes 2020.12.31.
        val defaultCalendar = boundedCalendar(Calendar.getInstance())
        val defaultStartCalendar = parseDate(initialStartDate)?.let { boundedCalendar(it) } ?: defaultCalendar
        // Initial dates are clamped too. A missing or unparsable end date keeps the end null and
        // shows the placeholder text.
        val defaultEndCalendar = parseDate(initialEndDate)?.let { boundedCalendar(it) }
        startCalendar = cloneCalendar(defaultStartCalendar)
        endCalendar = defaultEndCalendar?.let { cloneCalendar(it) }
        // Year wheel spans every year referenced by the bounds, the selections and today
        val yearValues = listOfNotNull(
            minimumCalendar?.get(Calendar.YEAR),
            maximumCalendar?.get(Calendar.YEAR),
            startCalendar?.get(Calendar.YEAR),
            endCalendar?.get(Calendar.YEAR),
            defaultCalendar.get(Calendar.YEAR)
        )
        // The list always contains today's year, so the fallbacks only cover an empty list.
        // Example: min in 2019 and today in 2024 give the wheel 2019 to 2024.
        val firstYear = yearValues.minOrNull() ?: defaultCalendar.get(Calendar.YEAR)
        val lastYear = yearValues.maxOrNull() ?: defaultCalendar.get(Calendar.YEAR)
        // Zero-padded with the same pattern syncPickers uses for lookups, so indexOf finds the
        // entry.
        years = (firstYear..lastYear).map { year -> String.format(Locale.getDefault(), "%04d", year) }
        setupPickerGroup(startPickerGroup)
        setupPickerGroup(endPickerGroup)

        startValueTextView.text = formatDate(startCalendar)
        endValueTextView.text = formatDate(endCalendar).ifBlank { "请选择" }

        syncPickers(startPickerGroup, startCalendar ?: defaultCalendar)
        // The end wheels are synced later by the end-row click when there is no end date yet.
        endCalendar?.let { syncPickers(endPickerGroup, it) }
        updateSelectionUi()
        updateConfirmState()
    }

    /**
     * Reads the group's current wheel values, rebuilds the dependent lists, then stores the
     * result. Example: the start wheels show 2024.03.31 and the month moves to 02.
     * currentPickerCalendar caps the day at 29, the day wheel becomes 01 to 29 with 29 selected,
     * and 2024.02.29 is committed.
     */
    override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) {
        val pickerGroup = resolveGroup(picker) ?: return
        syncPickers(pickerGroup, currentPickerCalendar(pickerGroup))
        commitPickerSelection(pickerGroup)
    }

    private fun commitPickerSelection(pickerGroup: PickerGroup) {
        // The wheels are read back after syncing, so the stored date matches what is shown. The
        // bounds are applied once more.
        val calendar = boundedCalendar(currentPickerCalendar(pickerGroup))

        // PickerGroup is a data class, so this compares the three wheel references.
        if (pickerGroup == startPickerGroup) {
            startCalendar = calendar
            startValueTextView.text = formatDate(startCalendar)
        } else {
            endCalendar = calendar
            endValueTextView.text = formatDate(endCalendar)
        }
        // Moving the start past the end does not move the end. It only disables confirm.
        updateConfirmState()
    }

    /**
     * Syncs the year, then the month, then the day, because the month list depends on the year and
     * the day list on both. The day list uses the month read back from the wheel, so it matches
     * the month actually selected.
     */
    private fun syncPickers(pickerGroup: PickerGroup, calendar: Calendar) {
        val boundedCalendar = boundedCalendar(calendar)
        val year = String.format(Locale.getDefault(), "%04d", boundedCalendar.get(Calendar.YEAR))

        pickerGroup.yearPicker.data = years
        // A year missing from the list falls back to the first entry.
        pickerGroup.yearPicker.setSelectedItemPosition(years.indexOf(year).coerceAtLeast(0))
        syncMonthPicker(pickerGroup, boundedCalendar.get(Calendar.YEAR), boundedCalendar.get(Calendar.MONTH) + 1)
        syncDayPicker(pickerGroup, boundedCalendar.get(Calendar.YEAR), selectedMonth(pickerGroup), boundedCalendar.get(Calendar.DAY_OF_MONTH))
    }

    private fun syncMonthPicker(pickerGroup: PickerGroup, year: Int, preferredMonth: Int) {
        val months = availableMonths(year)
        pickerGroup.monthPicker.data = months
        // Example: with min 2024.05.10 and year 2024 the months are 05 to 12. A preferred 03 is
        // not found and index 0, month 05, is selected.
        val monthText = String.format(Locale.getDefault(), "%02d", preferredMonth.coerceIn(1, 12))
        pickerGroup.monthPicker.setSelectedItemPosition(months.indexOf(monthText).coerceAtLeast(0))
    }

    private fun syncDayPicker(pickerGroup: PickerGroup, year: Int, month: Int, preferredDay: Int) {
        val calendar = Calendar.getInstance()
        // Day 1 is set before asking for the month length. Example: February 2023 gives fullMaxDay
        // 28.
        calendar.set(year, month - 1, 1)
        val fullMaxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        val minimumDay = minimumDayFor(year, month)
        val maximumDay = maximumDayFor(year, month, fullMaxDay)
        val days = (minimumDay..maximumDay).map { day -> String.format(Locale.getDefault(), "%02d", day) }
        pickerGroup.dayPicker.data = days
        // Example: min 2024.05.10 for May 2024 gives days 10 to 31, and a preferred 3 is raised to
        // 10.
        val dayText = String.format(Locale.getDefault(), "%02d", preferredDay.coerceIn(minimumDay, maximumDay))
        pickerGroup.dayPicker.setSelectedItemPosition(days.indexOf(dayText).coerceAtLeast(0))
    }

    /**
     * The day is set to 1 before the month length is read, so a stale 31 cannot roll into the next
     * month. The chosen day is then capped at that month's length. The time is zeroed to match the
     * stored dates.
     */
    private fun currentPickerCalendar(pickerGroup: PickerGroup): Calendar = Calendar.getInstance().apply {
        set(Calendar.YEAR, selectedYear(pickerGroup))
        set(Calendar.MONTH, selectedMonth(pickerGroup) - 1)
        set(Calendar.DAY_OF_MONTH, 1)
        set(Calendar.DAY_OF_MONTH, selectedDay(pickerGroup).coerceAtMost(getActualMaximum(Calendar.DAY_OF_MONTH)))
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    /**
     * Falls back to the current year when the position is out of range or the text is not a
     * number. Month and day fall back to 1.
     */
    private fun selectedYear(pickerGroup: PickerGroup): Int =
        years.getOrNull(pickerGroup.yearPicker.currentItemPosition)?.toIntOrNull() ?: Calendar.getInstance().get(Calendar.YEAR)

    private fun selectedMonth(pickerGroup: PickerGroup): Int =
        pickerGroup.monthPicker.data?.getOrNull(pickerGroup.monthPicker.currentItemPosition)?.toString()?.toIntOrNull() ?: 1

    private fun selectedDay(pickerGroup: PickerGroup): Int =
        pickerGroup.dayPicker.data?.getOrNull(pickerGroup.dayPicker.currentItemPosition)?.toString()?.toIntOrNull() ?: 1

    /**
     * The end label is highlighted only when the end set is active and an end date exists. The
     * down arrow marks the expanded row and the right arrow the collapsed one.
     */
    private fun updateSelectionUi() {
        val activeColor = ContextCompat.getColor(context, R.color.trip_switch_blue)
        val inactiveColor = ContextCompat.getColor(context, R.color.trip_secondary_text)
        val isStartSelected = target == Target.START
        startValueTextView.setTextColor(if (isStartSelected) activeColor else inactiveColor)
        endValueTextView.setTextColor(if (isStartSelected) inactiveColor else if (endCalendar != null) activeColor else inactiveColor)
        startArrowImageView.setImageResource(if (isStartSelected) R.mipmap.arrow_down_icon else R.mipmap.arrow_right_icon)
        endArrowImageView.setImageResource(if (isStartSelected) R.mipmap.arrow_right_icon else R.mipmap.arrow_down_icon)
        startPickerContainer.visibility = if (isStartSelected) View.VISIBLE else View.GONE
        endPickerContainer.visibility = if (isStartSelected) View.GONE else View.VISIBLE
    }

    private fun updateConfirmState() {
        // Both dates are at midnight, so equal days are not before each other and a one-day range
        // can be confirmed.
        val canConfirm = startCalendar != null && endCalendar != null && !endCalendar!!.before(startCalendar!!)
        bottomButtonBarView.getPrimaryButtonView().setDisable(!canConfirm)
    }

    /**
     * Repeats the enable checks, so an invalid range sends nothing. The timestamp callback runs
     * before the string callback, then the dialog closes.
     */
    private fun handleConfirm() {
        val resolvedStartCalendar = startCalendar ?: return
        val resolvedEndCalendar = endCalendar ?: return
        if (resolvedEndCalendar.before(resolvedStartCalendar)) return
        val startCalendar = startOfDayCalendar(resolvedStartCalendar)
        val endCalendar = endOfDayCalendar(resolvedEndCalendar)
        onConfirmTimestamps?.invoke(startCalendar.timeInMillis, endCalendar.timeInMillis)
        onConfirm(formatDate(startCalendar), formatDate(endCalendar))
        dismiss()
    }

    /**
     * Dashes are turned into dots first, so 2024-05-01 is read by the first pattern. Parse
     * exceptions are swallowed and the next pattern is tried. Returns null for blank input or when
     * no pattern succeeds. SimpleDateFormat is lenient by default, so an out-of-range month rolls
     * into the next year.
     */
    private fun parseDate(date: String?): Calendar? {
        if (date.isNullOrBlank()) return null
        return calendarParserFormats.asSequence().mapNotNull { parser ->
            runCatching {
                Calendar.getInstance().apply {
                    time = parser.parse(date.replace('-', '.')) ?: return@runCatching null
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }
            }.getOrNull()
        }.firstOrNull()
    }

    /**
     * Returns an empty string for null, which the end label replaces with its placeholder.
     */
    private fun formatDate(calendar: Calendar?): String {
        return calendar?.let { dateFormat.format(it.time) }.orEmpty()
    }

    /**
     * Every stored or compared date goes through here, so before and after compare whole days
     * only.
     */
    private fun cloneCalendar(source: Calendar): Calendar = (source.clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    private fun startOfDayCalendar(source: Calendar): Calendar = cloneCalendar(source)

    /**
     * Example: 2024.05.10 becomes 2024.05.10 23:59:59.999 in the default time zone.
     */
    private fun endOfDayCalendar(source: Calendar): Calendar = cloneCalendar(source).apply {
        set(Calendar.HOUR_OF_DAY, 23)
        set(Calendar.MINUTE, 59)
        set(Calendar.SECOND, 59)
        set(Calendar.MILLISECOND, 999)
    }

    /**
     * All three wheels report to this dialog's onItemSelected. Month and day data are filled later
     * by syncPickers.
     */
    private fun setupPickerGroup(pickerGroup: PickerGroup) {
        pickerGroup.yearPicker.data = years
        setupWheelPicker(pickerGroup.yearPicker)
        setupWheelPicker(pickerGroup.monthPicker)
        setupWheelPicker(pickerGroup.dayPicker)
        pickerGroup.yearPicker.setOnItemSelectedListener(this)
        pickerGroup.monthPicker.setOnItemSelectedListener(this)
        pickerGroup.dayPicker.setOnItemSelectedListener(this)
    }

    /**
     * Returns null for any wheel outside both groups, and onItemSelected then ignores the event.
     */
    private fun resolveGroup(picker: WheelPicker): PickerGroup? {
        return when (picker) {
            startPickerGroup.yearPicker, startPickerGroup.monthPicker, startPickerGroup.dayPicker -> startPickerGroup
            endPickerGroup.yearPicker, endPickerGroup.monthPicker, endPickerGroup.dayPicker -> endPickerGroup
            else -> null
        }
    }

    private fun setupWheelPicker(picker: WheelPicker) {
        picker.isCurved = false
        picker.visibleItemCount = 7
        picker.setItemTextColor(Color.parseColor("#BF000000"))
        picker.setSelectedItemTextColor(ContextCompat.getColor(context, R.color.trip_title_text))
        picker.itemTextSize = sp(16f)
        picker.setSelectedItemTextSize(sp(18f))
        picker.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
        picker.setSelectedTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL))
    }

    /**
     * Converts sp to pixels and truncates. For example, 16sp at a scale of 2.0 gives 32.
     */
    private fun sp(value: Float): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        value,
        context.resources.displayMetrics
    ).toInt()

    /**
     * Only the bound years are narrowed. Example: min 2024.05.10 and max 2026.02.01 give 05 to 12
     * for 2024, 01 to 12 for 2025 and 01 to 02 for 2026. When both bounds fall in one year, both
     * ends narrow.
     */
    private fun availableMonths(year: Int): List<String> {
        val minMonth = when (minimumCalendar?.get(Calendar.YEAR)) {
            year -> minimumCalendar?.get(Calendar.MONTH)?.plus(1) ?: 1
            else -> 1
        }
        val maxMonth = when (maximumCalendar?.get(Calendar.YEAR)) {
            year -> maximumCalendar?.get(Calendar.MONTH)?.plus(1) ?: 12
            else -> 12
        }
        return (minMonth..maxMonth).map { month -> String.format(Locale.getDefault(), "%02d", month) }
    }

    /**
     * The lowest selectable day is the minimum's day only in the minimum's year and month, and 1
     * otherwise.
     */
    private fun minimumDayFor(year: Int, month: Int): Int {
        val minYear = minimumCalendar?.get(Calendar.YEAR) ?: return 1
        if (year != minYear) return 1
        val minMonth = (minimumCalendar?.get(Calendar.MONTH) ?: return 1) + 1
        return if (month == minMonth) minimumCalendar?.get(Calendar.DAY_OF_MONTH) ?: 1 else 1
    }

    /**
     * The highest selectable day is the maximum's day only in the maximum's year and month, and
     * otherwise the month length passed in.
     */
    private fun maximumDayFor(year: Int, month: Int, defaultMaxDay: Int): Int {
        val maxYear = maximumCalendar?.get(Calendar.YEAR) ?: return defaultMaxDay
        if (year != maxYear) return defaultMaxDay
        val maxMonth = (maximumCalendar?.get(Calendar.MONTH) ?: return defaultMaxDay) + 1
        return if (month == maxMonth) maximumCalendar?.get(Calendar.DAY_OF_MONTH) ?: defaultMaxDay else defaultMaxDay
    }

    /**
     * Returns a midnight-normalized copy moved onto the nearer bound when outside the range.
     * Example: min 2024.05.10 turns 2024.05.01 into 2024.05.10. The source is never modified.
     */
    private fun boundedCalendar(source: Calendar): Calendar {
        val current = cloneCalendar(source)
        val minimumCalendar = minimumCalendar
        val maximumCalendar = maximumCalendar
        return when {
            minimumCalendar != null && current.before(minimumCalendar) -> cloneCalendar(minimumCalendar)
            maximumCalendar != null && current.after(maximumCalendar) -> cloneCalendar(maximumCalendar)
            else -> current
        }
    }

    /**
     * One date's three wheels. Data-class equality lets commitPickerSelection tell the groups
     * apart.
     */
    private data class PickerGroup(
        val yearPicker: WheelPicker,
        val monthPicker: WheelPicker,
        val dayPicker: WheelPicker
    )
}
