/*
 * Shows a vehicle health screen with four tire-pressure corners and a card of status rows for door
 * lock, windows, hand brake and urea level. initData first draws the cached
 * DataManager.carRealTimeBean, then getNetData or a swipe gesture asks carsManageViewModel for
 * fresh data. The observer stores that data back into DataManager and redraws. Tire values come
 * from ISuZuUtils.getValue("2004012"), not from the data passed in, which only supplies the update
 * time. The inspection entry stays hidden until the mall config reports remoteHealth as true, and
 * refreshFallback holds the one pending spinner timeout shared by start and stop.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.ISuZuUtils
import com.nx.isuzu.viewModel.ThirdFragmentViewModel
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.commonextensions.click
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.show
import com.nx.kv.muserinfo.model.CarRealTimeData
import com.nx.kv.muserinfo.model.CarRealTimeItem
import com.nx.kv.muserinfo.viewModel.CarsManageViewModel
import kotlinx.android.synthetic.main.activity_vehicle_health.*
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ControlTabListActivity : BaseActivity() {

    /**
     * Describes one row of the info card. It is built by parseStatusRows and turned into a view by
     * createStatusRow.
     */
    private data class StatusRowSpec(
        val iconRes: Int,
        val title: String,
        val display: StatusDisplay
    )

    private data class StatusDisplay(
        val text: String,
        val color: Int
    )

    /**
     * Created on first use, and setView hands it this activity. NONE skips locking, so the
     * property should only be read from the main thread, as the lifecycle callbacks here do.
     */
    private val carsManageViewModel: CarsManageViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(CarsManageViewModel::class.java).apply { setView(this@ControlTabListActivity) }
    }
    private val mallConfigViewModel: ThirdFragmentViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(ThirdFragmentViewModel::class.java).apply { setView(this@ControlTabListActivity) }
    }

    /**
     * The spinner timeout posted by startRefreshing. It is kept so that a later start or stop can
     * cancel it, and it is null when none is pending.
     */
    private var refreshFallback: Runnable? = null
    private val updateTimeFormat = SimpleDateFormat("MM.dd HH:mm:ss", Locale.getDefault())
    /**
     * Keeps at most one decimal and drops a trailing zero, so 2.46 becomes "2.5" and 2.0 becomes
     * "2".
     */
    private val tireValueFormat = DecimalFormat("0.#")

    override fun initData(savedInstanceState: Bundle?) {
        setStatisticsId("0303P")
        applyVehicleHealthStatusBar()
        setupHeader()
        setupActions()
        // Draws cached data at once so the screen is filled before any network reply. A null bean
        // shows "--" everywhere and hides the card.
        bindVehicleHealthData(DataManager.carRealTimeBean)
        // Hidden first so the entry only appears after a config reply with remoteHealth true.
        vehicle_inspection_entry.gone()
        refreshVehicleInspectionConfig()
    }

    override fun dataObserver() {
        // The spinner stops on every emission, even a null model. A null result also overwrites
        // the cached bean and clears the panel.
        carsManageViewModel.carRealTimeModel.observe(this, Observer { model ->
            stopRefreshing()
            DataManager.carRealTimeBean = model?.data
            bindVehicleHealthData(model?.data)
        })

        mallConfigViewModel.mallConfigModel.observe(this, Observer { model ->
            if (model?.data?.remoteHealth == true) {
                vehicle_inspection_entry.show()
            } else {
                vehicle_inspection_entry.gone()
            }
        })
    }

    override fun getNetData() {
        refreshVehicleHealthData()
    }

    override fun onResume() {
        super.onResume()
        applyVehicleHealthStatusBar()
    }

    override fun onDestroy() {
        // Runs before super so the pending timeout is removed and cannot touch the view after
        // destroy.
        stopRefreshing()
        super.onDestroy()
    }

    private fun setupHeader() {
        vehicle_health_header.setOnBackActionClickListener { finish() }
        vehicle_health_header.setOnRightTextActionClickListener {
            startActivity<AppointMaintenanceActivity>()
        }
    }

    private fun setupActions() {
        vehicle_health_swipe.setColorSchemeColors(ContextCompat.getColor(this, R.color.trip_blue))
        vehicle_health_swipe.setOnRefreshListener {
            refreshVehicleHealthData()
        }
        vehicle_inspection_entry.click {
            startActivity<VehicleCheckActivity>()
        }
    }

    private fun refreshVehicleInspectionConfig() {
        val modelCode = DataManager.defaultCarInfoBean?.modelCode
        // With no model code no request is made, so the entry stays hidden.
        if (modelCode.isNullOrEmpty()) {
            vehicle_inspection_entry.gone()
            return
        }
        mallConfigViewModel.getMallConfig(modelCode)
    }

    private fun refreshVehicleHealthData() {
        val vin = DataManager.defaultCarInfoBean?.vin
        // A swipe may already have turned the spinner on, so it is turned off here when there is
        // no VIN to query.
        if (vin.isNullOrEmpty()) {
            stopRefreshing()
            return
        }
        startRefreshing()
        carsManageViewModel.getCarRealTimeData(vin)
    }

    private fun startRefreshing() {
        vehicle_health_swipe.isRefreshing = true
        // Any earlier timeout is cancelled first, so only one is pending and each refresh restarts
        // the 4000 ms window.
        refreshFallback?.let { vehicle_health_swipe.removeCallbacks(it) }
        // Hide the spinner if no response arrives in time
        val fallback = Runnable {
            vehicle_health_swipe.isRefreshing = false
        }
        refreshFallback = fallback
        vehicle_health_swipe.postDelayed(fallback, 4000L)
    }

    private fun stopRefreshing() {
        refreshFallback?.let { vehicle_health_swipe.removeCallbacks(it) }
        refreshFallback = null
        vehicle_health_swipe.isRefreshing = false
    }

    private fun bindVehicleHealthData(data: CarRealTimeData?) {
        bindTirePanel(data)
        val rows = parseStatusRows(data)
        // The card is hidden when none of the four status codes is present.
        vehicle_health_info_card.visibility = if (rows.isEmpty()) View.GONE else View.VISIBLE
        renderRows(vehicle_health_info_rows, rows)
    }

    private fun bindTirePanel(data: CarRealTimeData?) {
        // Parsed once and shared by all four corners. If it is missing or malformed it is null,
        // and every corner shows "--" with no warning icon.
        val tireVoltageJson = parseJsonObject(ISuZuUtils.getValue("2004012"))
        bindTireCorner(
            valueView = tire_front_left_value,
            abnormalView = tire_abnormal_front_left,
            voltageKey = "左前胎胎压",
            statusKey = "左前胎胎压状态",
            abnormalIcon = R.mipmap.abnormal_tire_left,
            json = tireVoltageJson
        )
        bindTireCorner(
            valueView = tire_front_right_value,
            abnormalView = tire_abnormal_front_right,
            voltageKey = "右前胎胎压",
            statusKey = "右前胎胎压状态",
            abnormalIcon = R.mipmap.abnormal_tire_right,
            json = tireVoltageJson
        )
        bindTireCorner(
            valueView = tire_rear_left_value,
            abnormalView = tire_abnormal_rear_left,
            voltageKey = "左后胎胎压",
            statusKey = "左后胎胎压状态",
            abnormalIcon = R.mipmap.abnormal_tire_left,
            json = tireVoltageJson
        )
        bindTireCorner(
            valueView = tire_rear_right_value,
            abnormalView = tire_abnormal_rear_right,
            voltageKey = "右后胎胎压",
            statusKey = "右后胎胎压状态",
            abnormalIcon = R.mipmap.abnormal_tire_right,
            json = tireVoltageJson
        )
        tire_update_time.text = buildUpdateTimeText(data?.acquisitionTime)
    }

    private fun bindTireCorner(
        valueView: TextView,
        abnormalView: ImageView,
        voltageKey: String,
        statusKey: String,
        abnormalIcon: Int,
        json: JSONObject?
    ) {
        // The has check makes a missing key give null, which formatTirePressure turns into "--"
        // and isTireAbnormal treats as normal.
        val voltageRaw = json?.takeIf { it.has(voltageKey) }?.optString(voltageKey)
        val statusRaw = json?.takeIf { it.has(statusKey) }?.optString(statusKey)
        val abnormal = isTireAbnormal(statusRaw)
        valueView.text = formatTirePressure(voltageRaw)
        valueView.setTextColor(getColorCompat(R.color.vehicle_health_primary_text))
        abnormalView.setImageResource(abnormalIcon)
        abnormalView.visibility = if (abnormal) View.VISIBLE else View.GONE
    }

    private fun renderRows(container: LinearLayout, rows: List<StatusRowSpec>) {
        // Old rows are cleared so each rebind replaces the card instead of appending. The divider
        // shows on every row but the last: with 3 rows, indexes 0 and 1 show it and index 2 hides
        // it.
        container.removeAllViews()
        rows.forEachIndexed { index, row ->
            container.addView(createStatusRow(row, index != rows.lastIndex))
        }
    }

    private fun createStatusRow(row: StatusRowSpec, showDivider: Boolean): View {
        // Inflated against the card only for its layout params and not attached. renderRows adds
        // the view to the rows container itself.
        val view = LayoutInflater.from(this).inflate(
            R.layout.view_vehicle_health_row,
            vehicle_health_info_card,
            false
        )
        view.findViewById<ImageView>(R.id.status_row_icon).setImageResource(row.iconRes)
        view.findViewById<TextView>(R.id.status_row_title).text = row.title
        view.findViewById<TextView>(R.id.status_row_value).apply {
            text = row.display.text
            setTextColor(row.display.color)
        }
        view.findViewById<View>(R.id.status_row_divider).visibility = if (showDivider) View.VISIBLE else View.GONE
        return view
    }

    /**
     * Rows keep a fixed order: lock, window, brake, urea. A code with no matching item adds no
     * row.
     */
    private fun parseStatusRows(data: CarRealTimeData?): List<StatusRowSpec> {
        val rows = mutableListOf<StatusRowSpec>()

        findStatusItem(data, "2004010")?.let { item ->
            rows += StatusRowSpec(
                iconRes = R.drawable.info_door_lock,
                title = "门锁",
                display = parseLockStatus(item.value)
            )
        }

        findStatusItem(data, "2004011")?.let { item ->
            rows += StatusRowSpec(
                iconRes = R.drawable.info_window,
                title = "车窗",
                display = parseWindowStatus(item.value)
            )
        }

        findStatusItem(data, "2004008")?.let { item ->
            rows += StatusRowSpec(
                iconRes = R.drawable.info_parking_brake,
                title = "手刹",
                display = parseHandBrakeStatus(item.value)
            )
        }

        findStatusItem(data, "2004014")?.let { item ->
            val value = normalizeStateValue(item.value)
            rows += StatusRowSpec(
                iconRes = R.drawable.info_urea_level,
                title = "尿素液位",
                display = StatusDisplay(
                    text = if (value == "--") "--" else ISuZuUtils.round(value) + (item.unit ?: ""),
                    color = getColorCompat(R.color.vehicle_health_secondary_text)
                )
            )
        }

        return rows
    }

    /**
     * Searches groups in order and returns the first item whose code matches. The return inside
     * the lambda exits the whole function.
     */
    private fun findStatusItem(data: CarRealTimeData?, code: String): CarRealTimeItem? {
        data?.groupItems?.forEach { group ->
            group.items?.firstOrNull { it.code == code }?.let { return it }
        }
        return null
    }

    private fun parseLockStatus(raw: String?): StatusDisplay {
        // A null, blank or malformed value shows "--". Only the front-left lock key is read, and a
        // JSON null there also gives "--".
        val json = parseJsonObject(raw) ?: return secondaryStatus("--")
        val value = if (json.isNull("左前门锁状态")) {
            "--"
        } else {
            normalizeStateValue(json.optString("左前门锁状态"))
        }
        return when {
            value == "--" -> secondaryStatus("--")
            // Any text containing one of these three substrings shows the alert. Every other
            // non-placeholder text, including unrecognized text, shows "已锁".
            value.contains("未锁") || value.contains("解锁") || value.contains("开") -> alertStatus("未锁")
            else -> secondaryStatus("已锁")
        }
    }

    private fun parseWindowStatus(raw: String?): StatusDisplay {
        val json = parseJsonObject(raw) ?: return secondaryStatus("--")
        val values = jsonValues(json)
        // Placeholder values are dropped first, so an object holding only placeholders shows "--"
        // rather than "已关".
        if (values.isEmpty()) return secondaryStatus("--")
        val openKeywords = listOf("开启", "打开", "打开中", "下降中", "正在下降", "降窗", "通风")
        // A single window whose value contains any keyword is enough to mark the whole row as
        // open.
        return if (values.any { value -> openKeywords.any { value.contains(it) } }) {
            alertStatus("已开")
        } else {
            secondaryStatus("已关")
        }
    }

    private fun parseHandBrakeStatus(raw: String?): StatusDisplay {
        val status = ISuZuUtils.formatHandBrakeStatus(raw)
        // Only these two formatted statuses use the alert color. Every other result from
        // formatHandBrakeStatus keeps the secondary color.
        return if (status == "已释放" || status == "驻车异常") {
            alertStatus(status)
        } else {
            secondaryStatus(status)
        }
    }

    /**
     * Collects the trimmed value of every key, skipping empty text and the same three placeholders
     * that normalizeStateValue maps to "--".
     */
    private fun jsonValues(json: JSONObject): List<String> {
        val values = mutableListOf<String>()
        val keys = json.keys()
        while (keys.hasNext()) {
            val value = json.optString(keys.next()).trim()
            if (value.isNotEmpty() && value != "无数据" && value != "无效" && value != "无效值") {
                values += value
            }
        }
        return values
    }

    private fun alertStatus(text: String): StatusDisplay {
        return StatusDisplay(text, getColorCompat(R.color.vehicle_health_alert))
    }

    private fun secondaryStatus(text: String): StatusDisplay {
        return StatusDisplay(text, getColorCompat(R.color.vehicle_health_secondary_text))
    }

    private fun normalizeStateValue(raw: String?): String {
        // Null, blank and the three placeholder strings all become "--", which callers check as
        // the "no data" marker.
        val value = raw?.trim().orEmpty()
        return if (
            TextUtils.isEmpty(value) ||
            value == "无数据" ||
            value == "无效" ||
            value == "无效值"
        ) "--" else value
    }

    private fun parseJsonObject(raw: String?): JSONObject? {
        val value = raw?.trim().orEmpty()
        if (value.isEmpty()) return null
        // Any parse exception gives null, so callers only need a null check.
        return try {
            JSONObject(value)
        } catch (e: Exception) {
            null
        }
    }

    private fun isTireAbnormal(status: String?): Boolean {
        val value = normalizeStateValue(status)
        // A missing or placeholder status is not a warning. Any text other than these three values
        // shows the abnormal icon.
        return value != "--" && value != "没有警告" && value != "正常" && value != "关闭"
    }

    private fun formatTirePressure(raw: String?): String {
        // Non-numeric text, zero and negative values all show "--". Otherwise the value is divided
        // by 100: "250" becomes 2.5, shown as "2.5bar".
        val number = raw?.trim()?.toDoubleOrNull() ?: return "--"
        if (number <= 0) return "--"
        return tireValueFormat.format(number / 100.0) + "bar"
    }

    private fun buildUpdateTimeText(acquisitionTime: String?): String {
        val formattedTime = acquisitionTime
            ?.toLongOrNull()
            ?.let { updateTimeFormat.format(Date(it)) }
            ?: "--"
        return "数据更新于  $formattedTime"
    }

    override fun getLayoutId(): Int = R.layout.activity_vehicle_health

    override fun bindEvent() {
    }

    private fun applyVehicleHealthStatusBar() {
        // Also called from onResume so the color and light mode are restored when returning to
        // this screen.
        window.statusBarColor = getColorCompat(R.color.trip_page_bg)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    private fun getColorCompat(colorRes: Int): Int {
        return ContextCompat.getColor(this, colorRes)
    }
}
