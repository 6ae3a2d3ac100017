/*
 * Shows one switch that turns the default car's journey feature on or off and keeps it in step
 * with the server. getNetData requests the current setting, and the journeySwitchLiveData observer
 * closes the progress dialog and sets the switch. A user toggle sends 1 or 0 with the car's VIN
 * through configCarJourneySwitch, with a callback that requests the setting again. Every switch
 * change made by code goes through applySwitchChecked, so the listener can tell it from user
 * input.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.DataManager
import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.muserinfo.viewModel.CarsManageViewModel
import kotlinx.android.synthetic.main.activity_journey_switch.*

class JourneySwitchActivity : BaseActivity() {

    // True only while applySwitchChecked is changing the switch; the listener does nothing while
    // it is set, so code-driven changes never send a config request.
    private var ignoreSwitchChange = false

    // NONE skips lazy synchronization, so this must be reached from one thread only, here the UI
    // thread; setView attaches this activity to the view model.
    private val carsManageViewModel: CarsManageViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(CarsManageViewModel::class.java).also {
            it.setView(this)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {}

    override fun bindEvent() {
        headerView.setOnBackActionClickListener {
            finish()
        }
        switch_journey.setOnCheckedChangeListener(journeyCheckedListener)
    }

    override fun dataObserver() {
        carsManageViewModel.journeySwitchLiveData.observe(this, Observer { cjs ->
            hideDialog()
            // A null response, null data or any status other than 1 leaves the switch off.
            applySwitchChecked(cjs?.data?.status == 1)
        })
    }

    override fun getNetData() {
        // In experience mode no request is made and the switch simply shows off.
        if (BaseApplication.experienceMode) {
            applySwitchChecked(false)
            return
        }
        carsManageViewModel.getCarJourneySwitch(
            DataManager.carRealTimeBean?.energyType,
            DataManager.defaultCarInfoBean?.vin
        )
    }

    private val journeyCheckedListener = { isChecked: Boolean ->
        if (!ignoreSwitchChange) {
            if (BaseApplication.experienceMode) {
                // Puts the switch back to its previous state without re-entering this listener.
                applySwitchChecked(!isChecked)
                L.showShort("请先登录，体验模式不可用")
            } else {
                // The dialog opened here is closed by the journeySwitchLiveData observer when the
                // refreshed state arrives.
                showDialog("")
                carsManageViewModel.configCarJourneySwitch(
                    DataManager.defaultCarInfoBean?.vin,
                    if (isChecked) 1 else 0
                ) {
                    carsManageViewModel.getCarJourneySwitch(
                        DataManager.carRealTimeBean?.energyType,
                        DataManager.defaultCarInfoBean?.vin
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        applyLightStatusBar()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_journey_switch
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyLightStatusBar()
    }

    private fun applyLightStatusBar() {
        window.statusBarColor = ContextCompat.getColor(this, R.color.trip_page_bg)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    private fun applySwitchChecked(checked: Boolean) {
        ignoreSwitchChange = true
        switch_journey.setChecked(checked, false)
        ignoreSwitchChange = false
    }
}
