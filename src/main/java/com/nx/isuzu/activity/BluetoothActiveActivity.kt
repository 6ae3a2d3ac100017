/*
 * Activates a Bluetooth digital key for one vehicle, then returns a result or opens a follow-up
 * page. Vehicle identifiers and the follow-up action come from intent extras. Vehicle BLE info and
 * agreement state are requested through CarsManageViewModel, and its LiveData observers write the
 * results back into this class's fields. Those fields, together with network and adapter state,
 * decide whether the confirm button is enabled. A click runs a chain of checks, may detour through
 * the agreement page, and then calls BlueToothManager.enableDigitalKey; when nextAction stays
 * "none", confirming only returns result 14.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.ble.BlueToothManager
import com.nx.isuzu.utils.BluetoothFeatureEntryNavigator
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.widget.BluetoothActivationStatusDialog
import com.nx.isuzu.widget.CommonBottomButtonBarView
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonutils.NetWorkUtils
import com.nx.kv.muserinfo.model.BleBeanModel
import com.nx.kv.muserinfo.viewModel.CarsManageViewModel

class BluetoothActiveActivity : BaseActivity() {

    /**
     * Lazy with no locking, so it must only be touched on the main thread; the view model is
     * handed this activity on its first access.
     */
    private val carsManageViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(CarsManageViewModel::class.java).also { it.setView(this) }
    }

    private val activationStatusDialog by lazy(LazyThreadSafetyMode.NONE) {
        BluetoothActivationStatusDialog(this)
    }

    private val bluetoothAdapter by lazy(LazyThreadSafetyMode.NONE) {
        BluetoothAdapter.getDefaultAdapter()
    }

    private var vin: String? = null
    private var vehicleId: String? = null
    private var bleMacAddress: String? = null
    private var bleSn: String? = null
    /**
     * True from the enableDigitalKey call until its callback runs; while true, clicks are ignored
     * and the button stays disabled.
     */
    private var activating: Boolean = false
    private var hasBlueAgreement: Boolean = false
    /**
     * Kept separate from hasBlueAgreement so that a click before the server answers re-requests
     * the state instead of sending the user to the agreement page.
     */
    private var agreementLoaded: Boolean = false
    // "none" means the page was opened by the legacy flow without a follow-up action
    private var nextAction: String = "none"

    override fun getLayoutId(): Int {
        return R.layout.activity_bluetooth_active
    }

    /**
     * The vehicle request is skipped only when both vehicleId and vin are blank; agreement state
     * is fetched only outside the legacy flow.
     */
    override fun getNetData() {
        ensureTargetVehicle()
        if (vehicleId.isNullOrBlank()) {
            if (!vin.isNullOrBlank()) {
                carsManageViewModel.getByVehicle(vin, vehicleId)
            }
        } else {
            carsManageViewModel.getByVehicle(vin, vehicleId)
        }
        if (shouldHandleEntryFlow() && !vin.isNullOrBlank()) {
            requestAgreementState()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        applyLightPageStatusBar()
        // Reads the intent extras here as well, so the button state computed below already
        // reflects them.
        ensureTargetVehicle()
        findViewById<CommonLightHeaderView>(R.id.activationHeader).setOnBackActionClickListener {
            finish()
        }
        findViewById<CommonBottomButtonBarView>(R.id.activationBottomBar).primaryButtonView.setText("确认激活")
        // Starts disabled; updateActivateButtonState then recomputes the real state.
        findViewById<CommonBottomButtonBarView>(R.id.activationBottomBar).primaryButtonView.setDisable(true)
        updateActivateButtonState()
    }

    override fun onResume() {
        super.onResume()
        applyLightPageStatusBar()
        // Re-evaluated on every resume because the user may come back from Bluetooth settings with
        // the adapter on, or with the network changed.
        updateActivateButtonState()
    }

    override fun onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window.
        if (activationStatusDialog.isShowing) {
            activationStatusDialog.dismiss()
        }
        super.onDestroy()
    }

    override fun bindEvent() {
        findViewById<CommonBottomButtonBarView>(R.id.activationBottomBar).primaryButtonView.setOnClickListener {
            if (activating) {
                return@setOnClickListener
            }

            // The legacy flow skips every check and just hands result 14 back to the caller.
            if (isLegacyFlow()) {
                setResult(LEGACY_RESULT_BLUE_ACTIVE)
                finish()
                return@setOnClickListener
            }

            if (vin.isNullOrBlank()) {
                L.showShort("暂无车辆信息")
                return@setOnClickListener
            }

            if (bleMacAddress.isNullOrBlank()) {
                L.showShort("当前车辆暂不支持蓝牙钥匙")
                return@setOnClickListener
            }

            if (!NetWorkUtils.isConnected(this)) {
                L.showShort("激活蓝牙钥匙需要网络连接")
                return@setOnClickListener
            }

            // A missing or disabled adapter offers a shortcut to the system Bluetooth settings;
            // onResume re-enables the button after the user returns.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
                showCommonAlertDialog(title = "蓝牙未开启", cancelText = "取消", confirmText = "开启") {
                    startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
                }
                return@setOnClickListener
            }

            // Triggers a fresh request and asks the user to tap again once the answer arrives.
            if (!agreementLoaded) {
                requestAgreementState()
                L.showShort("正在获取协议状态，请稍后重试")
                return@setOnClickListener
            }

            if (!hasBlueAgreement) {
                // Without an agreement, the agreement page opens with request code 401, and
                // activation resumes in onActivityResult.
                val intent = Intent(this, BAgreeWebActivity::class.java)
                intent.putExtra("extra_vin", vin)
                startActivityForResult(intent, REQUEST_BLUE_AGREEMENT)
                return@setOnClickListener
            }

            startActivationFlow()
        }
    }

    override fun dataObserver() {
        carsManageViewModel.bleBeanModel.observe(this, Observer {
            handleBleInfo(it)
        })

        carsManageViewModel.blueAgreementModel.observe(this, Observer {
            // Accepts a response whose vin is blank or equals this page's vin and ignores
            // responses for other vehicles; any non-null data counts as agreed, so data with a
            // blank vin sets both flags true.
            val agreementVin = it?.data?.vin
            when {
                agreementVin.isNullOrBlank() -> {
                    agreementLoaded = true
                    hasBlueAgreement = it?.data != null
                }
                agreementVin == vin -> {
                    agreementLoaded = true
                    hasBlueAgreement = it?.data != null
                }
            }
            updateActivateButtonState()
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The agreement page reports acceptance with result code 101
        if (requestCode == REQUEST_BLUE_AGREEMENT && resultCode == 101) {
            agreementLoaded = true
            hasBlueAgreement = true
            startActivationFlow()
        }
    }

    /**
     * Re-checks vin and MAC because this is also reached from onActivityResult, which bypasses the
     * click checks; the locals give non-null values to the callback.
     */
    private fun startActivationFlow() {
        val targetVin = vin
        val targetBleMac = bleMacAddress
        if (targetVin.isNullOrBlank()) {
            L.showShort("暂无车辆信息")
            return
        }
        if (targetBleMac.isNullOrBlank()) {
            L.showShort("当前车辆暂不支持蓝牙钥匙")
            return
        }
        activating = true
        updateActivateButtonState()
        activationStatusDialog.showLoading()
            BlueToothManager.enableDigitalKey(targetVin, targetBleMac) { success ->
            activating = false
            updateActivateButtonState()
            if (success) {
                carsManageViewModel.activeBle(bleSn, DataManager.userInfoBean?.data?.hash, targetVin)
                activationStatusDialog.showSuccess(closeDelay = 2000L) { continueAfterActivation() }
            } else {
                activationStatusDialog.showFailure(closeDelay = 2000L)
            }
        }
    }

    private fun continueAfterActivation() {
        if (isLegacyFlow()) {
            setResult(LEGACY_RESULT_BLUE_ACTIVE)
            finish()
            return
        }

        // "key_manager" and "invite_member" open their target page and finish with RESULT_OK in
        // the navigator's callback; any other value finishes with RESULT_OK directly.
        when (nextAction) {
            "key_manager" -> {
                BluetoothFeatureEntryNavigator.openKeyManagerTargetPage(
                    activity = this,
                    vin = vin,
                    vehicleId = vehicleId,
                    bleMacAddress = bleMacAddress,
                    bleSn = bleSn
                ) {
                    setResult(RESULT_OK)
                    finish()
                }
                return
            }
            "invite_member" -> {
                BluetoothFeatureEntryNavigator.openAuthorizeTargetPage(
                    activity = this,
                    vin = vin,
                    vehicleId = vehicleId,
                    bleMacAddress = bleMacAddress,
                    bleSn = bleSn
                ) {
                    setResult(RESULT_OK)
                    finish()
                }
                return
            }
        }

        setResult(RESULT_OK)
        finish()
    }

    /**
     * With a blank vin no request is sent, so agreementLoaded stays false.
     */
    private fun requestAgreementState() {
        if (!vin.isNullOrBlank()) {
            carsManageViewModel.getBlueAgreement(vin, DataManager.userInfoBean?.data?.hash)
        }
    }

    private fun handleBleInfo(model: BleBeanModel?) {
        // Drops responses for another vehicle: by vehicleId when one is known, and by vin only
        // when both sides have one.
        val data = model?.data ?: return

        if (!vehicleId.isNullOrBlank() && data.vehicleId != vehicleId) {
            return
        }
        if (!vin.isNullOrBlank() && !data.vin.isNullOrBlank() && data.vin != vin) {
            return
        }

        // Intent-supplied MAC and serial take precedence; server values only fill blanks.
        if (bleMacAddress.isNullOrBlank()) {
            bleMacAddress = data.bleMacAddress
        }
        if (bleSn.isNullOrBlank()) {
            bleSn = data.sn
        }
        // Cached globally only when this vehicle is the default car.
        if (vin == DataManager.defaultCarInfoBean?.vin) {
            DataManager.bleInfo = model
        }
        updateActivateButtonState()
    }

    private fun updateActivateButtonState() {
        // In the legacy flow only activating matters; otherwise any missing vin or MAC, no
        // network, or an absent or disabled adapter disables the button, e.g. a MAC of null keeps
        // it disabled even with Bluetooth on.
        findViewById<CommonBottomButtonBarView>(R.id.activationBottomBar).primaryButtonView.setDisable(
            activating ||
                isLegacyFlow().not() && (
                    vin.isNullOrBlank() ||
                    bleMacAddress.isNullOrBlank() ||
                    NetWorkUtils.isConnected(this).not() ||
                    bluetoothAdapter == null ||
                    bluetoothAdapter.isEnabled.not()
                )
        )
    }

    /**
     * Fills only blank fields, so repeated calls never overwrite values already obtained; vin
     * falls back from "extra_vin" to "vin".
     */
    private fun ensureTargetVehicle() {
        if (vin.isNullOrBlank()) {
            vin = intent.getStringExtra("extra_vin")
                ?: intent.getStringExtra("vin")
        }
        if (vehicleId.isNullOrBlank()) {
            vehicleId = intent.getStringExtra("extra_vehicle_id")
        }
        if (bleMacAddress.isNullOrBlank()) {
            bleMacAddress = intent.getStringExtra("extra_ble_mac")
        }
        if (bleSn.isNullOrBlank()) {
            bleSn = intent.getStringExtra("extra_ble_sn")
        }
        if (nextAction == "none") {
            // A missing extra leaves "none", which puts the page in the legacy flow.
            nextAction = intent.getStringExtra("extra_next_action")
                ?: "none"
        }
    }

    private fun isLegacyFlow(): Boolean = nextAction == "none"

    private fun shouldHandleEntryFlow(): Boolean = !isLegacyFlow()

    companion object {
        // 401 tags the agreement page request; 14 is the result code returned to legacy callers.
        private const val REQUEST_BLUE_AGREEMENT = 401
        private const val LEGACY_RESULT_BLUE_ACTIVE = 14
    }

}
