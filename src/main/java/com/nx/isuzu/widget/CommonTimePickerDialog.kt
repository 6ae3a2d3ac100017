/*
 * Shows a bottom dialog with an hour wheel and a minute wheel, and hands the chosen time,
 * formatted as "HH:mm", to onConfirm. The step, the wheel values and the starting selection are
 * computed once at construction through CommonTimePickerSupport, so a current-time fallback
 * reflects when the dialog was built, not when it is shown. onCreate inflates the layout into the
 * base dialog's content container, then binds and configures the wheels. The lateinit pickers are
 * usable only after that. Pressing the primary button reads both wheels, calls onConfirm, then
 * dismisses.
 */
package com.nx.isuzu.widget

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.aigestudio.wheelpicker.WheelPicker
import com.nx.isuzu.R

class CommonTimePickerDialog(
    context: Context,
    private val titleText: String = "选择时间",
    private val initialTime: String? = null,
    minuteStep: Int = 1,
    private val onConfirm: (String) -> Unit
) : CommonBaseBottomDialog(
    context,
    titleText = titleText,
    buttonCount = 1
), WheelPicker.OnItemSelectedListener {

    /**
     * Clamped to 1..59 so that the minute wheel and the rounding in parseTime use the same step;
     * for example, 0 becomes 1.
     */
    private val normalizedMinuteStep = CommonTimePickerSupport.normalizedMinuteStep(minuteStep)
    private val hourValues = CommonTimePickerSupport.hours()
    private val minuteValues = CommonTimePickerSupport.minutes(normalizedMinuteStep)
    /**
     * Hour and minute, with the minute already rounded down to the step so it matches an entry of
     * minuteValues. It is also the fallback when a wheel position cannot be read.
     */
    private val initialSelection = CommonTimePickerSupport.parseTime(initialTime, normalizedMinuteStep)

    private lateinit var hourPicker: WheelPicker
    private lateinit var minutePicker: WheelPicker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contentView = LayoutInflater.from(context).inflate(
            R.layout.dialog_common_time_picker,
            contentContainer as ViewGroup,
            false
        )
        setDialogContentView(contentView)
        bindViews(contentView)
        initViews()
    }

    private fun bindViews(contentView: View) {
        hourPicker = contentView.findViewById(R.id.time_hour_picker)
        minutePicker = contentView.findViewById(R.id.time_minute_picker)
    }

    private fun initViews() {
        setTitle(titleText)
        setTitleTextSizeSp(18f)
        CommonTimePickerSupport.configurePicker(context, hourPicker, hourValues)
        CommonTimePickerSupport.configurePicker(context, minutePicker, minuteValues)

        hourPicker.setOnItemSelectedListener(this)
        minutePicker.setOnItemSelectedListener(this)

        // Selection must follow configurePicker, because the position is an index into the data
        // list set there.
        CommonTimePickerSupport.selectValue(hourPicker, hourValues, initialSelection.first)
        CommonTimePickerSupport.selectValue(minutePicker, minuteValues, initialSelection.second)

        // onConfirm runs before dismiss, so the callback sees the dialog still open.
        bottomButtonBarView.primaryButtonView.setOnClickListener {
            onConfirm(currentTime())
            dismiss()
        }
    }

    private fun currentTime(): String {
        val hour = CommonTimePickerSupport.selectedValue(hourPicker, hourValues, initialSelection.first)
        val minute = CommonTimePickerSupport.selectedValue(minutePicker, minuteValues, initialSelection.second)
        return CommonTimePickerSupport.format(hour, minute)
    }

    // The selection is read only when the confirm button is pressed.
    override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) = Unit
}
