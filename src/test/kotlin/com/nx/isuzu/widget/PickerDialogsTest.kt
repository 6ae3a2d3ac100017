/*
 * Checks the picker dialogs built on the common bottom dialog: which values their wheels offer,
 * how bounds and minute steps shape those lists, and what confirm hands back. The turn helper
 * imitates a drag by setting a wheel's position and then calling the dialog's item-selected
 * listener itself. confirm first moves the looper clock one second ahead, so the primary button's
 * throttle lets the click through. Expected dates come from the date helper, in the default time
 * zone with months counted from 1.
 */
package com.nx.isuzu.widget

import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.aigestudio.wheelpicker.WheelPicker
import com.nx.isuzu.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PickerDialogsTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Finds a wheel by id inside the dialog's view tree.
     */
    private fun CommonBaseBottomDialog.wheel(id: Int): WheelPicker = findViewById(id)

    /** Turns a wheel to the item as a drag would, telling the dialog. */
    private fun WheelPicker.OnItemSelectedListener.turn(wheel: WheelPicker, item: String) {
        // The position comes from the wheel's data list; an item that is not in the list gives -1.
        val position = wheel.data.indexOf(item)
        wheel.setSelectedItemPosition(position)
        onItemSelected(wheel, item, position)
    }

    private fun CommonBaseBottomDialog.confirm() {
        // The button drops taps within 700 ms of the last one, counted from boot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        bottomButtonBarView.primaryButtonView.performClick()
    }

    /**
     * Calendar months start at 0, hence month - 1. Milliseconds are set separately because the
     * six-field set leaves them at the current time's value.
     */
    private fun date(year: Int, month: Int, day: Int, hour: Int = 0, minute: Int = 0, second: Int = 0, millis: Int = 0): Date =
        Calendar.getInstance().apply { set(year, month - 1, day, hour, minute, second); set(Calendar.MILLISECOND, millis) }.time

    @Test
    fun timePickerHandsBackTheWheelTimeOnTheMinuteStep() {
        var picked = ""
        // The minute wheel lists steps of 15. The hour wheel is set to position 8 without telling
        // the dialog, yet confirm returns "08", so confirm reads the wheel's position. The initial
        // 37 minutes comes back as 30.
        val dialog = CommonTimePickerDialog(activity, initialTime = "10:37", minuteStep = 15) { picked = it }
        dialog.show()
        assertEquals(listOf("00", "15", "30", "45"), dialog.wheel(R.id.time_minute_picker).data)
        dialog.wheel(R.id.time_hour_picker).setSelectedItemPosition(8)
        dialog.confirm()
        assertEquals("08:30", picked)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun timeRangeEndStartsAtTheStart() {
        var picked: Pair<String, String>? = null
        // No end time is given, so confirming without changes returns the start time 22:05 for
        // both ends.
        val dialog = CommonTimeRangePickerDialog(activity, initialStartTime = "22:05", minuteStep = 5) { start, end -> picked = start to end }
        dialog.show()
        dialog.confirm()
        assertEquals("22:05" to "22:05", picked)
    }

    @Test
    fun datePickerKeepsTheDateWithinItsBounds() {
        var picked = ""
        // The initial date 2020-01-01 is before minDate, so the wheels open at 2023.03.15. Turning
        // the year to 2025 cuts the month list off at 06 by maxDate, while month 03 and day 15
        // stay, giving 2025.03.15. Both - and . are accepted as separators.
        val dialog = CommonDatePickerDialog(activity, initialDate = "2020-01-01", minDate = "2023.03.15", maxDate = "2025.06.30") { picked = it }
        dialog.show()
        assertEquals("03", dialog.wheel(R.id.date_month_picker).data.first())
        assertEquals("15", dialog.wheel(R.id.date_day_picker).data.first())
        dialog.turn(dialog.wheel(R.id.date_year_picker), "2025")
        assertEquals("06", dialog.wheel(R.id.date_month_picker).data.last())
        dialog.confirm()
        assertEquals("2025.03.15", picked)
    }

    @Test
    fun dateRangeRefusesAnEndBeforeTheStartAndCoversWholeDays() {
        var picked: Pair<String, String>? = null
        var stamps: Pair<Long, Long>? = null
        // The end 03-01 is before the start 03-05, so confirm starts disabled and a click returns
        // nothing. Turning the end day to 07 enables it. The timestamps run from the start's
        // midnight to 23:59:59.999 on the end day, covering both whole days.
        val dialog = CommonDateRangePickerDialog(
            activity,
            initialStartDate = "2024.03.05",
            initialEndDate = "2024-03-01",
            onConfirmTimestamps = { start, end -> stamps = start to end }
        ) { start, end -> picked = start to end }
        dialog.show()
        val confirm = dialog.bottomButtonBarView.primaryButtonView
        assertTrue(confirm.disable)
        dialog.confirm()
        assertNull(picked)
        dialog.turn(dialog.wheel(R.id.end_day_picker), "07")
        assertFalse(confirm.disable)
        dialog.confirm()
        assertEquals("2024.03.05" to "2024.03.07", picked)
        assertEquals(date(2024, 3, 5).time to date(2024, 3, 7, 23, 59, 59, 999).time, stamps)
    }

    @Test
    fun dateRangeKeepsTheChosenMonthWhenItsDayIsShorter() {
        var picked: Pair<String, String>? = null
        // Turning the start month from January to February keeps February, even though day 31 does
        // not exist there. The day is held to 29, the last day of February 2024.
        val dialog = CommonDateRangePickerDialog(activity, initialStartDate = "2024.01.31", initialEndDate = "2024.03.31") { start, end -> picked = start to end }
        dialog.show()
        dialog.turn(dialog.wheel(R.id.start_month_picker), "02")
        dialog.confirm()
        assertEquals("2024.02.29" to "2024.03.31", picked)
    }

    @Test
    fun dateTimePickerStartsAtTheMinimumOnTheStepGrid() {
        var picked: Pair<String, String>? = null
        // With a minimum of 10:20 and 15-minute steps, the hour wheel starts at 10 and the minute
        // wheel for that hour lists 15, 30 and 45. The initial 10:37 is confirmed as 10:30: dotted
        // for display, and dashed with seconds for the request.
        val dialog = CommonDateTimePickerDialog(
            activity,
            initialDate = "2024.05.01",
            initialTime = "10:37",
            minimumDateTime = "2024.05.01 10:20",
            minuteStep = 15
        ) { display, request -> picked = display to request }
        dialog.show()
        assertEquals("10", dialog.wheel(R.id.date_time_hour_picker).data.first())
        assertEquals(listOf("15", "30", "45"), dialog.wheel(R.id.date_time_minute_picker).data)
        dialog.confirm()
        assertEquals("2024.05.01 10:30" to "2024-05-01 10:30:00", picked)
    }

    @Test
    fun quickRangeRunsFromTheBaseTimeAndCustomRangeNeedsAnEndAfterTheStart() {
        var result: CommonQuickDateRangePickerDialog.Result? = null
        val base = date(2024, 5, 1, 9, 30)
        // The 4_hours shortcut runs from the base time 09:30 to 13:30 the same day, and the result
        // carries that shortcut.
        val quick = CommonQuickDateRangePickerDialog(activity, shortcutStartDate = base, initialSelectedQuickRangeKey = "4_hours") { result = it }
        quick.show()
        quick.confirm()
        assertEquals(base, result!!.startDate)
        assertEquals(date(2024, 5, 1, 13, 30), result!!.endDate)
        assertEquals("4_hours", result!!.quickRange!!.key)

        // With tabs hidden and the end before the start, confirm is disabled. Turning the end day
        // to 06 enables it. The result runs from midnight on the 5th to the last millisecond of
        // the 6th, with no quick range.
        val custom = CommonQuickDateRangePickerDialog(
            activity,
            initialCustomStartDate = date(2024, 5, 5),
            initialCustomEndDate = date(2024, 5, 3),
            showTabs = false
        ) { result = it }
        custom.show()
        assertTrue(custom.bottomButtonBarView.primaryButtonView.disable)
        custom.turn(custom.wheel(R.id.custom_end_day_picker), "06")
        custom.confirm()
        assertEquals(date(2024, 5, 5) to date(2024, 5, 6, 23, 59, 59, 999), result!!.startDate to result!!.endDate)
        assertNull(result!!.quickRange)
    }

    @Test
    fun dateToMinuteDaysFollowTheMonthAndOnlyConfirmCallsBack() {
        var picked = ""
        val dialog = DateToMinuteDialog(activity, "开始时间") { picked = it }
        dialog.show()
        val years = dialog.findViewById<WheelPicker>(R.id.year_picker)
        // toString is needed because the year items may not be strings. first throws if the list
        // holds no year divisible by 4 but not by 100.
        val leapYear = years.data.map { it.toString() }.first { it.toInt() % 4 == 0 && it.toInt() % 100 != 0 }
        dialog.turn(years, leapYear)
        dialog.turn(dialog.findViewById(R.id.month_picker), "02")
        assertEquals(29, dialog.findViewById<WheelPicker>(R.id.day_picker).data.size)
        // The back button closes without calling back. After reopening, confirm returns a date
        // that starts with the chosen leap year and month 02.
        dialog.findViewById<View>(R.id.btn_back).performClick()
        assertEquals("", picked)
        dialog.show()
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        assertTrue(picked, picked.startsWith("$leapYear-02-"))
    }

    @Test
    fun dateToMinuteOffersTheMidnightHour() {
        var picked = ""
        val dialog = DateToMinuteDialog(activity, "开始时间") { picked = it }
        dialog.show()
        // The hour wheel offers "00", and the confirmed string has it right after the date's
        // space.
        dialog.turn(dialog.findViewById(R.id.hour_picker), "00")
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        assertTrue(picked, picked.contains(" 00:"))
    }
}
