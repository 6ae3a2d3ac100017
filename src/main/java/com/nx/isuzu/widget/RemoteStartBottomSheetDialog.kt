/*
 * Bottom sheet for choosing a remote-start duration in minutes on a stepped slider. onCreate
 * inflates the layout and binds the views, then initViews seeds currentTime from the saved
 * settingTime and wires up the slider and confirm button. Slider moves update currentTime and its
 * label. Confirming reports the value to the caller, passes it with the user id to the view model,
 * and dismisses without waiting for the save.
 */
package com.nx.isuzu.widget

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.nx.isuzu.R
import com.nx.isuzu.activity.settingTime
import com.nx.isuzu.utils.DataManager
import com.nx.kv.muserinfo.viewModel.CarsManageViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory

/**
 * Only built through newInstance, whose default callbacks do nothing.
 */
class RemoteStartBottomSheetDialog private constructor(
    context: Context,
    private val viewModel: CarsManageViewModel,
    private val onConfirmDuration: (minutes: Int) -> Unit,
    private val onSaveFailed: () -> Unit
) : CommonBaseBottomDialog(context, "远程启动", buttonCount = 1) {

    companion object {
        /**
         * Inclusive slider range in minutes, also used to validate the saved time.
         */
        private const val MIN_TIME = 4
        private const val MAX_TIME = 15

        fun newInstance(
            context: Context,
            viewModel: CarsManageViewModel,
            onConfirmDuration: (minutes: Int) -> Unit = {},
            onSaveFailed: () -> Unit = {}
        ): RemoteStartBottomSheetDialog {
            return RemoteStartBottomSheetDialog(context, viewModel, onConfirmDuration, onSaveFailed)
        }
    }

    private lateinit var timeValueView: TextView
    private lateinit var sliderView: CommonStepSliderView

    private var currentTime: Int = MIN_TIME

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view is not attached here, and the container only supplies layout params before
        // setDialogContentView takes the view.
        val contentView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_remote_start_bottom_sheet, contentContainer as ViewGroup, false)
        setDialogContentView(contentView)
        // Binding must come before initViews, which reads the lateinit views.
        bindViews(contentView)
        initViews()
    }

    private fun bindViews(contentView: View) {
        timeValueView = contentView.findViewById(R.id.tv_time_value)
        sliderView = contentView.findViewById(R.id.start_time_slider_view)
    }

    private fun initViews() {
        // A saved time outside the allowed range falls back to the minimum
        currentTime = if (settingTime in MIN_TIME..MAX_TIME) settingTime else MIN_TIME
        renderCurrentTime()
        sliderView.configure(
            minValue = MIN_TIME,
            maxValue = MAX_TIME,
            value = currentTime,
            trackStyle = CommonStepSliderView.TrackStyle.ORANGE,
            trackMode = CommonStepSliderView.TrackMode.ACTIVE_ONLY
        )
        // The second callback argument is ignored.
        sliderView.onValueChanged = { value, _ ->
            currentTime = value
            renderCurrentTime()
        }

        bottomButtonBarView.primaryButtonView.text = "确定"
        bottomButtonBarView.primaryButtonView.setOnClickListener {
            onConfirmDuration(currentTime)
            // The trailing lambda forwards to onSaveFailed, and dismiss runs right after this call
            // returns.
            viewModel.setStartTime(
                ToJsonFactory.toJson(
                    hashMapOf(
                        "engineStartTime" to currentTime,
                        "userId" to DataManager.userInfoBean?.data?.id
                    )
                )
            ) {
                onSaveFailed()
            }
            dismiss()
        }
    }

    private fun renderCurrentTime() {
        // For example, 7 minutes displays as 7分钟.
        timeValueView.text = "${currentTime}分钟"
    }
}
