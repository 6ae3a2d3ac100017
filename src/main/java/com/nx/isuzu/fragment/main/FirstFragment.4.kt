package com.nx.isuzu.fragment.main

import android.Manifest
import android.arch.lifecycle.Observer
import android.content.Intent
import android.support.v7.widget.SwitchCompat
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.com.welsavo.aifengxing.extensions.textOrDefault

import com.blankj.rxbus.RxBus
import com.quariria.key.QuaririaSecureKeyManager
import com.quariria.key.config.QuaririaSdkConfig
import com.quariria.key.listener.VehicleCommandListener
import com.quariria.key.listener.VehicleConnectListener
import com.nx.isuzu.R
import com.nx.isuzu.activity.BAgreeWebActivity
import com.nx.isuzu.activity.BluetoothActiveActivity
import com.nx.isuzu.base.BaseLazyFragment
import com.nx.isuzu.model.InfoReadCountModel
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.ISuZuDateUtils
import com.nx.isuzu.utils.ISuZuUtils
import com.nx.isuzu.utils.PermissionHelper
import com.nx.isuzu.utils.isNullOrEmpty
import com.nx.isuzu.widget.DialProgress
import com.nx.isuzu.widget.DialProgressNew
import com.nx.isuzu.widget.SportProgressView
import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.baselibrary.log.L
import com.nx.kv.baselibrary.widget.CommonToast
import com.nx.kv.cc.qmui.widget.dialog.QMUITipDialog
import com.nx.kv.cc.qmui.widget.roundwidget.QMUIRoundButton
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.hide
import com.nx.kv.commonextensions.setEText
import com.nx.kv.commonextensions.show
import com.nx.kv.commonutils.DateUtil
import com.nx.kv.commonutils.NetWorkUtils
import com.nx.kv.muserinfo.model.BleBeanModel
import com.nx.kv.muserinfo.model.BlueAgreementModel
import com.nx.kv.muserinfo.model.CarJoneralList
import com.nx.kv.muserinfo.model.CarJourneySwitch
import com.nx.kv.muserinfo.model.CarRealTimeModel
import com.nx.kv.projectstructureutils.base.model.BaseModel
import com.nx.kv.remote.model.RemoteControlEvent
import com.nx.kv.remote.model.RemoteStatusModel
import org.json.JSONObject

/**
 * Home-screen fragment. It renders the latest vehicle snapshot: warnings, tyre pressures, energy
 * gauge and status rows. It also reports remote-command results and drives the Bluetooth key and
 * journey sections. Every observer is registered in dataObserver with the fragment as lifecycle
 * owner.
 */
class FirstFragment : BaseLazyFragment() {

    /**
     * Count at index 0 of the read-count data; the unread badge shows when this or satisfactionNum
     * is above zero.
     */
    private var infoNum = 0
    private var satisfactionNum = 0

    var tempDialog: QMUITipDialog? = null
    /**
     * While true, a real-time update does not re-post seat and steering-wheel states from the
     * vehicle report. It also does not start the chain of follow-up requests; it only closes the
     * loading UI.
     */
    private var flagCommandRefresh = false

    /**
     * Set to true on every terminal command status: succeeded, timed out, failed or unknown.
     */
    private var mStop = false

    /**
     * lateinit: it must be assigned before the first tyre-pressure update reaches the NO_DATA
     * branches, or Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var NO_DATA: String

    /**
     * All three listeners are lateinit and are read in dataObserver, so they must be assigned
     * before it runs.
     */
    private lateinit var journeyCheckedListener: CompoundButton.OnCheckedChangeListener
    private lateinit var vehicleConnectListener: VehicleConnectListener
    private lateinit var vehicleCommandListener: VehicleCommandListener

