/*
 * Builds the string lists for the hour and minute wheels, parses and formats "HH:mm" times, and
 * styles and reads WheelPicker instances. Wheel items are two-digit strings from twoDigits, and
 * selectValue and selectedValue map between ints and positions through that same formatting, so a
 * value must appear in the list to be selected. Callers pass the same step to minutes and
 * parseTime to keep the wheel and the initial minute aligned.
 */
package com.nx.isuzu.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import com.aigestudio.wheelpicker.WheelPicker
import com.nx.isuzu.R
import java.util.Calendar
import java.util.Locale

object CommonTimePickerSupport {

    fun normalizedMinuteStep(minuteStep: Int): Int = minuteStep.coerceIn(1, 59)

    fun hours(): List<String> = (0..23).map(::twoDigits)

    fun minutes(minuteStep: Int): List<String> {
        val step = normalizedMinuteStep(minuteStep)
        // With step 15 this yields 00, 15, 30, 45; with step 59 only 00 and 59.
        return (0 until 60 step step).map(::twoDigits)
    }

    // Parses "HH:mm", falling back to the current time for missing or out-of-range parts;
    // the minute is rounded down to the step.
    fun parseTime(value: String?, minuteStep: Int): Pair<Int, Int> {
        val now = Calendar.getInstance()
        val parts = value?.trim()?.split(":")
        val hour = parts?.getOrNull(0)?.toIntOrNull()?.takeIf { it in 0..23 } ?: now.get(Calendar.HOUR_OF_DAY)
        val minute = parts?.getOrNull(1)?.toIntOrNull()?.takeIf { it in 0..59 } ?: now.get(Calendar.MINUTE)
        val step = normalizedMinuteStep(minuteStep)
        // Example: "08:47" with step 5 gives 8 to 45; "25:10" takes the current hour but keeps
        // minute 10.
        return hour to ((minute / step) * step)
    }

    fun format(hour: Int, minute: Int): String = String.format(Locale.getDefault(), "%02d:%02d", hour, minute)

    fun configurePicker(context: Context, picker: WheelPicker, data: List<String>) {
        picker.data = data
        picker.isCurved = false
        picker.visibleItemCount = 7
        picker.itemTextColor = Color.parseColor("#66000000")
        picker.selectedItemTextColor = ContextCompat.getColor(context, R.color.trip_title_text)
        picker.itemTextSize = sp(context, 16f)
        picker.setSelectedItemTextSize(sp(context, 18f))
        picker.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
        picker.setSelectedTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL))
    }

    fun selectValue(picker: WheelPicker, data: List<String>, value: Int) {
        // A value that is not in the list gives indexOf of -1, which falls back to the first item.
        picker.setSelectedItemPosition(data.indexOf(twoDigits(value)).coerceAtLeast(0))
    }

    fun selectedValue(picker: WheelPicker, data: List<String>, fallback: Int): Int {
        // Returns fallback when the position lies outside the list or the item does not parse as
        // an int.
        return data.getOrNull(picker.currentItemPosition)?.toIntOrNull() ?: fallback
    }

    private fun twoDigits(value: Int): String = String.format(Locale.getDefault(), "%02d", value)

    /**
     * Converts sp to pixels using the device's scaled density, and toInt drops the fraction.
     */
    private fun sp(context: Context, value: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            value,
            context.resources.displayMetrics
        ).toInt()
    }
}
