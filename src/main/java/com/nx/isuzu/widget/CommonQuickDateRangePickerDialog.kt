/*
 * Shows a bottom dialog that returns a date range, either from a quick-range tab or from two
 * year/month/day wheel groups. The tabs list every quick range followed by a custom tab whose
 * index equals quickRanges.size, and selectedIndex decides both which content is visible and which
 * branch handleConfirm takes. A quick range starts at the shortcut base time and adds its amount,
 * while a custom range runs from the start picker day to the end of the end picker day. Wheel
 * edits flow through onItemSelected, which rebuilds the wheel lists with syncPickers, clamps to
 * the bounds and refreshes the confirm button. onCreate must run before any tab or picker method,
 * because it binds the lateinit views.
 */
package com.nx.isuzu.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.aigestudio.wheelpicker.WheelPicker
import com.nx.isuzu.R
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Constructor arguments are read once during init. Missing bounds default to about a century
 * either side of now, a missing custom start falls back to the shortcut base day, and a missing
 * custom end falls back to the custom start. onConfirm receives one Result per confirm, and the
 * dialog dismisses itself right after.
 */
class CommonQuickDateRangePickerDialog(
    context: Context,
    private val titleText: String = "选择时间",
    quickRanges: List<QuickRange> = defaultQuickRanges(),
    shortcutStartDate: Date? = null,
    initialCustomStartDate: Date? = null,
    initialCustomEndDate: Date? = null,
    minimumDate: Date? = null,
    maximumDate: Date? = null,
    initialSelectedIndex: Int = 0,
    private val initialSelectedQuickRangeKey: String? = null,
    fixedCustomStartDate: Date? = null,
    private val showTabs: Boolean = true,
    private val customStartUsesShortcutBaseTime: Boolean = false,
    private val onConfirm: (Result) -> kotlin.Unit
) : CommonBaseBottomDialog(context, titleText, buttonCount = 1), WheelPicker.OnItemSelectedListener {

    /**
     * Picks the Calendar field that a quick range amount is added to: HOURS goes to HOUR_OF_DAY,
     * DAYS to DAY_OF_YEAR and YEARS to YEAR.
     */
    enum class Unit { HOURS, DAYS, YEARS }

    /**
     * A quick tab entry. key identifies it for initialSelectedQuickRangeKey and defaults to the
     * title text, so two ranges with equal titles and no explicit key share a key, and only the
     * first one is found.
     */
    data class QuickRange(
        val title: CharSequence,
        val amount: Int,
        val unit: Unit,
        val key: String = title.toString()
    ) {
        init {
            // Zero or negative amounts throw IllegalArgumentException at construction, so a quick
            // range end always lies after its start.
            require(amount > 0) { "Quick range amount must be greater than zero." }
        }
    }

    /**
     * quickRange holds the chosen tab for a quick confirm and is null for a custom range.
     */
    data class Result(
        val startDate: Date,
        val endDate: Date,
        val quickRange: QuickRange?
    )

    /**
     * The three wheels of one side. startPickerGroup and endPickerGroup are compared by identity
     * to tell the sides apart.
     */
    private data class PickerGroup(
        val yearPicker: WheelPicker,
        val monthPicker: WheelPicker,
        val dayPicker: WheelPicker
    )

    /**
     * Copies the list, so later changes to the caller's list cannot shift the tab indices.
     */
    private val quickRanges = quickRanges.toList()
    /**
     * Keeps its time of day. Quick ranges start exactly here, and applyShortcutClock borrows its
     * clock.
     */
    private val shortcutBaseCalendar = Calendar.getInstance().apply { time = shortcutStartDate ?: Date() }
    /**
     * The default lower bound is January 1 a hundred years back at midnight, and the default upper
     * bound is December 31 a hundred years ahead. A given date is only truncated to midnight.
     */
    private var minimumCalendar = createBoundaryCalendar(minimumDate, yearOffset = -100)
    private var maximumCalendar = createBoundaryCalendar(maximumDate, yearOffset = 100)
    /**
     * When non-null, the start side is locked to this single day: both start-side bounds collapse
     * to it, and the start wheels are disabled.
     */
    private var fixedCustomStartCalendar: Calendar? = fixedCustomStartDate?.let { dayCalendar(it) }
    private var years: List<String> = emptyList()
    private var customStartCalendar: Calendar
    private var customEndCalendar: Calendar
    /**
     * Index into the tab list; the value quickRanges.size means the custom tab.
     */
    private var selectedIndex = 0

    private lateinit var tabsView: CommonTabsView
    private lateinit var customPickerContainer: View
    private lateinit var quickContentSpacer: View
    private lateinit var startPickerGroup: PickerGroup
    private lateinit var endPickerGroup: PickerGroup
    /**
     * Set while syncPickers rewrites wheel data and positions, so that onItemSelected ignores the
     * selection changes this rewriting produces instead of re-entering syncPickers.
     */
    private var suppressPickerCallback = false

    init {
        // A minimum after the maximum would leave the year, month and day lists empty, so the
        // maximum is pulled up to the minimum, which leaves a one-day range.
        if (minimumCalendar.after(maximumCalendar)) {
            maximumCalendar = cloneDayCalendar(minimumCalendar)
        }
        // With the flag set, both bounds resolve to the fixed day itself, so this only yields a
        // fresh midnight copy of it.
        fixedCustomStartCalendar = fixedCustomStartCalendar?.let { clampToBounds(it, allowFutureForStart = true) }
        val defaultCustomDate = fixedCustomStartCalendar ?: clampToBounds(dayCalendar(shortcutBaseCalendar.time))
        // The fixed day overrides any initialCustomStartDate.
        customStartCalendar = fixedCustomStartCalendar
            ?: clampToBounds(dayCalendar(initialCustomStartDate ?: defaultCustomDate.time))
        // The end defaults to the start day and is clamped to the general bounds.
        customEndCalendar = clampToBounds(dayCalendar(initialCustomEndDate ?: customStartCalendar.time))
        selectedIndex = resolveInitialSelectedIndex(initialSelectedIndex)
    }

    /**
     * Inflating, binding and configuring must happen in this order, because configureViews reads
     * the lateinit views that bindViews assigns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contentView = LayoutInflater.from(context)
            .inflate(R.layout.view_common_quick_date_range_picker_content, contentContainer, false)
        setDialogContentView(contentView)
        bindViews(contentView)
        configureViews()
    }

    private fun bindViews(contentView: View) {
        tabsView = contentView.findViewById(R.id.quick_range_tabs)
        customPickerContainer = contentView.findViewById(R.id.custom_picker_container)
        quickContentSpacer = contentView.findViewById(R.id.quick_content_spacer)
        startPickerGroup = PickerGroup(
            yearPicker = contentView.findViewById(R.id.custom_start_year_picker),
            monthPicker = contentView.findViewById(R.id.custom_start_month_picker),
            dayPicker = contentView.findViewById(R.id.custom_start_day_picker)
        )
        endPickerGroup = PickerGroup(
            yearPicker = contentView.findViewById(R.id.custom_end_year_picker),
            monthPicker = contentView.findViewById(R.id.custom_end_month_picker),
            dayPicker = contentView.findViewById(R.id.custom_end_day_picker)
        )
    }

    private fun configureViews() {
        setTitle(titleText)
        bottomButtonBarView.configure(1, -1, dp(28f))
        bottomButtonBarView.primaryButtonView.setOnClickListener { handleConfirm() }

        // Creates one wheel entry per year from the minimum to the maximum, zero-padded to four
        // digits; selectedYear parses these entries back.
        val firstYear = minimumCalendar.get(Calendar.YEAR)
        val lastYear = maximumCalendar.get(Calendar.YEAR)
        years = (firstYear..lastYear).map { String.format(Locale.getDefault(), "%04d", it) }

        setupPickerGroup(startPickerGroup)
        setupPickerGroup(endPickerGroup)
        // Fills the month and day lists for each side's initial date. When a fixed start exists,
        // the start side narrows to one entry per wheel.
        syncPickers(startPickerGroup, customStartCalendar)
        syncPickers(endPickerGroup, customEndCalendar)
        configureFixedStartPickerState()

        tabsView.setTabsStyle(CommonTabsView.Style.SEGMENTED)
        tabsView.setTabsHeight(dp(44f))
        tabsView.setMinimumTabWidth(dp(72f))
        tabsView.setTabsCornerRadius(dp(10f).toFloat())
        tabsView.setTabsContentPadding(dp(2f))
        tabsView.setTabTextColors(
            ContextCompat.getColor(context, R.color.trip_switch_blue),
            ContextCompat.getColor(context, R.color.trip_secondary_text)
        )
        tabsView.setTabTextSizeSp(16f)
        tabsView.setSelectedTextBold(false)

        // The custom tab is appended last, so its index is quickRanges.size, which is the value
        // updateModeUi and handleConfirm test.
        val tabs = quickRanges.map { CommonTabsView.TabItem(it.title, it.key) } +
            CommonTabsView.TabItem("自定义", "custom")
        tabsView.setTabs(tabs, selectedIndex)
        tabsView.setOnTabSelectedListener { index, _ ->
            selectedIndex = index
            updateModeUi()
        }
        // Hidden tabs also remove the gap above the pickers. Reassigning layoutParams makes the
        // view apply the changed margin.
        tabsView.visibility = if (showTabs) View.VISIBLE else View.GONE
        (customPickerContainer.layoutParams as LinearLayout.LayoutParams).topMargin = if (showTabs) dp(18f) else 0
        customPickerContainer.layoutParams = customPickerContainer.layoutParams
        updateModeUi()
    }

    /**
     * Handles every wheel change from both sides and keeps customStartCalendar and
     * customEndCalendar in step with the wheels.
     */
    override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) {
        if (suppressPickerCallback) return
        val group = resolveGroup(picker) ?: return
        // A locked start snaps back to the fixed day and resyncs, so any scroll that got through
        // is undone.
        if (group === startPickerGroup && fixedCustomStartCalendar != null) {
            customStartCalendar = fixedCustomStartCalendar?.let { cloneDayCalendar(it) } ?: customStartCalendar
            syncPickers(startPickerGroup, customStartCalendar)
            updateConfirmState()
            return
        }
        // The group is resynced first so the month and day lists match the newly chosen year or
        // month, then read again and clamped. Example: end wheels at 2024-01-31 with the month
        // turned to 02 makes currentPickerCalendar cap the day at 29. syncPickers then lists
        // 01..29 and selects 29, and customEndCalendar becomes 2024-02-29.
        syncPickers(group, currentPickerCalendar(group))
        val updated = clampToBounds(currentPickerCalendar(group), allowFutureForStart = group === startPickerGroup)
        when (group) {
            startPickerGroup -> customStartCalendar = updated
            else -> customEndCalendar = updated
        }
        updateConfirmState()
    }

    /**
     * Quick content shows only when the tabs are visible and a quick tab is selected; with the
     * tabs hidden, the custom pickers always show.
     */
    private fun updateModeUi() {
        val showQuick = showTabs && selectedIndex != quickRanges.size
        customPickerContainer.visibility = if (showQuick) View.GONE else View.VISIBLE
        quickContentSpacer.visibility = if (showQuick) View.VISIBLE else View.GONE
        updateConfirmState()
        customPickerContainer.requestLayout()
        // Also requests a layout on the window, since the visible content has changed.
        window?.decorView?.requestLayout()
    }

    private fun updateConfirmState() {
        // Quick tabs can always confirm. A custom range needs an end day no earlier than the start
        // day, and equal days are allowed.
        val canConfirm = if (showTabs && selectedIndex != quickRanges.size) {
            true
        } else {
            !customEndCalendar.before(customStartCalendar)
        }
        bottomButtonBarView.primaryButtonView.setDisable(!canConfirm)
    }

    private fun handleConfirm() {
        // Example: a base time of 2024-05-10 09:30 with 4 hours gives 09:30 to 13:30 the same day,
        // and with 1 day it ends 2024-05-11 09:30. Quick ranges are not clamped to the picker
        // bounds.
        if (selectedIndex < quickRanges.size) {
            val range = quickRanges[selectedIndex]
            // Clones leave shortcutBaseCalendar unchanged across confirms.
            val startCalendar = shortcutBaseCalendar.clone() as Calendar
            val endCalendar = shortcutBaseCalendar.clone() as Calendar
            when (range.unit) {
                Unit.HOURS -> endCalendar.add(Calendar.HOUR_OF_DAY, range.amount)
                Unit.DAYS -> endCalendar.add(Calendar.DAY_OF_YEAR, range.amount)
                Unit.YEARS -> endCalendar.add(Calendar.YEAR, range.amount)
            }
            onConfirm(
                Result(
                    startDate = startCalendar.time,
                    endDate = endCalendar.time,
                    quickRange = range
                )
            )
            dismiss()
            return
        }

        // Repeats the check from updateConfirmState; a reversed range returns without calling
        // onConfirm or dismissing.
        if (customEndCalendar.before(customStartCalendar)) return
        // The start is either midnight of the start day or that day at the shortcut base clock.
        // The end is always 23:59:59.999 of the end day, so picking one day covers the whole day.
        val startCalendar = if (customStartUsesShortcutBaseTime) {
            applyShortcutClock(customStartCalendar)
        } else {
            startOfDay(customStartCalendar)
        }
        onConfirm(
            Result(
                startDate = startCalendar.time,
                endDate = endOfDay(customEndCalendar).time,
                quickRange = null
            )
        )
        dismiss()
    }

    private fun setupPickerGroup(group: PickerGroup) {
        group.yearPicker.setData(years)
        setupWheelPicker(group.yearPicker)
        setupWheelPicker(group.monthPicker)
        setupWheelPicker(group.dayPicker)
        // Every wheel reports to this dialog, and resolveGroup tells the sides apart.
        group.yearPicker.setOnItemSelectedListener(this)
        group.monthPicker.setOnItemSelectedListener(this)
        group.dayPicker.setOnItemSelectedListener(this)
    }

    /**
     * Only the start side can be locked; the end pickers stay interactive.
     */
    private fun configureFixedStartPickerState() {
        if (fixedCustomStartCalendar == null) {
            setPickerInteractionEnabled(startPickerGroup, enabled = true)
            return
        }
        setPickerInteractionEnabled(startPickerGroup, enabled = false)
    }

    private fun setPickerInteractionEnabled(group: PickerGroup, enabled: Boolean) {
        configurePickerInteraction(group.yearPicker, enabled)
        configurePickerInteraction(group.monthPicker, enabled)
        configurePickerInteraction(group.dayPicker, enabled)
    }

    /**
     * Toggles the enabled, clickable and focusable flags together. Enabling also removes any touch
     * listener installed earlier.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun configurePickerInteraction(picker: WheelPicker, enabled: Boolean) {
        picker.isEnabled = enabled
        picker.isClickable = enabled
        picker.isFocusable = enabled
        picker.isFocusableInTouchMode = enabled
        // A disabled picker swallows down/move/up events so it cannot be scrolled.
        picker.setOnTouchListener(if (enabled) null else View.OnTouchListener { _, event ->
            event?.actionMasked == MotionEvent.ACTION_DOWN ||
                event?.actionMasked == MotionEvent.ACTION_MOVE ||
                event?.actionMasked == MotionEvent.ACTION_UP
        })
    }

    private fun setupWheelPicker(picker: WheelPicker) {
        picker.apply {
            isCurved = false
            visibleItemCount = 7
            setItemTextColor(Color.parseColor("#BF000000"))
            setSelectedItemTextColor(
                ContextCompat.getColor(this@CommonQuickDateRangePickerDialog.context, R.color.trip_title_text)
            )
            setItemTextSize(sp(16f))
            setSelectedItemTextSize(sp(18f))
            setTypeface(Typeface.create("sans-serif", Typeface.NORMAL))
            setSelectedTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL))
        }
    }

    /**
     * Rewrites a group's three wheels to show the calendar after clamping it. The lists cascade:
     * months depend on the year, and days depend on the month read back from the wheel, so each
     * list matches the bounds for its parent value. A value missing from its list falls back to
     * position 0. Example: with a minimum of 2020-03-15, year 2020 lists months 03..12, and March
     * lists days 15..31.
     */
    private fun syncPickers(group: PickerGroup, calendar: Calendar) {
        suppressPickerCallback = true
        val safeCalendar = clampToBounds(calendar, allowFutureForStart = group === startPickerGroup)
        // A locked start shows exactly one year, month and day, all taken from the clamped fixed
        // day.
        val startLocked = group === startPickerGroup && fixedCustomStartCalendar != null
        val yearValue = safeCalendar.get(Calendar.YEAR)
        val yearText = String.format(Locale.getDefault(), "%04d", yearValue)
        val yearData = if (startLocked) listOf(yearText) else years
        group.yearPicker.setData(yearData)
        group.yearPicker.setSelectedItemPosition(yearData.indexOf(yearText).coerceAtLeast(0))

        val monthData = if (startLocked) {
            listOf(String.format(Locale.getDefault(), "%02d", safeCalendar.get(Calendar.MONTH) + 1))
        } else {
            availableMonths(
                year = yearValue,
                allowFutureForStart = group === startPickerGroup
            )
        }
        group.monthPicker.setData(monthData)
        val monthValue = String.format(Locale.getDefault(), "%02d", safeCalendar.get(Calendar.MONTH) + 1)
        group.monthPicker.setSelectedItemPosition(monthData.indexOf(monthValue).coerceAtLeast(0))

        // Read from the wheel rather than safeCalendar, so the day list follows whatever month the
        // wheel ended up on.
        val monthNumber = selectedMonth(group)
        val dayData = if (startLocked) {
            listOf(String.format(Locale.getDefault(), "%02d", safeCalendar.get(Calendar.DAY_OF_MONTH)))
        } else {
            availableDays(
                year = yearValue,
                month = monthNumber,
                allowFutureForStart = group === startPickerGroup
            )
        }
        group.dayPicker.setData(dayData)
        val dayValue = String.format(Locale.getDefault(), "%02d", safeCalendar.get(Calendar.DAY_OF_MONTH))
        group.dayPicker.setSelectedItemPosition(dayData.indexOf(dayValue).coerceAtLeast(0))
        suppressPickerCallback = false
    }

    /**
     * Builds midnight of the date the wheels show. The day is first set to 1 so the month change
     * cannot overflow, and then the chosen day is capped at the month length: day 31 with month 04
     * gives April 30.
     */
    private fun currentPickerCalendar(group: PickerGroup): Calendar {
        return Calendar.getInstance().apply {
            set(Calendar.YEAR, selectedYear(group))
            set(Calendar.MONTH, selectedMonth(group) - 1)
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.DAY_OF_MONTH, selectedDay(group).coerceAtMost(getActualMaximum(Calendar.DAY_OF_MONTH)))
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
    }

    /**
     * A missing or unparseable entry falls back to the minimum's year for that side; month and day
     * fall back to 1 instead.
     */
    private fun selectedYear(group: PickerGroup): Int {
        val data = group.yearPicker.data
        return data.getOrNull(group.yearPicker.currentItemPosition)?.toString()?.toIntOrNull()
            ?: minimumCalendarFor(allowFutureForStart = group === startPickerGroup).get(Calendar.YEAR)
    }

    private fun selectedMonth(group: PickerGroup): Int {
        val data = group.monthPicker.data
        return data.getOrNull(group.monthPicker.currentItemPosition)?.toString()?.toIntOrNull() ?: 1
    }

    private fun selectedDay(group: PickerGroup): Int {
        val data = group.dayPicker.data
        return data.getOrNull(group.dayPicker.currentItemPosition)?.toString()?.toIntOrNull() ?: 1
    }

    /**
     * Months run from the minimum's month in the minimum year up to the maximum's month in the
     * maximum year; any other year gets 01..12.
     */
    private fun availableMonths(year: Int, allowFutureForStart: Boolean): List<String> {
        val minimum = minimumCalendarFor(allowFutureForStart)
        val maximum = maximumCalendarFor(allowFutureForStart)
        val minMonth = if (year == minimum.get(Calendar.YEAR)) minimum.get(Calendar.MONTH) + 1 else 1
        val maxMonth = if (year == maximum.get(Calendar.YEAR)) maximum.get(Calendar.MONTH) + 1 else 12
        return (minMonth..maxMonth).map { String.format(Locale.getDefault(), "%02d", it) }
    }

    private fun availableDays(year: Int, month: Int, allowFutureForStart: Boolean): List<String> {
        val minimum = minimumCalendarFor(allowFutureForStart)
        val maximum = maximumCalendarFor(allowFutureForStart)
        // The day is set to 1 before the year and month, so today's day number cannot roll the
        // calendar into the next month when getActualMaximum runs.
        val monthCalendar = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month - 1)
        }
        val minDay = if (year == minimum.get(Calendar.YEAR) && month == minimum.get(Calendar.MONTH) + 1) {
            minimum.get(Calendar.DAY_OF_MONTH)
        } else {
            1
        }
        // Example: with a maximum of 2025-02-10, February 2025 lists days 01..10, and February
        // 2024 lists 01..29.
        val maxDay = if (year == maximum.get(Calendar.YEAR) && month == maximum.get(Calendar.MONTH) + 1) {
            maximum.get(Calendar.DAY_OF_MONTH)
        } else {
            monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        }
        return (minDay..maxDay).map { String.format(Locale.getDefault(), "%02d", it) }
    }

    /**
     * Matches against the six known wheels; any other wheel yields null and is ignored.
     */
    private fun resolveGroup(picker: WheelPicker): PickerGroup? {
        return when (picker) {
            startPickerGroup.yearPicker, startPickerGroup.monthPicker, startPickerGroup.dayPicker -> startPickerGroup
            endPickerGroup.yearPicker, endPickerGroup.monthPicker, endPickerGroup.dayPicker -> endPickerGroup
            else -> null
        }
    }

    /**
     * Hidden tabs force the custom tab. Otherwise a matching key wins over the index, and the
     * index is clamped to 0..quickRanges.size: with three ranges, 7 becomes 3 (custom) and -1
     * becomes 0.
     */
    private fun resolveInitialSelectedIndex(fallbackIndex: Int): Int {
        val customIndex = quickRanges.size
        if (!showTabs) return customIndex
        val keyIndex = resolveQuickRangeIndex(initialSelectedQuickRangeKey)
        if (keyIndex != null) return keyIndex
        return fallbackIndex.coerceIn(0, customIndex)
    }

    /**
     * Null or blank keys and keys with no match give null; duplicate keys resolve to the first
     * match.
     */
    private fun resolveQuickRangeIndex(key: String?): Int? {
        if (key.isNullOrBlank()) return null
        return quickRanges.indexOfFirst { it.key == key }.takeIf { it >= 0 }
    }

    private fun createBoundaryCalendar(date: Date?, yearOffset: Int): Calendar {
        if (date != null) return dayCalendar(date)
        return Calendar.getInstance().apply {
            add(Calendar.YEAR, yearOffset)
            set(Calendar.MONTH, if (yearOffset < 0) Calendar.JANUARY else Calendar.DECEMBER)
            set(Calendar.DAY_OF_MONTH, if (yearOffset < 0) 1 else 31)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
    }

    /**
     * Returns a new midnight calendar, never the passed instance, so callers may mutate the
     * result. A date before the minimum becomes the minimum, and a date after the maximum becomes
     * the maximum.
     */
    private fun clampToBounds(calendar: Calendar, allowFutureForStart: Boolean = false): Calendar {
        val clamped = cloneDayCalendar(calendar)
        val minimum = minimumCalendarFor(allowFutureForStart)
        val maximum = maximumCalendarFor(allowFutureForStart)
        if (clamped.before(minimum)) return cloneDayCalendar(minimum)
        if (clamped.after(maximum)) return cloneDayCalendar(maximum)
        return clamped
    }

    /**
     * Returns the fixed start day when the flag is set and a fixed start exists, and otherwise the
     * general minimum. A copy is returned so the stored bound stays unchanged.
     */
    private fun minimumCalendarFor(allowFutureForStart: Boolean): Calendar {
        if (allowFutureForStart) {
            fixedCustomStartCalendar?.let { return cloneDayCalendar(it) }
        }
        return cloneDayCalendar(minimumCalendar)
    }

    /**
     * Mirrors minimumCalendarFor, so with a fixed start the start side's range is that single day.
     */
    private fun maximumCalendarFor(allowFutureForStart: Boolean): Calendar {
        if (allowFutureForStart) {
            fixedCustomStartCalendar?.let { return cloneDayCalendar(it) }
        }
        return cloneDayCalendar(maximumCalendar)
    }

    /**
     * Calendar.getInstance uses the default time zone, so all midnight truncation and day
     * arithmetic here happen in that zone.
     */
    private fun dayCalendar(date: Date): Calendar {
        return Calendar.getInstance().apply {
            time = date
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
    }

    private fun cloneDayCalendar(calendar: Calendar): Calendar {
        return dayCalendar(calendar.time)
    }

    private fun startOfDay(calendar: Calendar): Calendar {
        return cloneDayCalendar(calendar)
    }

    /**
     * Example: a custom start of 2024-05-10 with a base time of 09:30:15.250 gives 2024-05-10
     * 09:30:15.250.
     */
    private fun applyShortcutClock(calendar: Calendar): Calendar {
        return cloneDayCalendar(calendar).apply {
            set(Calendar.HOUR_OF_DAY, shortcutBaseCalendar.get(Calendar.HOUR_OF_DAY))
            set(Calendar.MINUTE, shortcutBaseCalendar.get(Calendar.MINUTE))
            set(Calendar.SECOND, shortcutBaseCalendar.get(Calendar.SECOND))
            set(Calendar.MILLISECOND, shortcutBaseCalendar.get(Calendar.MILLISECOND))
        }
    }

    private fun endOfDay(calendar: Calendar): Calendar {
        return cloneDayCalendar(calendar).apply {
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
            set(Calendar.SECOND, 59)
            set(Calendar.MILLISECOND, 999)
        }
    }

    /**
     * Scales by the display density and truncates the fraction with toInt; sp does the same using
     * the font scale.
     */
    private fun dp(value: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            value,
            context.resources.displayMetrics
        ).toInt()
    }

    private fun sp(value: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            value,
            context.resources.displayMetrics
        ).toInt()
    }

    companion object {
        /**
         * JvmStatic lets Java callers use this as a static method. Each default range passes its
         * key explicitly, so the keys differ from the displayed titles.
         */
        @JvmStatic
        fun defaultQuickRanges(): List<QuickRange> = listOf(
            QuickRange("4小时", 4, Unit.HOURS, "4_hours"),
            QuickRange("1天", 1, Unit.DAYS, "1_day"),
            QuickRange("1年", 1, Unit.YEARS, "1_year")
        )
    }
}