    override fun dataObserver() {
        // SDK flags and listeners are set before any observer is attached, so callbacks triggered
        // by the first LiveData emission already reach the listeners.
        QuaririaSdkConfig.setSupportAutoPair(true)
        QuaririaSdkConfig.setSupportDebug(false)
        QuaririaSecureKeyManager.setVehicleConnectListener(vehicleConnectListener)
        QuaririaSecureKeyManager.setVehicleCommandListener(vehicleCommandListener)
        // Runs on every real-time snapshot. It caches the bean in DataManager, then rebuilds the
        // warning line, tyre views, gauge and status rows from scratch.
        carsManageViewModel.carRealTimeModel.observe(this, object : Observer<CarRealTimeModel> {
            override fun onChanged(carRealTimeModel: CarRealTimeModel?) {
                DataManager.carRealTimeBean = carRealTimeModel?.data
                val carRealTimeBean = DataManager.carRealTimeBean
                // Warnings are joined with a full-width "；" in a fixed order: brake, door open,
                // door unlocked, lights, tyre pressure, long idle. For example, brake plus
                // unlocked doors gives "手刹未拉紧；车门未锁".
                val carWarmingStringBuffer = StringBuffer("")
                //手刹未拉紧
                var brakeWarningMsg: String = ""
                //车门未关
                var doorUnclosedMsg: String = ""
                //车门未锁
                var doorLockedMsg: String = ""
                //轮胎异常
                var tyrePressureAbNormalMsg: String = ""
                //车灯开启
                var lightOnStatusMsg: String = ""
                //车辆状态（1001001）
                var elecVehicleStatus: String? = ""
                //发动机状态（2004001）
                var engineStatus: String? = ""

                // A null or empty group list only shows a toast. Processing goes on, so the
                // warning banner ends up hidden and the rows fall back to "- -".
                if (isNullOrEmpty(carRealTimeBean?.groupItems)) {
                    context?.let { CommonToast.show(it, "车辆长期无数据，请启动车辆后再试") }
                }
                if (carRealTimeBean != null) {
                    carRealTimeBean.groupItems?.let {
                        for (item in it) {
                            // Each code below parses its detail JSON from
                            // ISuZuUtils.getValue(code). org.json's JSONObject constructor throws
                            // JSONException when the text is not a JSON object, and nothing here
                            // catches it.
                            if (item.groupCode == "2004") {
                                item.items?.let {
                                    for (childItem in it) {
                                        childItem.code?.let {
                                            when (it) {
                                                "2004010" ->{
                                        val tempObject = JSONObject(ISuZuUtils.getValue("2004010"))
                                        var isLockSts = false
                                        // Any one of the four doors reporting "未锁" raises the
                                        // warning. optString returns "" for a missing key, so an
                                        // absent door never counts as unlocked.
                                        if (tempObject.optString("右前门锁状态") == "未锁") {
                                            isLockSts = true
                                        }
                                        if (tempObject.optString("左后门锁状态") == "未锁") {
                                            isLockSts = true
                                        }
                                        if (tempObject.optString("左前门锁状态") == "未锁") {
                                            isLockSts = true
                                        }
                                        if (tempObject.optString("右后门锁状态") == "未锁") {
                                            isLockSts = true
                                        }
                                        //车门未锁
                                        if (isLockSts) doorLockedMsg = "车门未锁"
                                        }
                                                "2004009" -> {
                                        // Reset before the four checks so that a true left from an
                                        // earlier snapshot does not keep the warning alive.
                                        doorOpen = false
                                        val tempObject = JSONObject(ISuZuUtils.getValue("2004009"))
                                        if (tempObject.optString("左前门状态") == "开启") {
                                            doorOpen = true
                                        }
                                        if (tempObject.optString("右前门状态") == "开启") {
                                            doorOpen = true
                                        }
                                        if (tempObject.optString("左后门状态") == "开启") {
                                            doorOpen = true
                                        }
                                        if (tempObject.optString("右后门状态") == "开启") {
                                            doorOpen = true
                                        }
                                        //车门未关
                                        if (doorOpen) doorUnclosedMsg = "车门未关"
                                                }
                                                "2004012" -> {
                                        // Reset for the same reason as doorOpen: the flag lives
                                        // outside this callback.
                                        tireWarn = false
                                        val tempObject = JSONObject(ISuZuUtils.getValue("2004012"))
                                        // "没有警告", "无数据" and "无效" all hide the icon. Any other
                                        // value, including "" from a missing key, shows it and
                                        // counts as a tyre warning.
                                        if ((tempObject.optString("右前胎胎压状态") == "没有警告") || (tempObject.optString("右前胎胎压状态") == "无数据") || (tempObject.optString("右前胎胎压状态") == "无效")) {
                                            // Each wheel drives one fixed corner view. Front-right
                                            // uses left_top, front-left uses left_bottom,
                                            // rear-left uses right_bottom and rear-right uses
                                            // right_top.
                                            requireView().findViewById<ImageView>(R.id.left_top_tire_warn)
                                                .hide()
                                        } else {
                                            requireView().findViewById<ImageView>(R.id.left_top_tire_warn)
                                                .show()
                                            tireWarn = true
                                        }
                                        if ((tempObject.optString("左前胎胎压状态") == "没有警告") || (tempObject.optString("左前胎胎压状态") == "无数据") || (tempObject.optString("左前胎胎压状态") == "无效")) {
                                            requireView().findViewById<ImageView>(R.id.left_bottom_tire_warn)
                                                .hide()
                                        } else {
                                            requireView().findViewById<ImageView>(R.id.left_bottom_tire_warn)
                                                .show()
                                            tireWarn = true
                                        }
                                        if ((tempObject.optString("左后胎胎压状态") == "没有警告") || (tempObject.optString("左后胎胎压状态") == "无数据") || (tempObject.optString("左后胎胎压状态") == "无效")) {
                                            requireView().findViewById<ImageView>(R.id.right_bottom_tire_warn)
                                                .hide()
                                        } else {
                                            requireView().findViewById<ImageView>(R.id.right_bottom_tire_warn)
                                                .show()
                                            tireWarn = true
                                        }
                                        if ((tempObject.optString("右后胎胎压状态") == "没有警告") || (tempObject.optString("右后胎胎压状态") == "无数据") || (tempObject.optString("右后胎胎压状态") == "无效")) {
                                            requireView().findViewById<ImageView>(R.id.right_top_tire_warn)
                                                .hide()
                                        } else {
                                            requireView().findViewById<ImageView>(R.id.right_top_tire_warn)
                                                .show()
                                            tireWarn = true
                                        }
                                        if (tireWarn) tyrePressureAbNormalMsg = "胎压异常"
                                        // isNull is true for a missing key and for JSON null, and
                                        // either hides all four views of that corner. A present
                                        // but unusable value keeps the views and shows NO_DATA.
                                        if (tempObject.isNull("右前胎胎压")) {
                                            requireView().findViewById<TextView>(R.id.press_top_left).hide()
                                            requireView().findViewById<ImageView>(R.id.line_top_left).hide()
                                            requireView().findViewById<TextView>(R.id.p_top_left).hide()
                                            requireView().findViewById<TextView>(R.id.hint_top_left).hide()
                                        } else {
                                            requireView().findViewById<TextView>(R.id.press_top_left).show()
                                            requireView().findViewById<ImageView>(R.id.line_top_left).show()
                                            requireView().findViewById<TextView>(R.id.p_top_left).show()
                                            requireView().findViewById<TextView>(R.id.hint_top_left).show()
                                            // The pressure check rejects "", "无数据" and "无效值". This
                                            // differs from the status check above, which uses
                                            // "无效".
                                            if ((tempObject.optString("右前胎胎压") != "") && (tempObject.optString(
                                                    "右前胎胎压"
                                                ) != "无数据") && (tempObject.optString("右前胎胎压") != "无效值")
                                            ) {
                                                // Rounded to the nearest whole number: "235.6"
                                                // becomes "236" and "235.4" becomes "235".
                                                // Math.round on a Double returns a Long.
                                                requireView().findViewById<TextView>(R.id.press_top_left).text =
                                                    Math.round(tempObject.optString("右前胎胎压").toDouble()).toString()
                                            } else {
                                                requireView().findViewById<TextView>(R.id.press_top_left).text =
                                                    NO_DATA
                                            }
                                        }
                                        // The front-left pressure feeds the *_bottom_left views.
                                        if (tempObject.isNull("左前胎胎压")) {
                                            requireView().findViewById<TextView>(R.id.press_bottom_left).hide()
                                            requireView().findViewById<ImageView>(R.id.line_bottom_left).hide()
                                            requireView().findViewById<TextView>(R.id.p_bottom_left).hide()
                                            requireView().findViewById<TextView>(R.id.hint_bottom_left).hide()
                                        } else {
                                            requireView().findViewById<TextView>(R.id.press_bottom_left).show()
                                            requireView().findViewById<ImageView>(R.id.line_bottom_left).show()
                                            requireView().findViewById<TextView>(R.id.p_bottom_left).show()
                                            requireView().findViewById<TextView>(R.id.hint_bottom_left).show()
                                            if ((tempObject.optString("左前胎胎压") != "") && (tempObject.optString(
                                                    "左前胎胎压"
                                                ) != "无数据") && (tempObject.optString("左前胎胎压") != "无效值")
                                            ) {
                                                requireView().findViewById<TextView>(R.id.press_bottom_left).text =
                                                    Math.round(tempObject.optString("左前胎胎压").toDouble()).toString()
                                            } else {
                                                requireView().findViewById<TextView>(R.id.press_bottom_left).text =
                                                    NO_DATA
                                            }
                                        }
                                        // The rear-right pressure feeds the *_top_right views.
                                        if (tempObject.isNull("右后胎胎压")) {
                                            requireView().findViewById<TextView>(R.id.press_top_right).hide()
                                            requireView().findViewById<ImageView>(R.id.line_top_right).hide()
                                            requireView().findViewById<TextView>(R.id.p_top_right).hide()
                                            requireView().findViewById<TextView>(R.id.hint_top_right).hide()
                                        } else {
                                            requireView().findViewById<TextView>(R.id.press_top_right).show()
                                            requireView().findViewById<ImageView>(R.id.line_top_right).show()
                                            requireView().findViewById<TextView>(R.id.p_top_right).show()
                                            requireView().findViewById<TextView>(R.id.hint_top_right).show()
                                            if ((tempObject.optString("右后胎胎压") != "") && (tempObject.optString(
                                                    "右后胎胎压"
                                                ) != "无数据") && (tempObject.optString("右后胎胎压") != "无效值")
                                            ) {
                                                requireView().findViewById<TextView>(R.id.press_top_right).text =
                                                    Math.round(tempObject.optString("右后胎胎压").toDouble()).toString()
                                            } else {
                                                requireView().findViewById<TextView>(R.id.press_top_right).text =
                                                    NO_DATA
                                            }
                                        }
                                        // The rear-left pressure feeds the *_bottom_right views.
                                        if (tempObject.isNull("左后胎胎压")) {
                                            requireView().findViewById<TextView>(R.id.press_bottom_right)
                                                .hide()
                                            requireView().findViewById<ImageView>(R.id.line_bottom_right)
                                                .hide()
                                            requireView().findViewById<TextView>(R.id.p_bottom_right)
                                                .hide()
                                            requireView().findViewById<TextView>(R.id.hint_bottom_right)
                                                .hide()
                                        } else {
                                            requireView().findViewById<TextView>(R.id.press_bottom_right)
                                                .show()
                                            requireView().findViewById<ImageView>(R.id.line_bottom_right)
                                                .show()
                                            requireView().findViewById<TextView>(R.id.p_bottom_right)
                                                .show()
                                            requireView().findViewById<TextView>(R.id.hint_bottom_right)
                                                .show()
                                            if ((tempObject.optString("左后胎胎压") != "") && (tempObject.optString(
                                                    "左后胎胎压"
                                                ) != "无数据") && (tempObject.optString("左后胎胎压") != "无效值")
                                            ) {
                                                requireView().findViewById<TextView>(R.id.press_bottom_right).text =
                                                    Math.round(tempObject.optString("左后胎胎压").toDouble()).toString()
                                            } else {
                                                requireView().findViewById<TextView>(R.id.press_bottom_right).text =
                                                    NO_DATA
                                            }
                                        }
                                                }
                                                "2004016" -> {
                                        //车灯开启
                                        val tempObject = JSONObject(ISuZuUtils.getValue("2004016"))
                                        // Any one of the five lamps reporting "开启" raises the
                                        // single "车灯开启" warning.
                                        var isLightOn = false
                                        if (tempObject.optString("远光灯状态") == "开启") {
                                            isLightOn = true
                                        }
                                        if (tempObject.optString("后雾灯状态") == "开启") {
                                            isLightOn = true
                                        }
                                        if (tempObject.optString("前雾灯状态") == "开启") {
                                            isLightOn = true
                                        }
                                        if (tempObject.optString("近光灯状态") == "开启") {
                                            isLightOn = true
                                        }
                                        if (tempObject.optString("位置灯状态") == "开启") {
                                            isLightOn = true
                                        }
                                        if (isLightOn) lightOnStatusMsg = "车灯开启"
                                                }
                                                "2004027" -> {
                                        // Re-syncs the remote-control toggles from the reported
                                        // vehicle state. It is skipped while flagCommandRefresh is
                                        // set, so the states posted by the command-success handler
                                        // are not overwritten.
                                        if (!flagCommandRefresh) {
                                            val control027 = JSONObject(ISuZuUtils.getValue("2004027"))
                                            val steeringWheelHeat = control027.optString("方向盘加热状态")
                                            val mainDriverBlow = control027.optString("主驾座椅通风档位")
                                            val secondDriverBlow = control027.optString("副驾座椅通风档位")
                                            val mainDriverHeat = control027.optString("主驾座椅加热档位")
                                            val secondDriverHeat = control027.optString("副驾座椅加热档位")
                                            // Steering-wheel heat counts as on only for LEVEL_1
                                            // and LEVEL_2. Any other value, including "" for a
                                            // missing key, posts off with the raw value attached.
                                            if ("LEVEL_1" == steeringWheelHeat || "LEVEL_2" == steeringWheelHeat) {
                                                // Every event goes out on the "REMOTE_CONTROL" tag.
                                                // The first argument is the control id, here paired
                                                // with steering-wheel heat.
                                                RxBus.getDefault().post(RemoteControlEvent("00044", true, steeringWheelHeat), "REMOTE_CONTROL")
                                            } else {
                                                RxBus.getDefault().post(RemoteControlEvent("00044", false, steeringWheelHeat), "REMOTE_CONTROL")
                                            }
                                            // Seat ventilation and heating count as on for LEVEL_1
                                            // to LEVEL_3. The ids pair as follows: 00034 main-seat
                                            // ventilation, 00039 passenger ventilation, 00024
                                            // main-seat heat, 00029 passenger heat.
                                            if ("LEVEL_1" == mainDriverBlow || "LEVEL_2" == mainDriverBlow || "LEVEL_3" == mainDriverBlow) {
                                                RxBus.getDefault().post(RemoteControlEvent("00034", true, mainDriverBlow), "REMOTE_CONTROL")
                                            } else {
                                                RxBus.getDefault().post(RemoteControlEvent("00034", false, mainDriverBlow), "REMOTE_CONTROL")
                                            }
                                            if ("LEVEL_1" == secondDriverBlow || "LEVEL_2" == secondDriverBlow || "LEVEL_3" == secondDriverBlow) {
                                                RxBus.getDefault().post(RemoteControlEvent("00039", true, secondDriverBlow), "REMOTE_CONTROL")
                                            } else {
                                                RxBus.getDefault().post(RemoteControlEvent("00039", false, secondDriverBlow), "REMOTE_CONTROL")
                                            }
                                            if ("LEVEL_1" == mainDriverHeat || "LEVEL_2" == mainDriverHeat || "LEVEL_3" == mainDriverHeat) {
                                                RxBus.getDefault().post(RemoteControlEvent("00024", true, mainDriverHeat), "REMOTE_CONTROL")
                                            } else {
                                                RxBus.getDefault().post(RemoteControlEvent("00024", false, mainDriverHeat), "REMOTE_CONTROL")
                                            }
                                            if ("LEVEL_1" == secondDriverHeat || "LEVEL_2" == secondDriverHeat || "LEVEL_3" == secondDriverHeat) {
                                                RxBus.getDefault().post(RemoteControlEvent("00029", true, secondDriverHeat), "REMOTE_CONTROL")
                                            } else {
                                                RxBus.getDefault().post(RemoteControlEvent("00029", false, secondDriverHeat), "REMOTE_CONTROL")
                                            }
                                        }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Vehicle run state for EVs. It gates which warnings are shown.
                            if (item.groupCode == "1001") {
                                item.items?.let {
                                    for (childItem in it) {
                                        when (childItem.code) {
                                            "1001001" -> {
                                                // A null value becomes "", which never equals "熄火",
                                                // so the gated warnings stay hidden.
                                                elecVehicleStatus = childItem.value ?: ""
                                            }
                                        }
                                    }
                                }
                            }
                            // Engine state and handbrake are read from childItem.value, not from
                            // ISuZuUtils.getValue.
                            if (item.groupCode == "2004") {
                                item.items?.let {
                                    for (childItem in it) {
                                        when (childItem.code) {
                                            "2004001" -> {
                                                engineStatus = childItem.value ?: ""
                                            }
                                            "2004008" -> {
                                                //手刹未拉紧
                                                if (childItem.value == "未拉紧") brakeWarningMsg = "手刹未拉紧"
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // 电动车在熄火时、油车在发动机关闭时才提示以下警告
                if (brakeWarningMsg.isNotEmpty()) {
                    // Any energyType other than "EV", including null, takes the engine-state gate.
                    if (carRealTimeBean?.energyType == "EV") {
                        if (elecVehicleStatus == "熄火") {
                            carWarmingStringBuffer.append(brakeWarningMsg)
                        }
                    } else {
                        if (engineStatus == "关闭") {
                            carWarmingStringBuffer.append(brakeWarningMsg)
                        }
                    }
                }
                if (doorUnclosedMsg.isNotEmpty()) {
                    if (carRealTimeBean?.energyType == "EV") {
                        if (elecVehicleStatus == "熄火") {
                            // A separator is only inserted when something is already in the
                            // buffer, so the text never starts with "；".
                            if (carWarmingStringBuffer.isNotEmpty()) carWarmingStringBuffer.append("；$doorUnclosedMsg")
                            else carWarmingStringBuffer.append(doorUnclosedMsg)
                        }
                    } else {
                        if (engineStatus == "关闭") {
                            if (carWarmingStringBuffer.isNotEmpty()) carWarmingStringBuffer.append("；$doorUnclosedMsg")
                            else carWarmingStringBuffer.append(doorUnclosedMsg)
                        }
                    }
                }
                if (doorLockedMsg.isNotEmpty()) {
                    if (carRealTimeBean?.energyType == "EV") {
                        if (elecVehicleStatus == "熄火") {
                            if (carWarmingStringBuffer.isNotEmpty()) carWarmingStringBuffer.append("；$doorLockedMsg")
                            else carWarmingStringBuffer.append(doorLockedMsg)
                        }
                    } else {
                        if (engineStatus == "关闭") {
                            if (carWarmingStringBuffer.isNotEmpty()) carWarmingStringBuffer.append("；$doorLockedMsg")
                            else carWarmingStringBuffer.append(doorLockedMsg)
                        }
                    }
                }
                if (lightOnStatusMsg.isNotEmpty()) {
                    if (carRealTimeBean?.energyType == "EV") {
                        if (elecVehicleStatus == "熄火") {
                            if (carWarmingStringBuffer.isNotEmpty()) carWarmingStringBuffer.append("；$lightOnStatusMsg")
                            else carWarmingStringBuffer.append(lightOnStatusMsg)
                        }
                    } else {
                        if (engineStatus == "关闭") {
                            if (carWarmingStringBuffer.isNotEmpty()) carWarmingStringBuffer.append("；$lightOnStatusMsg")
                            else carWarmingStringBuffer.append(lightOnStatusMsg)
                        }
                    }
                }
                // Tyre pressure and long idle are shown whatever the vehicle or engine state.
                if (tyrePressureAbNormalMsg.isNotEmpty()) {
                    if (carWarmingStringBuffer.isNotEmpty()) carWarmingStringBuffer.append("；$tyrePressureAbNormalMsg")
                    else carWarmingStringBuffer.append(tyrePressureAbNormalMsg)
                }
                // Compared with == true, so a null flag counts as no long idle.
                if (carRealTimeModel?.data?.idleToLong == true) {
                    if (carWarmingStringBuffer.isNotEmpty()) carWarmingStringBuffer.append("；怠速过长")
                    else carWarmingStringBuffer.append("怠速过长")
                }
                // An empty buffer removes the banner with gone() rather than hide().
                if (carWarmingStringBuffer.isNotEmpty()) {
                    requireView().findViewById<RelativeLayout>(R.id.warn_r).show()
                    requireView().findViewById<TextView>(R.id.warn_info).text = carWarmingStringBuffer.toString()
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.warn_r).gone()
                }

                // Outside experience mode the time comes from acquisitionTime, and " --" is shown
                // when getSDate returns an empty string. In experience mode the current time is
                // shown instead.
                if (!BaseApplication.experienceMode) {
                    requireView().findViewById<TextView>(R.id.refresh_time).setEText(
                        "最近刷新:",
                        if (ISuZuDateUtils.getSDate(carRealTimeModel?.data?.acquisitionTime)
                                .isEmpty()
                        ) " --" else ISuZuDateUtils.getSDate(carRealTimeModel?.data?.acquisitionTime)
                    )
                    requireView().findViewById<TextView>(R.id.refresh_time_new).setEText(
                        "最近刷新:",
                        if (ISuZuDateUtils.getSDate(carRealTimeModel?.data?.acquisitionTime)
                                .isEmpty()
                        ) " --" else ISuZuDateUtils.getSDate(carRealTimeModel?.data?.acquisitionTime)
                    )
                } else {
                    requireView().findViewById<TextView>(R.id.refresh_time).setEText(
                        "最近刷新:",
                        ISuZuDateUtils.getSDate(System.currentTimeMillis().toString())
                    )
                    requireView().findViewById<TextView>(R.id.refresh_time_new).setEText(
                        "最近刷新:",
                        ISuZuDateUtils.getSDate(System.currentTimeMillis().toString())
                    )
                }

                // Energy type "EV" switches to the battery gauge. Every other value, null
                // included, uses the fuel dial branch.
                if (carRealTimeModel?.data?.energyType == "EV") {
                    requireView().findViewById<ImageView>(R.id.battery).gone()
                    requireView().findViewById<SportProgressView>(R.id.ev_progress).show()
                    requireView().findViewById<DialProgress>(R.id.fv_progress).gone()
                    requireView().findViewById<TextView>(R.id.progress_name)
                        .setEText("剩余电量")
                    requireView().findViewById<TextView>(R.id.power_type).setEText("剩余电量")

                    // "无数据", "无效" and "" go to the placeholder branch. A null soc passes this
                    // check, because `null != false` is true.
                    if (carRealTimeModel?.data?.soc != "无数据" && (carRealTimeModel?.data?.soc != "无效" && (carRealTimeModel?.data?.soc?.isNotEmpty() != false))) {
                        requireView().findViewById<SportProgressView>(R.id.ev_progress)
                            .setProgress(
                                carRealTimeModel?.data?.soc,
                                "100"
                            )
                        requireView().findViewById<TextView>(R.id.progress_value).textOrDefault(
                            carRealTimeModel?.data?.soc,
                            "- -"
                        )
                        // 0xff00baff does not fit in Int, so Kotlin types the literal as Long;
                        // toInt() turns it into the signed ARGB colour int the view expects.
                        requireView().findViewById<TextView>(R.id.progress_value)
                            .setTextColor(0xff00baff.toInt())
                        requireView().findViewById<TextView>(R.id.progress_unit).setTextColor(
                            0xff00baff.toInt()
                        )
                        requireView().findViewById<TextView>(R.id.progress_unit).show()

                        // A null soc falls back to 0f on the dial.
                        requireView().findViewById<DialProgressNew>(R.id.new_progress).setValue(
                            carRealTimeModel?.data?.soc?.toFloat() ?: 0f
                        )
                        // Truncated, not rounded: soc "87.6" shows as "87".
                        requireView().findViewById<TextView>(R.id.power_value).textOrDefault(
                            carRealTimeModel?.data?.soc?.toDouble()?.toInt().toString(),
                            "- -"
                        )
                        requireView().findViewById<TextView>(R.id.power_unit).show()
                    } else {
                        // Placeholder state. Both gauges drop to zero and the units are removed
                        // from layout so that "- -" stands alone.
                        requireView().findViewById<SportProgressView>(R.id.ev_progress)
                            .setProgress("0", "100")
                        requireView().findViewById<TextView>(R.id.progress_value).setText("- -")
                        requireView().findViewById<TextView>(R.id.progress_value)
                            .setTextColor(0xff00baff.toInt())
                        requireView().findViewById<TextView>(R.id.progress_unit).setEText("")
                        requireView().findViewById<TextView>(R.id.progress_unit).setTextColor(
                            0xff00baff.toInt()
                        )
                        requireView().findViewById<TextView>(R.id.progress_unit).gone()

                        requireView().findViewById<DialProgressNew>(R.id.new_progress)
                            .setValue(0f)
                        requireView().findViewById<TextView>(R.id.power_value).setText("- -")
                        requireView().findViewById<TextView>(R.id.power_unit).gone()
                    }

                    // Whether a row is shown depends on hasData. The unit and value are then
                    // decided separately from the raw value, so a row can be visible with "- -"
                    // and no unit.
                    if (ISuZuUtils.hasData("2004005")) {
                        requireView().findViewById<LinearLayout>(R.id.first_l).show()
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.first_l).gone()
                    }
                    if (ISuZuUtils.getValue("2004005") != "无效" && ISuZuUtils.getValue("2004005") != "无数据") {
                        requireView().findViewById<TextView>(R.id.first_unit).show()
                    } else {
                        requireView().findViewById<TextView>(R.id.first_unit).gone()
                    }
                    requireView().findViewById<TextView>(R.id.first_name).setEText("续航里程")
                    requireView().findViewById<TextView>(R.id.first_unit)
                        .setEText(ISuZuUtils.getUnit("2004005"))
                    if (ISuZuUtils.getValue("2004005") == "无效" || ISuZuUtils.getValue("2004005") == "无数据") {
                        requireView().findViewById<TextView>(R.id.first_value).setText("- -")
                    } else {
                        // The EV range goes through noZero. The fuel branch shows the same code's
                        // raw value.
                        requireView().findViewById<TextView>(R.id.first_value).textOrDefault(
                            ISuZuUtils.noZero(
                                ISuZuUtils.getValue("2004005")
                            ), "- -"
                        )
                    }

                    if (ISuZuUtils.hasData("1001001")) {
                        requireView().findViewById<LinearLayout>(R.id.fv_engine_l).show()
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.fv_engine_l).gone()
                    }
                    requireView().findViewById<TextView>(R.id.second_name).setEText("车辆状态")
                    requireView().findViewById<TextView>(R.id.second_value).textOrDefault(
                        ISuZuUtils.getValue("1001001"),
                        "- -"
                    )

                    if (ISuZuUtils.hasData("1001002")) {
                        requireView().findViewById<LinearLayout>(R.id.third_l).show()
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.third_l).gone()
                    }
                    requireView().findViewById<TextView>(R.id.third_name).setEText("充电状态")
                    requireView().findViewById<TextView>(R.id.third_value).textOrDefault(
                        ISuZuUtils.getValue("1001002"),
                        "- -"
                    )
                    // EVs have no unit on the charge-state row and no fourth row.
                    requireView().findViewById<TextView>(R.id.third_unit).gone()
                    requireView().findViewById<LinearLayout>(R.id.four_l).gone()

                    // 充电状态为停车充电或行驶充电时显示充电图标
                    when (ISuZuUtils.getValue("1001002")) {
                        "停车充电" -> {
                            requireView().findViewById<ImageView>(R.id.battery).show()
                        }
                        "行驶充电" -> {
                            requireView().findViewById<ImageView>(R.id.battery).show()
                        }
                        else -> {
                            requireView().findViewById<ImageView>(R.id.battery).gone()
                        }
                    }
                } else {
                    requireView().findViewById<ImageView>(R.id.battery).gone()
                    requireView().findViewById<SportProgressView>(R.id.ev_progress).gone()
                    requireView().findViewById<DialProgress>(R.id.fv_progress).show()
                    requireView().findViewById<TextView>(R.id.progress_name)
                        .setEText("剩余油量")
                    requireView().findViewById<TextView>(R.id.power_type).setEText("剩余油量")
                    // Fuel level is used only when it is not "无数据", not "无效" and not empty.
                    if (ISuZuUtils.getValue("2004006") != "无数据" && ISuZuUtils.getValue("2004006") != "无效" && ISuZuUtils.getValue(
                            "2004006"
                        ).isNotEmpty()
                    ) {
                        // When noZero yields null, empty or "n", the dial keeps its previous value
                        // and the raw string is shown instead.
                        if (!ISuZuUtils.noZero(ISuZuUtils.getValue("2004006"))
                                .isNullOrEmpty() && ISuZuUtils.noZero(ISuZuUtils.getValue("2004006")) != "n"
                        ) {
                            requireView().findViewById<DialProgress>(R.id.fv_progress)
                                .setValue(ISuZuUtils.getValue("2004006").toFloat())
                            requireView().findViewById<TextView>(R.id.progress_value).textOrDefault(
                                ISuZuUtils.noZero(ISuZuUtils.getValue("2004006")),
                                "- -"
                            )
                        } else {
                            requireView().findViewById<TextView>(R.id.progress_value)
                                .textOrDefault(ISuZuUtils.getValue("2004006"), "- -")
                        }
                        requireView().findViewById<TextView>(R.id.progress_value)
                            .setTextColor(0xffffffff.toInt())
                        requireView().findViewById<TextView>(R.id.progress_unit)
                            .setEText(ISuZuUtils.getUnit("2004006"))
                        requireView().findViewById<TextView>(R.id.progress_unit)
                            .setTextColor(0xffffffff.toInt())
                        requireView().findViewById<TextView>(R.id.progress_unit).show()
                        requireView().findViewById<DialProgressNew>(R.id.new_progress)
                            .setValue(ISuZuUtils.getValue("2004006").toFloat())
                        // Truncated toward zero: "45.8" shows as "45".
                        requireView().findViewById<TextView>(R.id.power_value).textOrDefault(
                            ISuZuUtils.getValue("2004006").toDouble().toInt().toString(),
                            "- -"
                        )
                        requireView().findViewById<TextView>(R.id.power_unit)
                            .setEText(ISuZuUtils.getUnit("2004006"))
                        requireView().findViewById<TextView>(R.id.power_unit).show()
                    } else {
                        requireView().findViewById<DialProgress>(R.id.fv_progress)
                            .setValue(0f)
                        requireView().findViewById<TextView>(R.id.progress_value).setText("- -")
                        requireView().findViewById<TextView>(R.id.progress_value)
                            .setTextColor(0xffffffff.toInt())
                        // Called with no arguments, setEText clears the unit before the view is
                        // removed.
                        requireView().findViewById<TextView>(R.id.progress_unit).setEText()
                        requireView().findViewById<TextView>(R.id.progress_unit)
                            .setTextColor(0xffffffff.toInt())
                        requireView().findViewById<TextView>(R.id.progress_unit).gone()
                        requireView().findViewById<DialProgressNew>(R.id.new_progress)
                            .setValue(0f)
                        requireView().findViewById<TextView>(R.id.power_value).setText("- -")
                        requireView().findViewById<TextView>(R.id.power_unit).gone()
                    }

                    if (ISuZuUtils.hasData("2004005")) {
                        requireView().findViewById<LinearLayout>(R.id.first_l).show()
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.first_l).gone()
                    }
                    if (ISuZuUtils.getValue("2004005") != "无效" && ISuZuUtils.getValue("2004005") != "无数据") {
                        requireView().findViewById<TextView>(R.id.first_unit).show()
                    } else {
                        requireView().findViewById<TextView>(R.id.first_unit).gone()
                    }
                    requireView().findViewById<TextView>(R.id.first_name).setEText("续航里程")
                    if (ISuZuUtils.getValue("2004005") == "无效" || ISuZuUtils.getValue("2004005") == "无数据") {
                        requireView().findViewById<TextView>(R.id.first_value).setText("- -")
                    } else {
                        requireView().findViewById<TextView>(R.id.first_value).textOrDefault(
                            ISuZuUtils.getValue("2004005"),
                            "- -"
                        )
                    }
                    requireView().findViewById<TextView>(R.id.first_unit)
                        .setEText(ISuZuUtils.getUnit("2004005"))

                    if (ISuZuUtils.hasData("2004001")) {
                        requireView().findViewById<LinearLayout>(R.id.fv_engine_l).show()
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.fv_engine_l).gone()
                    }
                    requireView().findViewById<TextView>(R.id.second_name).setEText("发动机")
                    requireView().findViewById<TextView>(R.id.second_value).textOrDefault(
                        ISuZuUtils.getValue("2004001"),
                        "- -"
                    )
                    // Overrides the text set just above, so "无效" and "无数据" show as "- -".
                    if (ISuZuUtils.getValue("2004001") == "无效" || ISuZuUtils.getValue("2004001") == "无数据") {
                        requireView().findViewById<TextView>(R.id.second_value).setText("- -")
                    }

                    if (ISuZuUtils.hasData("2004014")) {
                        requireView().findViewById<LinearLayout>(R.id.third_l).show()
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.third_l).gone()
                    }
                    if (ISuZuUtils.getValue("2004014") != "无效" && ISuZuUtils.getValue("2004014") != "无数据") {
                        requireView().findViewById<TextView>(R.id.third_unit).show()
                    } else {
                        requireView().findViewById<TextView>(R.id.third_unit).gone()
                    }
                    requireView().findViewById<TextView>(R.id.third_name).setEText("尿素液位")
                    if (ISuZuUtils.getValue("2004014") == "无效" || ISuZuUtils.getValue("2004014") == "无数据") {
                        requireView().findViewById<TextView>(R.id.third_value).setText("- -")
                    } else {
                        // The urea level is formatted with ISuZuUtils.round before display.
                        requireView().findViewById<TextView>(R.id.third_value).textOrDefault(
                            ISuZuUtils.round(
                                ISuZuUtils.getValue("2004014")
                            ), "- -"
                        )
                    }
                    requireView().findViewById<TextView>(R.id.third_unit)
                        .setEText(ISuZuUtils.getUnit("2004014"))

                    if (ISuZuUtils.hasData("2004023")) {
                        requireView().findViewById<LinearLayout>(R.id.four_l).show()
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.four_l).gone()
                    }
                    if (ISuZuUtils.getValue("2004023") != "无效" && ISuZuUtils.getValue("2004023") != "无数据") {
                        requireView().findViewById<TextView>(R.id.four_unit).show()
                    } else {
                        requireView().findViewById<TextView>(R.id.four_unit).gone()
                    }
                    requireView().findViewById<TextView>(R.id.four_name).setEText("平均油耗")
                    if (ISuZuUtils.getValue("2004023") != "无效" && ISuZuUtils.getValue("2004023") != "无数据") {
                        // The unit is taken from the value itself. "8.5L/100km" splits into value
                        // "8.5" and unit "L/100km".
                        if (ISuZuUtils.getValue("2004023").contains("L/100km")) {
                            requireView().findViewById<TextView>(R.id.four_value).textOrDefault(
                                ISuZuUtils.getValue("2004023").split("L/100km").getOrNull(0)
                            )
                            requireView().findViewById<TextView>(R.id.four_unit).setText("L/100km")
                        } else {
                            // Any value without "L/100km" is treated as km/L. If "km/L" is also
                            // absent, split returns the whole string as element 0 and that is
                            // shown unchanged.
                            requireView().findViewById<TextView>(R.id.four_value).textOrDefault(
                                ISuZuUtils.getValue("2004023").split("km/L").getOrNull(0)
                            )
                            requireView().findViewById<TextView>(R.id.four_unit).setText("km/L")
                        }
                    } else {
                        requireView().findViewById<TextView>(R.id.four_value).setText("- -")
                    }
                }

                if (BaseApplication.experienceMode) {
                    // Experience mode makes no journey requests. Clearing the LiveData makes the
                    // journey observer show "- -" and close the loading UI.
                    carsManageViewModel.carJourneyList.value = null
                } else {

                    // The loading UI is closed here only for a command refresh. Otherwise it is
                    // closed at the end of the request chain, either by the journey-switch
                    // observer or by the journey-list observer.
                    if (flagCommandRefresh) {
                        hideDialog()
                        hideProgress()
                    } else {
                        // The follow-up requests read vin and vehicleId from
                        // DataManager.defaultCarInfoBean and pass null when it is unset.
                        remoteViewModel.getRemoteCmdList(DataManager.defaultCarInfoBean?.vin)

                        carsManageViewModel.getCarJourneySwitch(DataManager.carRealTimeBean?.energyType, DataManager.defaultCarInfoBean?.vin)
                        carsManageViewModel.getByVehicle(
                            DataManager.defaultCarInfoBean?.vin,
                            DataManager.defaultCarInfoBean?.vehicleId
                        )
                    }
                }
            }
        })

        // The Bluetooth key section is shown only when the response carries data.
        // DataManager.bleInfo is overwritten on every emission, null included.
        carsManageViewModel.bleBeanModel.observe(this, object : Observer<BleBeanModel> {
            override fun onChanged(bleBeanModel: BleBeanModel?) {
                DataManager.bleInfo = bleBeanModel
                if (bleBeanModel?.data != null) {
                    requireView().findViewById<LinearLayout>(R.id.blue_control).show()
                    Log.w("Tag1", "devlog show blue control")
                    // Only the type "AUTHORIZED" hides the authority entry and its divider.
                    if ((DataManager.defaultCarInfoBean?.type ?: null) == "AUTHORIZED") {
                        requireView().findViewById<TextView>(R.id.authority).gone()
                        requireView().findViewById<View>(R.id.line).gone()
                    } else {
                        requireView().findViewById<TextView>(R.id.authority).show()
                        requireView().findViewById<View>(R.id.line).show()
                    }

                    // An unset default car queries the SDK with an empty VIN.
                    val vin = DataManager.defaultCarInfoBean?.vin ?: ""
                    val vehicleConnectionStatus =
                        QuaririaSecureKeyManager.getVehicleConnectionStatus(vin)
                    // Permission prompts are attempted only when the SDK reports connection status
                    // 1 for this VIN.
                    if (vehicleConnectionStatus == 1) {
                        L.i("=== requestPremission 04")
                        // activity!! throws if the fragment is detached when this fires.
                        if (PermissionHelper.willGrantSomePermissions(activity!!)) {
                            L.write("=== some permission is not granted.")
                            // Returns from onChanged only. The section has already been shown, so
                            // only the permission step is skipped.
                            return
                        }
                        // The Bluetooth permission request is made only once both fine and coarse
                        // location are granted.
                        if ((PermissionHelper.isGranted(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                activity!!
                            )
                                    && PermissionHelper.isGranted(
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                activity!!
                            ))
                        ) {
                            requestBlueToothPremission()
                        }
                    }
                } else {
                    requireView().findViewById<LinearLayout>(R.id.blue_control).gone()
                    requireView().findViewById<TextView>(R.id.authority).gone()
                    requireView().findViewById<View>(R.id.line).gone()
                    Log.w("Tag1", "devlog has not blue control")
                }
            }
        })

        carsManageViewModel.blueAgreementModel.observe(
            this,
            object : Observer<BlueAgreementModel> {
                // Both branches act only when forceActiveL is set. Results return through
                // onActivityResult with request code 13 for the agreement page and 14 for
                // activation.
                override fun onChanged(bleAgreementModel: BlueAgreementModel?) {
                    if (bleAgreementModel?.data == null) {
                        if (forceActiveL) {
                            val intent1 = Intent(context, BAgreeWebActivity::class.java)
                            startActivityForResult(intent1, 13)
                        }
                    } else {
                        // The dialog is hidden only when agreement data exists. The agreement-page
                        // path leaves it open.
                        hideDialog()
                        if (forceActiveL) {
                            val intent2 = Intent(activity, BluetoothActiveActivity::class.java)
                            startActivityForResult(intent2, 14)
                        }
                    }
                }
            })

        carsManageViewModel.carsModel.observe(
            this,
            CarsModelObserver(this))

        //获取车辆行驶轨迹
        carsManageViewModel.carJourneyList.observe(
            this,
            object : Observer<CarJoneralList> {
                // Only the first page entry is shown, as mileage followed by formatted duration.
                override fun onChanged(carJoneralList: CarJoneralList?) {
                    val pageDataSum = carJoneralList?.data?.pageData?.size ?: 0
                    if (pageDataSum > 0) {
                        // The same noZero rule as the fuel level applies: null, empty or "n" falls
                        // back to the raw mileage string.
                        if (!ISuZuUtils.noZero(carJoneralList?.data?.pageData?.get(0)?.mileage)
                                .isNullOrEmpty() && ISuZuUtils.noZero(carJoneralList?.data?.pageData?.get(0)?.mileage) != "n"
                        ) {
                            requireView().findViewById<TextView>(R.id.mileage_duration).setEText(
                                ISuZuUtils.noZero(carJoneralList?.data?.pageData?.get(0)?.mileage)
                                    ?: "- -",
                                "公里 ",
                                DateUtil.formatDuring(carJoneralList?.data?.pageData?.get(0)?.duration?.toLongOrNull()
                                    ?: 0) ?: ""
                            )
                        } else {
                            requireView().findViewById<TextView>(R.id.mileage_duration).setEText(
                                carJoneralList?.data?.pageData?.get(0)?.mileage ?: "- -", "公里 ",
                                DateUtil.formatDuring(carJoneralList?.data?.pageData?.get(0)?.duration?.toLongOrNull()
                                    ?: 0) ?: ""
                            )
                        }
                    } else {
                        requireView().findViewById<TextView>(R.id.mileage_duration).setEText("- -")
                    }

                    // Ends the loading chain started by a real-time update, and also runs when the
                    // list is cleared in experience mode.
                    hideDialog()
                    hideProgress()
                }
            })

        //获取行驶轨迹开关状态
        carsManageViewModel.journeySwitchLiveData.observe(
            this,
            object : Observer<CarJourneySwitch> {
                override fun onChanged(cjs: CarJourneySwitch?) {
                    // Only status 1 counts as enabled. Null or any other value shows the opt-in
                    // switch instead.
                    if (cjs?.data?.status == 1) {
                        requireView().findViewById<ImageView>(R.id.imageArrow).show()
                        requireView().findViewById<SwitchCompat>(R.id.switch_journey).gone()

                        // An enabled switch starts the journey-list request. That observer later
                        // closes the loading UI.
                        carsManageViewModel.getCarJourneyList(
                            DataManager.carRealTimeBean?.energyType,
                            DataManager.defaultCarInfoBean?.vin,
                            "",
                            "",
                            bRv.mNextRequestPage,
                            bRv.pageSize
                        )
                    } else {
                        requireView().findViewById<ImageView>(R.id.imageArrow).gone()
                        requireView().findViewById<SwitchCompat>(R.id.switch_journey).show()
                        // The listener is removed before resetting isChecked and attached again
                        // afterwards. Setting isChecked directly would otherwise fire
                        // journeyCheckedListener as if the user had toggled it.
                        requireView().findViewById<SwitchCompat>(R.id.switch_journey)
                            .setOnCheckedChangeListener(null)
                        requireView().findViewById<SwitchCompat>(R.id.switch_journey).isChecked =
                            false
                        requireView().findViewById<SwitchCompat>(R.id.switch_journey)
                            .setOnCheckedChangeListener(journeyCheckedListener)

                        requireView().findViewById<TextView>(R.id.mileage_duration).setEText("开启后，将显示近期行车轨迹")
                        // There is no journey request in this branch, so the loading UI is closed
                        // here.
                        hideDialog()
                        hideProgress()
                    }
                }
            })

        carsManageViewModel.defaultCarBaseModel.observe(
            this,
            object : Observer<BaseModel> {
                override fun onChanged(baseModel: BaseModel?) {
                    // Any emission reloads the screen data, whatever its content.
                    getNetData()
                }
            })

        remoteViewModel.remoteListModel.observe(this, RemoteListObserver)

        remoteViewModel.remoteCmdListModel.observe(
            this,
            RemoteCmdListObserver(this)
        )

        remoteViewModel.remoteSendModel.observe(
            this,
            RemoteSendObserver(this)
        )

        //command message return
        remoteViewModel.remoteStatusModel.observe(
            this,
            object : Observer<RemoteStatusModel> {
                override fun onChanged(model: RemoteStatusModel?) {
                    // A null model or data falls into the else branch and is treated as a failure.
                    when (model?.data?.status) {
                        "CMD_SUCCEED" -> {
                            // Every terminal status clears the sending flag and sets mStop.
                            // CMD_PROCESSING does neither, so the wait goes on.
                            tempDialog?.dismiss()
                            remoteViewModel.setSendingCmd(false)
                            mStop = true

                            // Values of cmdType without a branch show no toast but still trigger
                            // refreshStatus.
                            when (cmdType) {
                                1 ->
                                    L.showShort("远程启动执行成功：发动机已启动")
                                2 ->
                                    L.showShort("远程熄火执行成功：发动机已熄火")
                                3 ->
                                    L.showShort("远程上锁执行成功：车门已上锁")
                                4 ->
                                    L.showShort("远程解锁执行成功：车门已解锁")
                                5 ->
                                    L.showShort("开启后备箱执行成功")
                                6 ->
                                    L.showShort("空调关闭执行成功：空调已关闭")
                                7 ->
                                    L.showShort("AUTO执行成功：空调自动模式已开启")
                                8 ->
                                    L.showShort("一键除霜执行成功：空调除霜已开启")
                                9 ->
                                    L.showShort("一键制热执行成功：空调制热已开启")
                                10 ->
                                    L.showShort("一键制冷执行成功：空调制冷已开启")
                                11 ->
                                    L.showShort("远程闪灯执行成功：车辆已闪灯")
                                16 -> {
                                    // The posted state matches the level that was just commanded,
                                    // so the toggle updates without waiting for the next vehicle
                                    // report.
                                    RxBus.getDefault().post(RemoteControlEvent("00044", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("方向盘加热执行成功：已关闭")
                                }
                                17 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00044", true, "LEVEL_1"), "REMOTE_CONTROL")
                                    L.showShort("方向盘加热执行成功：1档")
                                }
                                18 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00044", true, "LEVEL_2"), "REMOTE_CONTROL")
                                    L.showShort("方向盘加热执行成功：2档")
                                }
                                20 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00034", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("主驾座椅通风执行成功：已关闭")
                                }
                                21 -> {
                                    // Turning a seat's ventilation on also posts that seat's
                                    // heating as off. Turning it off posts only its own state.
                                    RxBus.getDefault().post(RemoteControlEvent("00034", true, "LEVEL_1"), "REMOTE_CONTROL")
                                    RxBus.getDefault().post(RemoteControlEvent("00024", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("主驾座椅通风执行成功：1档")
                                }
                                22 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00034", true, "LEVEL_2"), "REMOTE_CONTROL")
                                    RxBus.getDefault().post(RemoteControlEvent("00024", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("主驾座椅通风执行成功：2档")
                                }
                                23 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00034", true, "LEVEL_3"), "REMOTE_CONTROL")
                                    RxBus.getDefault().post(RemoteControlEvent("00024", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("主驾座椅通风执行成功：3档")
                                }
                                25 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00039", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("副驾座椅通风执行成功：已关闭")
                                }
                                26 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00039", true, "LEVEL_1"), "REMOTE_CONTROL")
                                    RxBus.getDefault().post(RemoteControlEvent("00029", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("副驾座椅通风执行成功：1档")
                                }
                                27 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00039", true, "LEVEL_2"), "REMOTE_CONTROL")
                                    RxBus.getDefault().post(RemoteControlEvent("00029", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("副驾座椅通风执行成功：2档")
                                }
                                28 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00039", true, "LEVEL_3"), "REMOTE_CONTROL")
                                    RxBus.getDefault().post(RemoteControlEvent("00029", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("副驾座椅通风执行成功：3档")
                                }
                                30 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00024", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("主驾座椅加热执行成功：已关闭")
                                }
                                31 -> {
                                    // Turning a seat's heating on also posts that seat's
                                    // ventilation as off, which mirrors the ventilation cases.
                                    RxBus.getDefault().post(RemoteControlEvent("00024", true, "LEVEL_1"), "REMOTE_CONTROL")
                                    RxBus.getDefault().post(RemoteControlEvent("00034", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("主驾座椅加热执行成功：1档")
                                }
                                32 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00024", true, "LEVEL_2"), "REMOTE_CONTROL")
                                    RxBus.getDefault().post(RemoteControlEvent("00034", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("主驾座椅加热执行成功：2档")
                                }
                                33 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00024", true, "LEVEL_3"), "REMOTE_CONTROL")
                                    RxBus.getDefault().post(RemoteControlEvent("00034", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("主驾座椅加热执行成功：3档")
                                }
                                35 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00029", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("副驾座椅加热执行成功：已关闭")
                                }
                                36 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00029", true, "LEVEL_1"), "REMOTE_CONTROL")
                                    RxBus.getDefault().post(RemoteControlEvent("00039", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("副驾座椅加热执行成功：1档")
                                }
                                37 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00029", true, "LEVEL_2"), "REMOTE_CONTROL")
                                    RxBus.getDefault().post(RemoteControlEvent("00039", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("副驾座椅加热执行成功：2档")
                                }
                                38 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00029", true, "LEVEL_3"), "REMOTE_CONTROL")
                                    RxBus.getDefault().post(RemoteControlEvent("00039", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("副驾座椅加热执行成功：3档")
                                }
                            }
                            // Runs after every success, including cmdType values without a toast.
                            refreshStatus()
                        }
                        "CMD_TIMEOUT" -> {
                            tempDialog?.dismiss()
                            remoteViewModel.setSendingCmd(false)
                            mStop = true
                            // Timeout and unknown statuses also call hideDialog. CMD_FAILED only
                            // dismisses tempDialog.
                            hideDialog()
                            L.showShort("执行失败，请重试")
                        }
                        "CMD_FAILED" -> {
                            tempDialog?.dismiss()
                            remoteViewModel.setSendingCmd(false)
                            mStop = true
                            // The server-supplied failedReason is shown as is.
                            L.showShort(model.data?.failedReason)
                        }
                        "CMD_PROCESSING" -> {
                            // 指令执行中，等待结果
                        }
                        else -> {
                            tempDialog?.dismiss()
                            hideDialog()
                            remoteViewModel.setSendingCmd(false)
                            mStop = true
                            L.showShort("执行失败，请重试")
                        }
                    }
                }
            })

        infoCenterViewModel.infoReadCountModel.observe(
            this,
            object : Observer<InfoReadCountModel> {
                override fun onChanged(infoReadCountModel: InfoReadCountModel?) {
                    // Index 0 holds the info count and index 1 the satisfaction count. A null
                    // entry counts as 0.
                    infoNum = infoReadCountModel?.data?.get(0)?.count ?: 0
                    satisfactionNum = infoReadCountModel?.data?.get(1)?.count ?: 0
                    if ((infoReadCountModel?.data?.get(0)?.count ?: 0) > 0 || (infoReadCountModel?.data?.get(
                            1
                        )?.count ?: 0) > 0
                    ) {
                        requireView().findViewById<QMUIRoundButton>(R.id.remind_num).show()
                    } else {
                        requireView().findViewById<QMUIRoundButton>(R.id.remind_num).gone()
                    }
                }
            })

        saveCodeViewModel.checkExistCodebaseModel.observe(
            this,
            CheckExistCodebaseObserver(this)
        )

        carsManageViewModel.startTimeModel.observe(this, StartTimeObserver)

        carsManageViewModel.stayTimeModel.observe(this, StayTimeObserver(this))

        carsManageViewModel.sendToCarEnable.observe(this, SendToCarEnableObserver)

        // Bus events are handled only outside experience mode and with a network connection. A
        // null modelCode sends no config request.
        RxBus.getDefault().subscribe(this, "getModelConfig", object : RxBus.Callback<Int>() {
            override fun onEvent(t: Int?) {
                if (!BaseApplication.experienceMode) {
                    if (NetWorkUtils.hasNetwork(context)) {
                        DataManager.defaultCarInfoBean?.modelCode?.let {
                            carsManageViewModel.getVehicleModelConfig(it)
                        }
                    }
                }
            }
        })

        // The read count is requested with the login hash; the result arrives through
        // infoReadCountModel.
        RxBus.getDefault().subscribe(this, "getMessageUnread", object : RxBus.Callback<Int>() {
            override fun onEvent(t: Int?) {
                if (!BaseApplication.experienceMode) {
                    if (NetWorkUtils.hasNetwork(context)) {
                        infoCenterViewModel.getReadCount(
                            DataManager.loginInfoBean?.data?.hash
                        )
                        L.i("devlog get message unread 2222")
                    }
                }
            }
        })

        //实名认证
        carsManageViewModel.realnameEnable.observe(this, RealnameEnableObserver)

        // Requested after RealnameEnableObserver is attached, so the first result reaches it.
        carsManageViewModel.getRealnameSwitch()

    }

}
