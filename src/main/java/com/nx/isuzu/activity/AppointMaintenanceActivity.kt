/*
 * Runs a form for booking a maintenance or repair visit for one of the user's vehicles and uploads
 * it through MaintenanceViewModel. Each field lives in a private var. Sub-screens opened with
 * startActivityForResult, plus a date-time dialog, fill those vars; onActivityResult or the dialog
 * callback then writes the value, refreshes that row's text and recomputes whether the submit
 * button is enabled. On start, the vehicle, owner name and account phone are prefilled, and a
 * dealer is taken from the newest history entry if none is set. A successful upload opens the
 * history screen and closes this one.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View

import cn.com.welsavo.aifengxing.extensions.eventId

import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.CarAutoHelper
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.ISuZuUtils
import com.nx.isuzu.viewModel.MaintenanceViewModel
import com.nx.isuzu.widget.CommonDateTimePickerDialog
import com.nx.isuzu.widget.CommonPrimaryButtonView
import com.nx.isuzu.widget.CommonTabsView
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.commonextensions.click
import com.nx.kv.muserinfo.model.CarModelPageData
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.LazyThreadSafetyMode

import kotlinx.android.synthetic.main.appoint_mainance_layout.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class AppointMaintenanceActivity : BaseActivity() {

    companion object {
        /**
         * Request codes tell onActivityResult which sub-screen replied. REQUEST_DEALER is also the
         * result code the dealer branch expects.
         */
        private const val REQUEST_DEALER = 10
        private const val REQUEST_NAME = 12
        private const val REQUEST_PHONE = 13
        private const val REQUEST_REMARK = 14
        private const val REQUEST_SELECT_VEHICLE = 15

        /**
         * These keys are both the tab keys in typeSwitcher and the value sent as "type" in the
         * upload.
         */
        private const val TYPE_MAINTAIN = "MAINTAIN"
        private const val TYPE_REPAIR = "REPAIR"
        private const val FORCE_ENABLE_VEHICLE_SELECTOR_FOR_DEBUG = false
    }

    /**
     * Set once in initData from selectableCars() and replaced only by a vehicle picked in
     * VehicleSelectionActivity.
     */
    private var selectedCar: CarModelPageData? = null
    private var appointType: String = TYPE_MAINTAIN
    /**
     * The dealer code is what gets uploaded and what gates the form. The name is only shown. Both
     * are always written together.
     */
    private var dealerCodeValue: String? = null
    private var dealerNameValue: String? = null
    /**
     * Holds the picker's interface value, later parsed with appointmentDateTimeFormat. Splitting
     * it at the first space gives the date and time used to reopen the picker.
     */
    private var appointmentTimeValue: String? = null
    /**
     * Shown in place of appointmentTimeValue when present.
     */
    private var appointmentTimeDisplayValue: String? = null
    private var userNameValue: String = ""
    /**
     * extractDigits caps this at 11 digits, and only exactly 11 counts as a valid phone number.
     */
    private var userPhoneValue: String = ""
    private var remarkValue: String = ""

    /**
     * Unsynchronized lazy, since it is only touched from activity callbacks. setView hands the
     * activity to the view model when the model is first created.
     */
    private val maintenanceViewModel: MaintenanceViewModel by lazy(mode = LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(MaintenanceViewModel::class.java).apply {
            setView(this@AppointMaintenanceActivity)
        }
    }

    /**
     * The display pattern formats the picker's minimum (now) and maximum. The interface pattern
     * parses the picked value into a timestamp.
     */
    private val displayDateTimeFormat = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault())
    private val appointmentDateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    private val submitButtonView: CommonPrimaryButtonView by lazy(mode = LazyThreadSafetyMode.NONE) {
        bottomButtonBar.getPrimaryButtonView()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // With no selectable car, or one without a VIN, the screen shows a toast and closes before
        // any view is set up.
        selectedCar = resolveInitialSelectedCar()
        if (selectedCar?.vin.isNullOrEmpty()) {
            L.showShort("请添加车辆")
            finish()
            return
        }
        applyLightStatusBar()

        setStatisticsId("0604P")
        maintenanceHeader.setOnBackActionClickListener { finish() }
        maintenanceHeader.setOnRightFirstIconClickListener {
            startActivity<AppointHistoryActivity>()
        }
        submitButtonView.setText("确定预约")
        // Stays disabled until updateSubmitState finds every required field filled.
        submitButtonView.setDisable(true)
        typeSwitcher.setTabs(
            listOf(
                CommonTabsView.TabItem(
                    "保养",
                    TYPE_MAINTAIN
                ),
                CommonTabsView.TabItem(
                    "维修",
                    TYPE_REPAIR
                )
            )
        )
        // The name starts as the car owner's trimmed name, and the phone as the digits of the
        // account phone number.
        userNameValue = selectedCar?.ownerName?.trim().orEmpty()
        userPhoneValue = extractDigits(DataManager.userInfoBean?.data?.phoneNumber)
        // Every row is drawn from the initial values before the submit state is computed. The
        // dealer lookup runs last and only fills the dealer if it is still empty.
        updateVehicleInfo()
        updateTypeSelection()
        updateDealerDisplay()
        updateAppointmentTimeDisplay()
        updateNameDisplay()
        updatePhoneDisplay()
        updateRemarkDisplay()
        updateSubmitState()
        requestLatestDealerSelection()
    }

    override fun bindEvent() {
        typeSwitcher.setOnTabSelectedListener { _, item ->
            eventId("060402B")
            // A tab with a null key falls back to maintenance.
            appointType = item.key ?: TYPE_MAINTAIN
        }
        rowVehicle.click {
            // Checked again here because a single selectable car leaves nothing to choose.
            if (canOpenVehicleSelection()) {
                startActivityForResult<VehicleSelectionActivity>(
                    REQUEST_SELECT_VEHICLE,
                    "extra_selected_car" to selectedCar
                )
            }
        }
        go_dealer.click {
            eventId("060401B")
            // The current dealer is passed along so the list can preselect it.
            startActivityForResult<DealerListActivity>(
                REQUEST_DEALER,
                "title" to "查找服务站",
                "preselected_dealer_code" to dealerCodeValue,
                "preselected_dealer_name" to dealerNameValue
            )
        }
        go_appoint_time.click {
            eventId("060403B")
            showAppointmentTimeDialog()
        }
        rowName.click {
            eventId("060404B")
            startActivityForResult<InputNameActivity>(REQUEST_NAME, "name" to userNameValue)
        }
        rowPhone.click {
            eventId("060406B")
            startActivityForResult<InputPhoneActivity>(REQUEST_PHONE, "phone" to userPhoneValue)
        }
        rowRemark.click {
            startActivityForResult<InputRemarkActivity>(REQUEST_REMARK, "remark" to remarkValue)
        }
        submitButtonView.click {
            submitAppointment()
        }
    }

    override fun dataObserver() {
        maintenanceViewModel.maintenanceHistoryListModel.observe(this, Observer { maintenanceHistoryListModel ->
            if (!dealerCodeValue.isNullOrEmpty()) {
                return@Observer
            }
            // Only the first entry of the page is used, and it is applied only if both its dealer
            // code and name are non-blank after trimming.
            val listData = maintenanceHistoryListModel?.data?.pageData?.firstOrNull()
            val dealerInfo = listData?.dealerInfo ?: return@Observer
            val dealerCode = listData.dealerCode?.trim().orEmpty()
            val dealerName = dealerInfo.name?.trim().orEmpty()
            if (dealerCode.isEmpty() || dealerName.isEmpty()) {
                return@Observer
            }
            dealerCodeValue = dealerCode
            dealerNameValue = dealerName
            updateDealerDisplay()
            updateSubmitState()
        })
        // Every emission is treated as success: the progress dialog shown in submitAppointment is
        // hidden, then the history screen opens.
        maintenanceViewModel.uploadMaintenanceModel.observe(this, Observer {
            hideDialog()
            L.showShort("提交成功")
            startActivity<AppointHistoryActivity>()
            finish()
        })
    }

    override fun onResume() {
        super.onResume()
        applyLightStatusBar()
    }

    override fun getNetData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.appoint_mainance_layout
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SELECT_VEHICLE && resultCode == RESULT_OK) {
            // If the car extra is missing, the method returns and leaves the current vehicle
            // unchanged.
            updateSelectedVehicle(data?.getParcelableExtra("extra_selected_car") ?: return)
            return
        }
        // The dealer result counts only when resultCode equals REQUEST_DEALER rather than
        // RESULT_OK. Missing extras become null, which shows the placeholder and keeps submit
        // disabled.
        if (requestCode == REQUEST_DEALER && resultCode == REQUEST_DEALER) {
            dealerCodeValue = data?.getStringExtra("code")
            dealerNameValue = data?.getStringExtra("name")
            updateDealerDisplay()
            updateSubmitState()
            return
        }
        if (requestCode == REQUEST_NAME && resultCode == RESULT_OK) {
            userNameValue = data?.getStringExtra("userName")?.trim().orEmpty()
            updateNameDisplay()
            updateSubmitState()
            return
        }
        if (requestCode == REQUEST_PHONE && resultCode == RESULT_OK) {
            userPhoneValue = extractDigits(data?.getStringExtra("userPhone"))
            updatePhoneDisplay()
            updateSubmitState()
            return
        }
        if (requestCode == REQUEST_REMARK && resultCode == RESULT_OK) {
            // The remark is optional, so the submit state is not recomputed here.
            remarkValue = data?.getStringExtra("remark")?.trim().orEmpty()
            updateRemarkDisplay()
        }
    }

    /**
     * Repeats the isFormReady checks in order, except the VIN check, so the first missing field is
     * named in a toast.
     */
    private fun submitAppointment() {
        if (dealerCodeValue.isNullOrEmpty()) {
            L.showShort("请选择预约服务站")
            return
        }
        if (appointmentTimeValue.isNullOrEmpty()) {
            L.showShort("请选择预约时间")
            return
        }
        if (userNameValue.trim().isEmpty()) {
            L.showShort("请输入姓名")
            return
        }
        if (userPhoneValue.length != 11) {
            L.showShort("请输入正确电话号码")
            return
        }
        // A time that does not fit appointmentDateTimeFormat stops submission before the progress
        // dialog appears.
        val appointmentTime = buildAppointmentTimestamp(appointmentTimeValue)
        if (appointmentTime == null) {
            L.showShort("预约时间格式错误")
            return
        }
        eventId("060409B")
        showDialog()
        // The upload sends gender reduced to "F" or "M", the plate from buildVehicleLicense, and
        // the trimmed name and remark, all serialized to JSON.
        val params = hashMapOf(
            "hash" to DataManager.loginInfoBean?.data?.hash,
            "vin" to selectedCar?.vin,
            "type" to appointType,
            "appointmentTime" to appointmentTime,
            "userName" to userNameValue.trim(),
            "userGender" to normalizeGenderCode(DataManager.userInfoBean?.data?.sex),
            "userPhone" to userPhoneValue,
            "license" to buildVehicleLicense(selectedCar),
            "dealerCode" to dealerCodeValue,
            "remark" to remarkValue.trim()
        )
        maintenanceViewModel.uploadMaintenanceInfo(ToJsonFactory.toJson(params))
    }

    private fun updateVehicleInfo() {
        ivVehicle.setImageResource(
            CarAutoHelper.carImageFrom(selectedCar?.seriesName).let { imageResId ->
                if (imageResId == R.mipmap.car_place_hold) R.mipmap.new_d_max_car else imageResId
            }
        )
        tvVehicleName.text = buildVehicleDisplayName(selectedCar)
        // With one selectable car, the row hides its arrow and ignores taps.
        val canOpenSelector = canOpenVehicleSelection()
        ivVehicleArrow.visibility = if (canOpenSelector) View.VISIBLE else View.GONE
        rowVehicle.isEnabled = canOpenSelector
        rowVehicle.isClickable = canOpenSelector
    }

    /**
     * Picks the first non-empty of: plate (looked up only when a VIN exists), trimmed model name,
     * trimmed series name, then a fixed label.
     */
    private fun buildVehicleDisplayName(carInfo: CarModelPageData?): String {
        val licensePlate = if (carInfo?.vin.isNullOrEmpty()) {
            ""
        } else {
            ISuZuUtils.getLicensePlate(carInfo?.licensePlate, carInfo?.vin)
        }
        if (licensePlate.isNotEmpty()) {
            return licensePlate
        }
        val modelName = carInfo?.modelName?.trim().orEmpty()
        if (modelName.isNotEmpty()) {
            return modelName
        }
        val seriesName = carInfo?.seriesName?.trim().orEmpty()
        if (seriesName.isNotEmpty()) {
            return seriesName
        }
        return "我的车辆"
    }

    private fun buildVehicleLicense(carInfo: CarModelPageData?): String {
        if (carInfo?.vin.isNullOrEmpty()) {
            return ""
        }
        return ISuZuUtils.getLicensePlate(carInfo?.licensePlate, carInfo?.vin)
    }

    private fun hasMultipleCars(): Boolean {
        // Recounts from DataManager on every call, so it follows the current car list.
        return selectableCars().size > 1
    }

    private fun canOpenVehicleSelection(): Boolean {
        return hasMultipleCars()
    }

    private fun updateTypeSelection() {
        // Tab index 1 is repair and 0 is maintenance; any other type also maps to 0.
        typeSwitcher.selectTab(if (appointType != TYPE_MAINTAIN) 1 else 0)
    }

    private fun updateAppointmentTimeDisplay() {
        if (appointmentTimeValue.isNullOrEmpty()) {
            appoint_time.text = "请选择预约时间"
            appoint_time.setTextColor(ContextCompat.getColor(this, R.color.trip_placeholder_text))
            appoint_time.textSize = 14f
        } else {
            appoint_time.text = appointmentTimeDisplayValue ?: appointmentTimeValue
            appoint_time.setTextColor(ContextCompat.getColor(this, R.color.trip_title_text))
            appoint_time.textSize = 16f
        }
    }

    /**
     * Rows use the same style rule: placeholder text at 14sp in the placeholder colour, or the
     * real value at 16sp in the title colour.
     */
    private fun updateDealerDisplay() {
        if (dealerNameValue.isNullOrEmpty()) {
            dealerCode.text = "请选择服务站点"
            dealerCode.setTextColor(ContextCompat.getColor(this, R.color.trip_placeholder_text))
            dealerCode.textSize = 14f
        } else {
            dealerCode.text = dealerNameValue
            dealerCode.setTextColor(ContextCompat.getColor(this, R.color.trip_title_text))
            dealerCode.textSize = 16f
        }
    }

    private fun updateNameDisplay() {
        if (userNameValue.trim().isEmpty()) {
            userName.text = "请输入姓名"
            userName.setTextColor(ContextCompat.getColor(this, R.color.trip_placeholder_text))
            userName.textSize = 14f
        } else {
            userName.text = userNameValue.trim()
            userName.setTextColor(ContextCompat.getColor(this, R.color.trip_title_text))
            userName.textSize = 16f
        }
    }

    private fun updatePhoneDisplay() {
        if (userPhoneValue.length != 11) {
            userPhone.text = "请输入电话"
            userPhone.setTextColor(ContextCompat.getColor(this, R.color.trip_placeholder_text))
            userPhone.textSize = 14f
        } else {
            userPhone.text = formatPhoneNumber(userPhoneValue)
            userPhone.setTextColor(ContextCompat.getColor(this, R.color.trip_title_text))
            userPhone.textSize = 16f
        }
    }

    private fun updateRemarkDisplay() {
        if (remarkValue.trim().isEmpty()) {
            tvRemark.text = "描述需求或用车问题"
            tvRemark.setTextColor(ContextCompat.getColor(this, R.color.trip_placeholder_text))
            tvRemark.textSize = 14f
        } else {
            // Line breaks become spaces so a multi-line remark shows on one row.
            tvRemark.text = remarkValue
                .trim()
                .replace("\r", " ")
                .replace("\n", " ")
            tvRemark.setTextColor(ContextCompat.getColor(this, R.color.trip_title_text))
            tvRemark.textSize = 16f
        }
    }

    private fun updateSubmitState() {
        submitButtonView.setDisable(!isFormReady())
    }

    private fun requestLatestDealerSelection() {
        if (!dealerCodeValue.isNullOrEmpty()) {
            return
        }
        val hash = DataManager.loginInfoBean?.data?.hash
        // The result arrives in the maintenanceHistoryListModel observer set up in dataObserver.
        maintenanceViewModel.getMaintenanceHistoryList(hash, null, true, 1, 1)
    }

    private fun isFormReady(): Boolean {
        return !dealerCodeValue.isNullOrEmpty()
                && !appointmentTimeValue.isNullOrEmpty()
                && userNameValue.trim().isNotEmpty()
                && userPhoneValue.length == 11
                && !selectedCar?.vin.isNullOrEmpty()
    }

    private fun updateSelectedVehicle(car: CarModelPageData) {
        // The old car is kept only to decide whether the name should follow the new owner.
        val previousCar = selectedCar
        selectedCar = car
        syncUserNameWithSelectedCar(previousCar, car)
        updateVehicleInfo()
        updateSubmitState()
    }

    private fun syncUserNameWithSelectedCar(previousCar: CarModelPageData?, currentCar: CarModelPageData?) {
        val currentUserName = userNameValue.trim()
        val previousOwnerName = previousCar?.ownerName?.trim().orEmpty()
        val currentOwnerName = currentCar?.ownerName?.trim().orEmpty()
        // The name follows the new owner if it is blank or still equals the previous owner's name.
        // Example: previous owner "Li", name "Li", new owner "Wang" gives "Wang". A hand-entered
        // "Zhang" is kept. A blank name takes the new owner's name even when that is empty.
        val shouldFollowCarOwner = currentUserName.isEmpty() || (previousOwnerName.isNotEmpty() && currentUserName == previousOwnerName)
        if (!shouldFollowCarOwner) {
            return
        }
        userNameValue = currentOwnerName
        updateNameDisplay()
    }

    private fun resolveInitialSelectedCar(): CarModelPageData? {
        // The default car is matched by trimmed VIN, ignoring case. Otherwise the first selectable
        // car is used, or null if there is none.
        val preferredVin = DataManager.defaultCarInfoBean?.vin?.trim().orEmpty()
        return selectableCars()
            .firstOrNull { car -> (car.vin?.trim().orEmpty()).equals(preferredVin, ignoreCase = true) }
            ?: selectableCars().firstOrNull()
    }

    private fun selectableCars(): List<CarModelPageData> {
        return DataManager.allCarsInfoBean?.data?.pageData?.filter { car ->
            isSelectableCar(car)
        } ?: emptyList()
    }

    private fun isSelectableCar(car: CarModelPageData?): Boolean {
        // A car needs a VIN and must be of type OWNER or AUTHORIZED, or APPEAL with status
        // SUCCEED.
        if (car?.vin.isNullOrEmpty()) {
            return false
        }
        return car?.type == "OWNER"
                || car?.type == "AUTHORIZED"
                || (car?.type == "APPEAL" && car.status == "SUCCEED")
    }

    private fun showAppointmentTimeDialog() {
        // Reopens at the previously picked date and time when one exists. The earliest choice is
        // the current moment and the latest comes from buildMaximumDateTime.
        CommonDateTimePickerDialog(
            this,
            "选择时间",
            appointmentTimeValue?.substringBefore(' '),
            appointmentTimeValue?.substringAfter(' ', ""),
            displayDateTimeFormat.format(Date()),
            buildMaximumDateTime(),
            5
        ) { displayAppointmentTime, interfaceValue ->
            appointmentTimeDisplayValue = displayAppointmentTime
            appointmentTimeValue = interfaceValue
            updateAppointmentTimeDisplay()
            updateSubmitState()
        }.show()
    }

    private fun buildMaximumDateTime(): String {
        // Starts from the current Calendar and overwrites every field from year down to
        // millisecond, so the result is a fixed moment whatever today is.
        return Calendar.getInstance().apply {
            set(Calendar.YEAR, 2030)
            set(Calendar.MONTH, Calendar.DECEMBER)
            set(Calendar.DAY_OF_MONTH, 31)
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 55)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.time.let(displayDateTimeFormat::format)
    }

    private fun buildAppointmentTimestamp(interfaceValue: String?): String? {
        if (interfaceValue == null) {
            return null
        }
        return try {
            // Returns epoch milliseconds as a decimal string. A parse failure or a null result
            // yields null, and submitAppointment reports that as a format error.
            appointmentDateTimeFormat.parse(interfaceValue)?.time?.toString()
        } catch (_: Exception) {
            null
        }
    }

    private fun normalizeGenderCode(source: String?): String {
        // Any value other than "F", including null, is sent as "M".
        return if (source == "F") "F" else "M"
    }

    private fun extractDigits(value: String?): String {
        // Keeps digits only and truncates to 11. Example: "(12) 345-678 9012 34" becomes
        // "12345678901".
        return value.orEmpty().filter { it.isDigit() }.take(11)
    }

    private fun formatPhoneNumber(value: String?): String {
        val digits = extractDigits(value)
        // Groups as 3-4-rest. Example: "12345678901" becomes "123 4567 8901", and "12345" becomes
        // "123 45".
        return when {
            digits.length <= 3 -> digits
            digits.length <= 7 -> "${digits.substring(0, 3)} ${digits.substring(3)}"
            else -> "${digits.substring(0, 3)} ${digits.substring(3, 7)} ${digits.substring(7)}"
        }
    }

    private fun applyLightStatusBar() {
        // Also run on every onResume, so the status bar is white with dark icons whenever the
        // screen returns to the foreground.
        window.statusBarColor = ContextCompat.getColor(this, R.color.white)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }
}
