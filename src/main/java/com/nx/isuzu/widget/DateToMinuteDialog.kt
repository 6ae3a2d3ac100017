/*
 * Shows a bottom-anchored dialog with five wheel pickers for year, month, day, hour and minute,
 * and hands the chosen value to `callback` as a "year-month-day hour:minute" string. `initViews`
 * fills the pickers, preselects the current month, hour and minute, and builds the first string.
 * After that, each wheel change goes through `onItemSelected`, which keeps `dayPicker` in step
 * with the chosen year and month and rebuilds `dateStr`. The confirm button passes the latest
 * `dateStr` to `callback` and then dismisses the dialog.
 */
package com.nx.isuzu.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.constraint.ConstraintLayout
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.TextView
import com.aigestudio.wheelpicker.WheelPicker
import com.aigestudio.wheelpicker.widgets.WheelDayPicker
import com.nx.isuzu.R
import com.nx.kv.commonextensions.onClick
import com.wtuadn.pressable.PressableTextView
import java.util.ArrayList
import java.util.Calendar
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class DateToMinuteDialog(context: Context, val title: String, val callback: (String) -> Unit) : Dialog(context), View.OnClickListener, WheelPicker.OnItemSelectedListener {

    private lateinit var yearPicker: WheelPicker
    private lateinit var monthPicker: WheelPicker
    private lateinit var dayPicker: WheelDayPicker
    private lateinit var hourPicker: WheelPicker
    private lateinit var minPicker: WheelPicker
    /**
     * Holds the last string built by `updateDateStr`; confirm passes this value to `callback`
     * without reading the pickers again.
     */
    private var dateStr: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title feature has to be removed before `initViews` calls `setContentView`, because
        // Android rejects window feature requests made after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.run {
            // A transparent window background lets the white, top-rounded root drawable be the
            // only visible surface.
            setBackgroundDrawable(ColorDrawable(0))
        }
        initViews()

        // These attributes are set after the content exists, so the dialog sits at the screen
        // bottom at full width and takes the height of its layout.
        window?.attributes?.apply {
            gravity = Gravity.BOTTOM
            width = matchParent
            height = wrapContent
        }
    }

    /**
     * Returns the dialog so calls can be chained; the safe call skips the color when `tv_title` is
     * not found.
     */
    fun setTitleTextColor(@ColorRes color: Int): DateToMinuteDialog {
        this@DateToMinuteDialog.findViewById<TextView>(R.id.tv_title)?.textColor = context.resources.getColor(color)
        return this@DateToMinuteDialog
    }

    private fun initViews() {
        setContentView(R.layout.dialog_date_to_minute)
        findViewById<ConstraintLayout>(R.id.layout_root).run {
            backgroundDrawable = context.run {
                GradientDrawable().apply {
                    setColor(Color.WHITE)
                    val r = dip(4).toFloat()
                    // Only the top corners are rounded
                    cornerRadii = floatArrayOf(r, r, r, r, 0.0f, 0.0f, 0.0f, 0.0f)
                }
            }
        }
        findViewById<PressableTextView>(R.id.btn_back).onClick(this@DateToMinuteDialog)
        findViewById<PressableTextView>(R.id.btn_confirm).onClick(this@DateToMinuteDialog)
        findViewById<TextView>(R.id.tv_title).text = title
        yearPicker = findViewById(R.id.year_picker)
        monthPicker = findViewById(R.id.month_picker)
        dayPicker = findViewById(R.id.day_picker)
        hourPicker = findViewById(R.id.hour_picker)
        minPicker = findViewById(R.id.min_picker)

        val calendar = Calendar.getInstance()
        calendar.apply {
            var year = get(Calendar.YEAR)
            // Current year and the following 100 years
            val lastYear = year + 100
            // Years run from the current year to 100 years later inclusive, so the list holds 101
            // entries; a current year Y gives "Y" through "Y+100".
            val yearList = ArrayList<String>()
            while (year <= lastYear) {
                yearList.add(String.format("%4d", year))
                if (year == lastYear) {
                    break
                }
                year++
            }
            yearPicker.data = yearList
            monthPicker.data = (1..12).map { String.format("%02d", it) }
            hourPicker.data = (0..23).map { String.format("%02d", it) }
            minPicker.data = (0..59).map { String.format("%02d", it) }
            // `Calendar.MONTH` is zero-based and the list starts at "01", so month index 2 selects
            // "03".
            monthPicker.setSelectedItemPosition(get(Calendar.MONTH))
            // Hours are listed 0..23, so the index is HOUR_OF_DAY itself: 13 selects index 13,
            // "13".
            hourPicker.setSelectedItemPosition(get(Calendar.HOUR_OF_DAY))
            minPicker.setSelectedItemPosition(get(Calendar.MINUTE))
            // Builds the initial string so that confirming without touching any wheel still sends
            // the preselected values.
            updateDateStr()
        }

        yearPicker.setOnItemSelectedListener(this@DateToMinuteDialog)
        monthPicker.setOnItemSelectedListener(this@DateToMinuteDialog)
        dayPicker.setOnItemSelectedListener(this@DateToMinuteDialog)
        hourPicker.setOnItemSelectedListener(this@DateToMinuteDialog)
        minPicker.setOnItemSelectedListener(this@DateToMinuteDialog)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> {
                this.dismiss()
            }
            R.id.btn_confirm -> {
                this.callback.invoke(dateStr)
                this.dismiss()
            }
        }
    }

    override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) {
        picker.run {
            when (this) {
                yearPicker -> {
                    // The year text is parsed back to a number, and `dayPicker` receives it so its
                    // days match the selected year.
                    dayPicker.year = data.toString().toInt()
                }
                monthPicker -> {
                    // Zero-padded month text such as "03" parses to 3, which is passed to
                    // `dayPicker.month`.
                    dayPicker.month = data.toString().toInt()
                }
            }
            // Runs for every wheel, including day, hour and minute, so `dateStr` always reflects
            // the current selection.
            updateDateStr()
        }
    }

    private fun updateDateStr() {
        // Month, hour and minute come out zero-padded from their lists, so month index 2, hour 13
        // and minute 7 give "…-03-… 13:07".
        dateStr = "${cItem(yearPicker)}-${cItem(monthPicker)}-${cItem(dayPicker)} ${cItem(hourPicker)}:${cItem(minPicker)}"
    }

    // Currently selected item of the picker
    private fun cItem(picker: WheelPicker): Any? {
        // Reads the picker's data at its current position; the result is the list item itself,
        // which the string template formats with `toString`.
        return picker.data[picker.currentItemPosition]
    }
}
