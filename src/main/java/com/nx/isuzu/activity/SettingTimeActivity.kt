/*
 * Lets the user pick an engine start time on a seek bar and saves it through CarsManageViewModel.
 * initData adds a confirm button and requests the current value for the logged-in user.
 * dataObserver moves the seek bar to the returned value and closes the screen once a save result
 * arrives. enginTime is the shared value: it is set from the server and from the seek bar on
 * release, and read when confirming.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.DataManager
import com.nx.kv.muserinfo.viewModel.CarsManageViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams
import kotlin.LazyThreadSafetyMode

class SettingTimeActivity : BaseActivity(){
    /**
     * Created on first use, with this activity handed over through setView.
     */
    private val carsManageViewModel: CarsManageViewModel by lazy(LazyThreadSafetyMode.NONE){
        ViewModelProviders.of(this).get(CarsManageViewModel::class.java).also { it.setView(this) }
    }
    override fun getLayoutId(): Int =
        R.layout.activity_setting_time

    var enginTime = 0
    override fun initData(savedInstanceState: Bundle?) {
        topBar?.apply {
            setTitle("启动发动机时间")
            val button = addRightTextButton("确定", R.id.topbar_right_text_button)
            button.setTextColor(button.resources.getColor(R.color.colorAccent))
            // Sends a JSON body holding enginTime and the user id; the id entry is null when no
            // user info is loaded.
            button.setOnClickListener {
                carsManageViewModel.setStartTime(
                    ToJsonFactory.toJson(
                        hashMapOf(
                            "engineStartTime" to enginTime,
                            "userId" to DataManager.userInfoBean?.data?.id
                        )
                    )
                )
            }
        }
        // Sends an empty string as the id when no user id is loaded.
        carsManageViewModel.getStartTime(DataManager.userInfoBean?.data?.id.orEmpty())
    }

    override fun bindEvent() {
        findViewById<IndicatorSeekBar>(R.id.seekBar).setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onSeeking(seekParams: SeekParams) {
            }

            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {
            }

            // Only the end of a drag updates enginTime, so the saved value is the position at
            // release.
            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {
                enginTime = seekBar.progress
            }
        })
    }

    override fun getNetData() {
    }

    override fun dataObserver() {
        // Any emission of the save result closes the screen, whatever its content.
        carsManageViewModel.engineStartTimeModel.observe(this, Observer {
            settingTime = findViewById<IndicatorSeekBar>(R.id.seekBar).progress
            finish()
        })
        carsManageViewModel.startTimeModel.observe(this, Observer {
            // Falls back to 4 when the response, its data or engineStartTime is null. It also
            // moves the bar to match, so confirming without dragging resends the loaded value.
            enginTime = it?.data?.engineStartTime?.toInt() ?: 4
            findViewById<IndicatorSeekBar>(R.id.seekBar).setProgress(enginTime)
        })
    }
}
