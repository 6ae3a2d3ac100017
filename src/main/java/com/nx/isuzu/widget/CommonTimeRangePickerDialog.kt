/*
 * Shows a bottom dialog with two hour/minute wheel pairs, one for a start time and one for an end
 * time. When its single button is tapped, it hands both formatted times to onConfirm. onCreate
 * inflates the layout, then bindViews fills the two lateinit groups, then initViews configures and
 * preselects each wheel; setupGroup and currentTime need that order because they read those
 * groups. Value lists, parsing, selection and formatting are all left to CommonTimePickerSupport,
 * with one normalized minute step shared by every call.
 */
package com.nx.isuzu.widget

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import com.aigestudio.wheelpicker.WheelPicker
import com.nx.isuzu.R

/**
 * 通用时间段选择器。
 */
class CommonTimeRangePickerDialog(
    context: Context,
    private val titleText: String = "选择时间段",
    private val initialStartTime: String? = null,
    private val initialEndTime: String? = null,
    minuteStep: Int = 1,
    private val onConfirm: (startTime: String, endTime: String) -> Unit
) : CommonBaseBottomDialog(
    context = context,
    titleText = titleText,
    buttonCount = 1
), WheelPicker.OnItemSelectedListener {

    /**
     * Keeps a wheel pair together with the parsed (hour, minute) it starts on, so setup and
     * reading use the same pair.
     */
    private data class PickerGroup(
        val hourPicker: WheelPicker,
        val minutePicker: WheelPicker,
        val initialSelection: Pair<Int, Int>
    )

    /**
     * Computed once and shared by the minute value list and both parseTime calls, so the parsed
     * initial minutes match the list the wheel shows.
     */
    private val normalizedMinuteStep = CommonTimePickerSupport.normalizedMinuteStep(minuteStep)
    private val hourValues = CommonTimePickerSupport.hours()
    private val minuteValues = CommonTimePickerSupport.minutes(normalizedMinuteStep)
    private lateinit var startGroup: PickerGroup
    private lateinit var endGroup: PickerGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated against contentContainer without attaching it, so the root gets that parent's
        // layout params before setDialogContentView adds it.
        val contentView = LayoutInflater.from(context).inflate(
            R.layout.dialog_common_time_range_picker,
            contentContainer,
            false
        )
        setDialogContentView(contentView)
        bindViews(contentView)
        initViews()
    }

    private fun bindViews(contentView: View) {
        startGroup = PickerGroup(
            hourPicker = contentView.findViewById(R.id.start_time_hour_picker),
            minutePicker = contentView.findViewById(R.id.start_time_minute_picker),
            initialSelection = CommonTimePickerSupport.parseTime(initialStartTime, normalizedMinuteStep)
        )
        // The end time falls back to the start time when none is given.
        endGroup = PickerGroup(
            hourPicker = contentView.findViewById(R.id.end_time_hour_picker),
            minutePicker = contentView.findViewById(R.id.end_time_minute_picker),
            initialSelection = CommonTimePickerSupport.parseTime(
                initialEndTime ?: initialStartTime,
                normalizedMinuteStep
            )
        )
    }

    private fun initViews() {
        setTitle(titleText)
        setTitleTextSizeSp(18f)
        setupGroup(startGroup)
        setupGroup(endGroup)
        // Both times are read only at tap time, not tracked while scrolling, and the dialog closes
        // after onConfirm returns.
        bottomButtonBarView.getPrimaryButtonView().setOnClickListener {
            onConfirm(currentTime(startGroup), currentTime(endGroup))
            dismiss()
        }
    }

    private fun setupGroup(group: PickerGroup) {
        CommonTimePickerSupport.configurePicker(context, group.hourPicker, hourValues)
        CommonTimePickerSupport.configurePicker(context, group.minutePicker, minuteValues)
        group.hourPicker.setOnItemSelectedListener(this)
        group.minutePicker.setOnItemSelectedListener(this)
        CommonTimePickerSupport.selectValue(group.hourPicker, hourValues, group.initialSelection.first)
        CommonTimePickerSupport.selectValue(group.minutePicker, minuteValues, group.initialSelection.second)
    }

    /**
     * Passes each wheel with its value list and the group's initial hour or minute to
     * selectedValue, then formats the resulting pair.
     */
    private fun currentTime(group: PickerGroup): String {
        val hour = CommonTimePickerSupport.selectedValue(group.hourPicker, hourValues, group.initialSelection.first)
        val minute = CommonTimePickerSupport.selectedValue(group.minutePicker, minuteValues, group.initialSelection.second)
        return CommonTimePickerSupport.format(hour, minute)
    }

    /**
     * Scrolling is not acted on, because the chosen values are only read in currentTime.
     */
    override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) = Unit
}
