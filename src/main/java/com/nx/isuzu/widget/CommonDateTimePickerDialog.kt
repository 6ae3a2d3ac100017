/*
 * Shows a bottom dialog with five wheels (year, month, day, hour and minute), keeps the chosen
 * moment within optional lower and upper bounds and on a minute grid, and on confirm passes it to
 * onConfirm as a display string and an interface string. onCreate inflates and binds the wheels,
 * then initViews parses the bounds and the initial values, builds the fixed year list and fills
 * every wheel. Each wheel change rebuilds a Calendar from all five wheel positions, clamps it and
 * refills every wheel's items, so months, days, hours and minutes outside the bounds disappear.
 * selectedDateTime is the shared current choice, and suppressPickerCallback stops the refill from
 * re-entering the selection handler.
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

import kotlin.math.max
import kotlin.math.min

/**
 * Bounds are parsed as "yyyy.MM.dd HH:mm" or "yyyy-MM-dd HH:mm:ss". minuteStep is clamped to 1..59
 * wherever it is used. onConfirm receives the display value first and the interface value second.
 */
class CommonDateTimePickerDialog(
    context: Context,
    private val titleText: String = "选择时间",
    private val initialDate: String? = null,
    private val initialTime: String? = null,
    private val minimumDateTime: String? = null,
    private val maximumDateTime: String? = null,
    private val minuteStep: Int = 1,
    private val onConfirm: (String, String) -> Unit
) : CommonBaseBottomDialog(context, titleText, buttonCount = 1), View.OnClickListener,
    WheelPicker.OnItemSelectedListener {

    /**
     * Assigned in bindViews during onCreate, so touching any wheel before onCreate throws.
     */
    private lateinit var yearPicker: WheelPicker
    private lateinit var monthPicker: WheelPicker
    private lateinit var dayPicker: WheelPicker
    private lateinit var hourPicker: WheelPicker
    private lateinit var minutePicker: WheelPicker

    /**
     * Seconds and milliseconds are always zero. syncAllPickers replaces it with a fresh clamped
     * instance rather than mutating it.
     */
    private var selectedDateTime: Calendar = Calendar.getInstance()
    /**
     * Built once in initViews and never rebuilt, so the year wheel keeps the same range while the
     * other wheels change.
     */
    private var years: List<String> = emptyList()
    /**
     * A null bound means no limit on that side. Both bounds are already rounded down to the minute
     * step.
     */
    private var minimumDateTimeCalendar: Calendar? = null
    private var maximumDateTimeCalendar: Calendar? = null

    // Set while the pickers are refilled so their selection callbacks are ignored
    private var suppressPickerCallback = false

    /**
     * Serves both as the display output format and as the first format tried when parsing
     * date-times.
     */
    private val displayDateTimeFormat = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault())
    private val interfaceDateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    /**
     * Tried in order, and the first format that parses without an exception wins.
     */
    private val dateParserFormats = listOf(
        SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()),
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    )
    private val dateTimeParserFormats = listOf(
        displayDateTimeFormat,
        interfaceDateTimeFormat
    )
    private val timeParserFormats = listOf(
        SimpleDateFormat("HH:mm", Locale.getDefault()),
        SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    )

    /**
     * Views must be bound before initViews, which reads the lateinit wheels. The layout is
     * inflated against contentContainer for its layout params but not attached to it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contentView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_common_date_time_picker, contentContainer, false)
        setDialogContentView(contentView)
        bindViews(contentView)
        initViews()
    }

    private fun bindViews(contentView: View) {
        yearPicker = contentView.findViewById(R.id.date_time_year_picker)
        monthPicker = contentView.findViewById(R.id.date_time_month_picker)
        dayPicker = contentView.findViewById(R.id.date_time_day_picker)
        hourPicker = contentView.findViewById(R.id.date_time_hour_picker)
        minutePicker = contentView.findViewById(R.id.date_time_minute_picker)
    }

    private fun initViews() {
        setTitle(titleText)
        setTitleTextSizeSp(18f)
        bottomButtonBarView.primaryButtonView.text = "确定"
        // The third argument is 16 dp converted to pixels.
        bottomButtonBarView.configure(
            1,
            -1,
            (context.resources.displayMetrics.density * 16).toInt()
        )
        bottomButtonBarView.primaryButtonView.setOnClickListener(this)

        minimumDateTimeCalendar = parseDateTime(minimumDateTime)
        maximumDateTimeCalendar = parseDateTime(maximumDateTime)
        // When the minimum is later than the maximum, the maximum becomes a copy of the minimum.
        // The range then collapses to one instant, and every wheel offers a single item.
        if (minimumDateTimeCalendar != null && maximumDateTimeCalendar != null) {
            if (minimumDateTimeCalendar!!.after(maximumDateTimeCalendar)) {
                maximumDateTimeCalendar = cloneCalendar(minimumDateTimeCalendar!!)
            }
        }

        // The selection must exist before buildYears, which widens the year range around it.
        selectedDateTime = initializeSelection()
        years = buildYears(selectedDateTime)

        setupPicker(yearPicker)
        setupPicker(monthPicker)
        setupPicker(dayPicker)
        setupPicker(hourPicker)
        setupPicker(minutePicker)

        syncAllPickers(selectedDateTime)
        // Runs once here and again after every wheel change.
        updateConfirmState()
    }

    /**
     * Both strings come from the same clamped selection. For example, 2024-03-05 09:30 yields
     * "2024.03.05 09:30" and "2024-03-05 09:30:00", with seconds always 00. The dialog is
     * dismissed only after the callback returns.
     */
    override fun onClick(v: View) {
        if (v === bottomButtonBarView.primaryButtonView) {
            val displayValue = displayDateTimeFormat.format(selectedDateTime.time)
            val interfaceValue = interfaceDateTimeFormat.format(selectedDateTime.time)
            onConfirm(displayValue, interfaceValue)
            dismiss()
        }
    }

    /**
     * Ignores which wheel moved and re-reads every wheel. The refill can then shrink dependent
     * lists; for example, changing the month can shorten the day list.
     */
    override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) {
        if (suppressPickerCallback) {
            return
        }
        selectedDateTime = buildSelectedDateTimeFromPickerState()
        syncAllPickers(selectedDateTime)
        updateConfirmState()
    }

    /**
     * Tries sources in priority order: the joined date and time string, then the separate date and
     * time parts, then the date with the rounded current time, then today (clamped) with the given
     * time, then clamped now. For example, "2024.03.05" with "09:37" and step 15 parses as 09:37,
     * rounds to 09:30 and is then clamped to the bounds.
     */
    private fun initializeSelection(): Calendar {
        val initialDateCalendar = parseDate(initialDate)
        val initialTimeCalendar = parseTime(initialTime)
        val parsedDateTime = if (!initialDate.isNullOrBlank() && !initialTime.isNullOrBlank()) {
            parseDateTime("$initialDate $initialTime")
        } else {
            null
        }
        // Falls back to combining the separately parsed parts with the current time
        val initialDateTime = parsedDateTime ?: when {
            initialDateCalendar != null && initialTimeCalendar != null -> combinedDateTime(initialDateCalendar, initialTimeCalendar)
            initialDateCalendar != null -> combinedDateTime(initialDateCalendar, roundedCurrentTime())
            initialTimeCalendar != null -> combinedDateTime(extractDatePart(boundedNow()), initialTimeCalendar)
            else -> boundedNow()
        }

        // Rounding again is harmless for values that are already rounded, and it puts every
        // fallback branch on the grid. apply mutates initialDateTime in place.
        val slottedDateTime = initialDateTime.apply {
            set(Calendar.MINUTE, roundMinuteToStep(get(Calendar.MINUTE)))
            normalizeToTime(this)
        }
        return boundedDateTime(slottedDateTime)
    }

    /**
     * A given bound fixes that end of the range. Otherwise the range extends three years beyond
     * the span from now to the selection. For example, with now in 2024, a selection in 2026 and
     * no bounds, the years run 2021..2029.
     */
    private fun buildYears(baseCalendar: Calendar): List<String> {
        val currentYear = boundedNow().get(Calendar.YEAR)
        val baseYear = baseCalendar.get(Calendar.YEAR)
        val minYear = minimumDateTimeCalendar?.get(Calendar.YEAR) ?: (min(currentYear, baseYear) - 3)
        val maxYear = maximumDateTimeCalendar?.get(Calendar.YEAR) ?: (max(currentYear, baseYear) + 3)
        return (minYear..maxYear).map { String.format(Locale.getDefault(), "%04d", it) }
    }

    /**
     * Applies the same style to all five wheels and registers this dialog as each wheel's
     * selection listener.
     */
    private fun setupPicker(picker: WheelPicker) {
        picker.setCurved(false)
        picker.setVisibleItemCount(7)
        picker.setItemTextColor(Color.parseColor("#BF000000"))
        picker.setSelectedItemTextColor(ContextCompat.getColor(context, R.color.trip_title_text))
        picker.setItemTextSize(sp(16f))
        picker.setSelectedItemTextSize(sp(18f))
        picker.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL))
        picker.setSelectedTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL))
        picker.setOnItemSelectedListener(this)
    }

    /**
     * Clamps first, then derives each list from the clamped value, so the lists and the positions
     * always agree. A value missing from its list gives indexOf -1, which is coerced to position
     * 0, the first allowed item.
     */
    private fun syncAllPickers(calendar: Calendar) {
        val normalizedCalendar = boundedDateTime(calendar)
        selectedDateTime = normalizedCalendar

        val currentYear = String.format(Locale.getDefault(), "%04d", normalizedCalendar.get(Calendar.YEAR))
        val currentMonth = String.format(Locale.getDefault(), "%02d", normalizedCalendar.get(Calendar.MONTH) + 1)
        val currentDay = String.format(Locale.getDefault(), "%02d", normalizedCalendar.get(Calendar.DAY_OF_MONTH))
        val currentHour = String.format(Locale.getDefault(), "%02d", normalizedCalendar.get(Calendar.HOUR_OF_DAY))
        val currentMinute = String.format(Locale.getDefault(), "%02d", normalizedCalendar.get(Calendar.MINUTE))

        val months = availableMonths(normalizedCalendar.get(Calendar.YEAR))
        val days = availableDays(normalizedCalendar.get(Calendar.YEAR), normalizedCalendar.get(Calendar.MONTH) + 1)
        val dateSelection = extractDatePart(normalizedCalendar)
        val hours = availableHours(dateSelection)
        val minutes = availableMinutes(dateSelection, normalizedCalendar.get(Calendar.HOUR_OF_DAY))

        suppressPickerCallback = true
        yearPicker.data = years
        yearPicker.setSelectedItemPosition(years.indexOf(currentYear).coerceAtLeast(0))
        monthPicker.data = months
        monthPicker.setSelectedItemPosition(months.indexOf(currentMonth).coerceAtLeast(0))
        dayPicker.data = days
        dayPicker.setSelectedItemPosition(days.indexOf(currentDay).coerceAtLeast(0))
        hourPicker.data = hours
        hourPicker.setSelectedItemPosition(hours.indexOf(currentHour).coerceAtLeast(0))
        minutePicker.data = minutes
        minutePicker.setSelectedItemPosition(minutes.indexOf(currentMinute).coerceAtLeast(0))
        suppressPickerCallback = false
    }

    /**
     * Reads the wheels from top to bottom, because each lower list depends on the choices above
     * it. The preferred value is the wheel's current item, or the previous selection when the
     * position is out of range. A value that is no longer allowed snaps to the list's first item.
     * For example, Jan 31 with the month moved to Feb 2023 reads "31" from the old day list; Feb
     * has days 01..28, so the day becomes "01", not "28".
     */
    private fun buildSelectedDateTimeFromPickerState(): Calendar {
        val year = selectedValue(
            yearPicker,
            years,
            String.format(Locale.getDefault(), "%04d", selectedDateTime.get(Calendar.YEAR))
        ).toInt()

        val months = availableMonths(year)
        val month = months.constrainSelection(
            selectedValue(
                monthPicker,
                dataAsStringList(monthPicker),
                String.format(Locale.getDefault(), "%02d", selectedDateTime.get(Calendar.MONTH) + 1)
            ),
            default = "01"
        )

        val days = availableDays(year, month.toInt())
        val day = days.constrainSelection(
            selectedValue(
                dayPicker,
                dataAsStringList(dayPicker),
                String.format(Locale.getDefault(), "%02d", selectedDateTime.get(Calendar.DAY_OF_MONTH))
            ),
            default = "01"
        )

        // A date-only value, used just to decide which hours and minutes are allowed.
        val resolvedDate = Calendar.getInstance().apply {
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month.toInt() - 1)
            set(Calendar.DAY_OF_MONTH, day.toInt())
            normalizeToDate(this)
        }

        val hours = availableHours(resolvedDate)
        val hour = hours.constrainSelection(
            selectedValue(
                hourPicker,
                dataAsStringList(hourPicker),
                String.format(Locale.getDefault(), "%02d", selectedDateTime.get(Calendar.HOUR_OF_DAY))
            ),
            default = "00"
        )

        val minutes = availableMinutes(resolvedDate, hour.toInt())
        val minute = minutes.constrainSelection(
            selectedValue(
                minutePicker,
                dataAsStringList(minutePicker),
                String.format(Locale.getDefault(), "%02d", selectedDateTime.get(Calendar.MINUTE))
            ),
            default = "00"
        )

        // Rebuilt from the resolved parts and clamped, so the result can still equal a bound
        // exactly.
        return Calendar.getInstance().apply {
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month.toInt() - 1)
            set(Calendar.DAY_OF_MONTH, day.toInt())
            set(Calendar.HOUR_OF_DAY, hour.toInt())
            set(Calendar.MINUTE, minute.toInt())
            normalizeToTime(this)
        }.let(::boundedDateTime)
    }

    /**
     * The default is used only when the allowed list is empty.
     */
    private fun List<String>.constrainSelection(preferred: String, default: String): String =
        if (contains(preferred)) preferred else firstOrNull() ?: default

    /**
     * Maps the wheel's current position into values, and falls back when the index is outside the
     * list.
     */
    private fun selectedValue(picker: WheelPicker, values: List<String>, fallback: String): String {
        val index = picker.currentItemPosition
        return values.getOrNull(index) ?: fallback
    }

    /**
     * Only a year equal to a bound's year is trimmed. For example, a minimum of 2024-03-15 gives
     * 03..12 for 2024 and 01..12 for 2025.
     */
    private fun availableMonths(year: Int): List<String> {
        val min = minimumDateTimeCalendar
        val max = maximumDateTimeCalendar
        val minMonth = if (min != null && min.matchesDateYear(year)) min.get(Calendar.MONTH) + 1 else 1
        val maxMonth = if (max != null && max.matchesDateYear(year)) max.get(Calendar.MONTH) + 1 else 12
        return (minMonth..maxMonth).map { String.format(Locale.getDefault(), "%02d", it) }
    }

    /**
     * The upper end defaults to the real month length, for example 29 for February 2024.
     */
    private fun availableDays(year: Int, month: Int): List<String> {
        val min = minimumDateTimeCalendar
        val max = maximumDateTimeCalendar
        val minDay = if (min != null && min.matchesDate(year, month)) min.get(Calendar.DAY_OF_MONTH) else 1
        val maxDay = if (max != null && max.matchesDate(year, month)) max.get(Calendar.DAY_OF_MONTH) else daysForMonth(year, month).size
        return (minDay..maxDay).map { String.format(Locale.getDefault(), "%02d", it) }
    }

    /**
     * The range is narrowed only on a bound's date. The filter drops hours that have no minute on
     * the step grid. For example, a minimum of 10:55 with step 10 leaves hour 10 with no minute of
     * 55 or later, so the hours start at 11.
     */
    private fun availableHours(date: Calendar): List<String> {
        val dateSelection = extractDatePart(date)
        val min = minimumDateTimeCalendar
        val max = maximumDateTimeCalendar
        val minHour = if (dateSelection.isSameDate(min) && min != null) min.get(Calendar.HOUR_OF_DAY) else 0
        val maxHour = if (dateSelection.isSameDate(max) && max != null) max.get(Calendar.HOUR_OF_DAY) else 23
        // Only hours that still offer at least one selectable minute
        return (minHour..maxHour)
            .filter { availableMinutes(dateSelection, it).isNotEmpty() }
            .map {
                String.format(Locale.getDefault(), "%02d", it)
            }
    }

    /**
     * Hours outside the bound hours of a bound date give an empty list. The minute edges tighten
     * only in the bound's own hour. The candidates are multiples of the step from 0; step 7, for
     * example, gives 00, 07, and so on up to 56, kept only within minMinute..maxMinute.
     */
    private fun availableMinutes(date: Calendar, hour: Int): List<String> {
        val dateSelection = extractDatePart(date)
        val min = minimumDateTimeCalendar
        val max = maximumDateTimeCalendar
        val minHour = if (dateSelection.isSameDate(min) && min != null) min.get(Calendar.HOUR_OF_DAY) else null
        val maxHour = if (dateSelection.isSameDate(max) && max != null) max.get(Calendar.HOUR_OF_DAY) else null
        if (minHour != null && hour < minHour) {
            return emptyList()
        }
        if (maxHour != null && hour > maxHour) {
            return emptyList()
        }

        val minMinute = if (dateSelection.isSameDate(min) && min != null && min.get(Calendar.HOUR_OF_DAY) == hour) min.get(Calendar.MINUTE) else 0
        val maxMinute = if (dateSelection.isSameDate(max) && max != null && max.get(Calendar.HOUR_OF_DAY) == hour) max.get(Calendar.MINUTE) else 59
        if (minMinute > maxMinute) {
            return emptyList()
        }
        return (0 until 60 step normalizedMinuteStep())
            .filter { it in minMinute..maxMinute }
            .map {
                String.format(Locale.getDefault(), "%02d", it)
            }
    }

    /**
     * The sequence tries the formats lazily. An exception or a null parse moves on to the next
     * format, and the time of day is zeroed.
     */
    private fun parseDate(value: String?): Calendar? {
        if (value.isNullOrBlank()) {
            return null
        }
        return dateParserFormats.asSequence().mapNotNull { formatter ->
            runCatching {
                formatter.parse(value)?.let { parsedDate ->
                    Calendar.getInstance().apply {
                        timeInMillis = parsedDate.time
                        normalizeToDate(this)
                    }
                }
            }.getOrNull()
        }.firstOrNull()
    }

    /**
     * Only the hour and minute of the result are later used by combinedDateTime. The minute is
     * rounded down to the step.
     */
    private fun parseTime(value: String?): Calendar? {
        if (value.isNullOrBlank()) {
            return null
        }
        return timeParserFormats.asSequence().mapNotNull { formatter ->
            runCatching {
                formatter.parse(value)?.let { parsedTime ->
                    Calendar.getInstance().apply {
                        timeInMillis = parsedTime.time
                        set(Calendar.MINUTE, roundMinuteToStep(get(Calendar.MINUTE)))
                        normalizeToTime(this)
                    }
                }
            }.getOrNull()
        }.firstOrNull()
    }

    /**
     * Bounds go through this parser too, so they are rounded as well. For example, a maximum of
     * 10:37 with step 15 becomes 10:30.
     */
    private fun parseDateTime(value: String?): Calendar? {
        if (value.isNullOrBlank()) {
            return null
        }
        return dateTimeParserFormats.asSequence().mapNotNull { formatter ->
            runCatching {
                formatter.parse(value)?.let { parsedDateTime ->
                    Calendar.getInstance().apply {
                        timeInMillis = parsedDateTime.time
                        set(Calendar.MINUTE, roundMinuteToStep(get(Calendar.MINUTE)))
                        normalizeToTime(this)
                    }
                }
            }.getOrNull()
        }.firstOrNull()
    }

    /**
     * Returns a clone of a bound, so callers that mutate the result never change the bound itself.
     */
    private fun boundedNow(): Calendar {
        val now = roundedCurrentTime()
        val min = minimumDateTimeCalendar
        val max = maximumDateTimeCalendar
        return when {
            min != null && now.before(min) -> cloneCalendar(min)
            max != null && now.after(max) -> cloneCalendar(max)
            else -> now
        }
    }

    /**
     * Always returns a new instance and leaves source unchanged. Out-of-range values become an
     * exact copy of the nearer bound.
     */
    private fun boundedDateTime(source: Calendar): Calendar {
        val value = cloneCalendar(source).apply { normalizeToTime(this) }
        val min = minimumDateTimeCalendar
        val max = maximumDateTimeCalendar
        return when {
            min != null && value.before(min) -> cloneCalendar(min)
            max != null && value.after(max) -> cloneCalendar(max)
            else -> value
        }
    }

    /**
     * Takes year, month and day from date and hour and minute from time. Neither argument is
     * modified.
     */
    private fun combinedDateTime(date: Calendar, time: Calendar): Calendar {
        return cloneCalendar(date).apply {
            set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY))
            set(Calendar.MINUTE, time.get(Calendar.MINUTE))
            normalizeToTime(this)
        }
    }

    private fun roundedCurrentTime(): Calendar {
        return Calendar.getInstance().apply {
            set(Calendar.MINUTE, roundMinuteToStep(get(Calendar.MINUTE)))
            normalizeToTime(this)
        }
    }

    /**
     * Integer division floors the minute, so 37 with step 15 gives 30 and 14 gives 0.
     */
    private fun roundMinuteToStep(minute: Int): Int {
        val step = normalizedMinuteStep()
        return (minute / step) * step
    }

    /**
     * A zero or negative step acts as 1. A step of 59 allows only minutes 00 and 59.
     */
    private fun normalizedMinuteStep(): Int = minuteStep.coerceAtLeast(1).coerceAtMost(59)

    /**
     * Setting the day to 1 keeps a leftover day such as 31 from rolling a shorter month forward
     * before getActualMaximum reads the month length.
     */
    private fun daysForMonth(year: Int, month: Int): List<String> {
        val calendar = Calendar.getInstance().apply {
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month - 1)
            set(Calendar.DAY_OF_MONTH, 1)
        }
        val maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        return (1..maxDay).map { String.format(Locale.getDefault(), "%02d", it) }
    }

    /**
     * A copy with the time of day set to midnight.
     */
    private fun extractDatePart(source: Calendar): Calendar {
        return cloneCalendar(source).apply { normalizeToDate(this) }
    }

    /**
     * Callers mutate only these clones, so the bounds and the stored selection stay untouched.
     */
    private fun cloneCalendar(source: Calendar): Calendar = source.clone() as Calendar

    /**
     * A null receiver or a null argument gives false. Only year, month and day are compared.
     */
    private fun Calendar?.isSameDate(other: Calendar?): Boolean {
        if (this == null || other == null) {
            return false
        }
        return get(Calendar.YEAR) == other.get(Calendar.YEAR) &&
            get(Calendar.MONTH) == other.get(Calendar.MONTH) &&
            get(Calendar.DAY_OF_MONTH) == other.get(Calendar.DAY_OF_MONTH)
    }

    /**
     * month is 1-based, while Calendar.MONTH is 0-based.
     */
    private fun Calendar.matchesDate(year: Int, month: Int): Boolean =
        get(Calendar.YEAR) == year && get(Calendar.MONTH) == month - 1

    private fun Calendar.matchesDateYear(year: Int): Boolean = get(Calendar.YEAR) == year

    private fun normalizeToDate(calendar: Calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
    }

    private fun normalizeToTime(calendar: Calendar) {
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
    }

    /**
     * The wheel's current items as strings, or an empty list when its data is null.
     */
    private fun dataAsStringList(picker: WheelPicker): List<String> = picker.data?.map { it.toString() } ?: emptyList()

    /**
     * Enables the confirm button unconditionally, since the selection it confirms has already been
     * clamped into range.
     */
    private fun updateConfirmState() {
        bottomButtonBarView.primaryButtonView.setDisable(false)
    }

    /**
     * Converts sp to pixels using the current display metrics, truncating the fraction.
     */
    private fun sp(value: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            value,
            context.resources.displayMetrics
        ).toInt()
    }
}
