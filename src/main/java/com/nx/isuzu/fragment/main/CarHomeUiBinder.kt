package com.nx.isuzu.fragment.main

import android.content.res.Resources
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.nx.isuzu.R
import com.nx.isuzu.utils.ControlState
import com.nx.isuzu.utils.ControlStatus
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.ISuZuDateUtils
import com.nx.isuzu.utils.VehicleControlStatusCenter
import com.nx.kv.muserinfo.model.CarRealTimeData

/**
 * Binds the Car tab's vehicle content: name, status card, location text, the Bluetooth key
 * prompt and the function entries.
 */
class CarHomeUiBinder(
    private val root: FrameLayout,
    private val resources: Resources
) {

    private var hasBleInfo = false
    private var activationResolved = false
    private var activated = false
    private var agreementLoaded = false
    private var agreed = false
    private var authorizedVehicle = false

    /**
     * The state before any vehicle data: no prompt, no key or mall entries, placeholders.
     */
    fun bindStaticContent() {
        resetBluetoothPromptState()
        bindDataMallState(false)
        bindJourneyManagerState(false)
        bindVehicleStatus(null)
        updateVehicleAddress("暂无车辆位置")
    }

    /**
     * The plate number, or the last 8 characters of the VIN when the car has none.
     */
    fun bindVehicleName() {
        val car = DataManager.defaultCarInfoBean
        val name = car?.licensePlate?.takeIf { it.isNotBlank() } ?: car?.vin.orEmpty().takeLast(8)
        root.findViewById<TextView>(R.id.tv_vehicle_name).text = name
    }

    fun bindVehicleStatus(data: CarRealTimeData?) {
        val vin = DataManager.defaultCarInfoBean?.vin.orEmpty()
        val openedLabel = if (data == null || vin.isBlank()) null else VehicleControlStatusCenter.history.selectedLabel(vin)
        root.findViewById<TextView>(R.id.tv_control_status).text = openedLabel
            ?: if (VehicleControlStatusCenter.state(data, ControlStatus.LOCK) == ControlState.CLOSED) "车门已上锁" else "- -"
        val refreshedAt = ISuZuDateUtils.getSDate(data?.acquisitionTime)
        root.findViewById<TextView>(R.id.tv_refresh_time).text =
            "最近刷新:" + if (refreshedAt.isEmpty()) " --" else refreshedAt
        val ev = data?.energyType == "EV"
        root.findViewById<TextView>(R.id.tv_energy_name).text = if (ev) "剩余电量" else "剩余油量"
        root.findViewById<TextView>(R.id.tv_energy_value).text =
            if (ev) displayValue(data?.soc, "%") else displayItem(data, "2004006")
        root.findViewById<TextView>(R.id.tv_endurance_value).text = displayItem(data, "2004005")
        // A stored address is shown as is; without one the location controller geocodes.
        data?.address?.takeIf { it.isNotBlank() }?.let { updateVehicleAddress(it) }
    }

    /**
     * A shared (authorized) vehicle cannot authorize others.
     */
    fun bindVehicleAccessState(authorized: Boolean) {
        authorizedVehicle = authorized
        renderBluetoothState()
    }

    fun bindBluetoothActivationState(hasBleInfo: Boolean, activated: Boolean) {
        this.hasBleInfo = hasBleInfo
        this.activated = activated
        activationResolved = hasBleInfo
        renderBluetoothState()
    }

    fun bindBluetoothAgreementState(hasBleInfo: Boolean, agreed: Boolean) {
        agreementLoaded = hasBleInfo
        this.agreed = agreed
        renderBluetoothState()
    }

    fun bindDataMallState(display: Boolean) {
        functionView("data_mall")?.visibility = if (display) View.VISIBLE else View.GONE
    }

    /**
     * The trip manager entry stays tappable; it is dimmed while journey recording is off.
     */
    fun bindJourneyManagerState(enabled: Boolean) {
        functionView("trip_manager")?.apply {
            alpha = if (enabled) 1f else 0.5f
            isSelected = enabled
        }
    }

    fun resetBluetoothPromptState() {
        hasBleInfo = false
        activationResolved = false
        activated = false
        agreementLoaded = false
        agreed = false
        renderBluetoothState()
    }

    fun setBluetoothPromptClickListener(listener: View.OnClickListener) {
        root.findViewById<LinearLayout>(R.id.bluetooth_prompt).setOnClickListener(listener)
    }

    fun setFunctionClickListener(key: String, listener: View.OnClickListener) {
        functionView(key)?.setOnClickListener(listener)
    }

    /**
     * The status card fades out while the header collapses over the first 96dp of scrolling.
     */
    fun updateControlStatusVisibility(scrollY: Int) {
        val fadeRange = 96 * resources.displayMetrics.density
        val alpha = (1f - scrollY / fadeRange).coerceIn(0f, 1f)
        root.findViewById<LinearLayout>(R.id.car_control_status).apply {
            this.alpha = alpha
            visibility = if (alpha == 0f) View.INVISIBLE else View.VISIBLE
        }
    }

    fun updateVehicleAddress(address: String) {
        root.findViewById<TextView>(R.id.tv_vehicle_location).text = address
    }

    fun vehicleAddressText(): String =
        root.findViewById<TextView>(R.id.tv_vehicle_location).text?.toString().orEmpty()

    /**
     * The key entries show with BLE info; the prompt shows once the key is known not to be
     * activated, and its text asks for the agreement first when that is still missing.
     */
    private fun renderBluetoothState() {
        functionView("bluetooth_key")?.visibility = if (hasBleInfo) View.VISIBLE else View.GONE
        functionView("authorize")?.visibility =
            if (hasBleInfo && !authorizedVehicle) View.VISIBLE else View.GONE
        val showPrompt = hasBleInfo && activationResolved && !activated && !authorizedVehicle
        root.findViewById<LinearLayout>(R.id.bluetooth_prompt).visibility =
            if (showPrompt) View.VISIBLE else View.GONE
        root.findViewById<TextView>(R.id.tv_bluetooth_prompt).text =
            if (agreementLoaded && !agreed) "蓝牙钥匙未开通，点击阅读协议并激活" else "蓝牙钥匙未激活，点击激活"
    }

    private fun functionView(key: String): View? {
        val id = when (key) {
            "bluetooth_key" -> R.id.function_bluetooth_key
            "authorize" -> R.id.function_authorize
            "vehicle_health" -> R.id.function_vehicle_health
            "trip_manager" -> R.id.function_trip_manager
            "trip_report" -> R.id.function_trip_report
            "data_mall" -> R.id.function_data_mall
            else -> return null
        }
        return root.findViewById(id)
    }

    private fun displayItem(data: CarRealTimeData?, code: String): String {
        val item = data?.groupItems.orEmpty().flatMap { it.items.orEmpty() }.firstOrNull { it.code == code }
        return displayValue(item?.value, item?.unit.orEmpty())
    }

    private fun displayValue(value: String?, unit: String): String {
        val normalized = value?.trim().orEmpty()
        return if (normalized.isEmpty() || normalized == "无效" || normalized == "无数据") "- -" else normalized + unit
    }
}
