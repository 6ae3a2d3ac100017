/*
 * Drives an OTA upgrade screen by turning server answers about one vehicle's upgrade task into
 * LiveData for the view. checkNewVersion fetches the task, updateUIByData fills the display
 * fields, and handleOtaTaskState maps the task's state code onto installStatus. The three execute
 * methods each send a PKCS#7-signed command map that carries currentTaskId, which is only set
 * after a check has returned task data, so a check should succeed before any command is sent. A
 * successful upgrade-now moves installStatus to INSTALL_PREPARE_UPDATE and raises waitStatus3001,
 * while schedule and cancel publish the returned send id through remoteSendModel, and
 * getRemoteStatus fetches a status for a send id into remoteStatusModel.
 */
package com.nx.isuzu.viewModel

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData
import android.util.Log
import android.view.View
import android.widget.TextView
import com.solbedor.libpki.PkiManager
import com.nx.isuzu.R
import com.nx.isuzu.http.ApiService
import com.nx.isuzu.model.OtaCmdResponse
import com.nx.isuzu.model.OtaTaskModel
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.show
import com.nx.kv.commonutils.DateUtil
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.nx.kv.projectstructureutils.base.net.ApiSubscriber
import com.nx.kv.projectstructureutils.base.net.BaseUrlUtils
import com.nx.kv.projectstructureutils.base.net.NetError
import com.nx.kv.projectstructureutils.base.net.RetrofitManager
import com.nx.kv.projectstructureutils.base.net.XApi
import com.nx.kv.projectstructureutils.base.viewmodel.BaseViewModel
import com.nx.kv.remote.model.RemoteSendData
import com.nx.kv.remote.model.RemoteSendModel
import com.nx.kv.remote.model.RemoteStatusModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

class OtaUpdateViewModel : BaseViewModel() {
    companion object {
        //Ota 升级状态
        const val INSTALL_SUCCEED = 0  //安装成功
        /**
         * Set by handleOtaTaskState for any state code it does not list, including a null state.
         */
        const val INSTALL_DEFAULT = 1
        const val INSTALL_INIT = 2  //待安装
        const val INSTALL_SCHEDULED = 3  //已预约
        const val INSTALL_UPDATING = 4 // 下载中 已允许升级
        const val INSTALL_FAILED = 5  //升级失败
        /**
         * Set for state "3001" and also set directly when an upgrade-now command is accepted,
         * before any state report arrives.
         */
        const val INSTALL_PREPARE_UPDATE = 6
        /**
         * Starting value, and the value used when there is no task, when the check fails, or for
         * states "1002" and "1003".
         */
        const val INSTALL_DISABLED = 15

        // OTA 升级指令
        const val CMD_UPGRADE_NOW: String = "00020"
        /**
         * These codes are both signed and sent as cmdCode, and getTimeOutAlert maps them back to a
         * timeout message.
         */
        const val CMD_UPGRADE_SCHEDULE: String = "00021"
        const val CMD_CANCEL_SCHEDULE: String = "00022"

        // OTA 升级指令附带参数
        const val PARAMS_UPGRADE_NOW: String = "01"
        /**
         * Each params value goes out together with the command code of the same suffix.
         */
        const val PARAMS_UPGRADE_SCHEDULE: String = "02"
        const val PARAMS_CANCEL_SCHEDULE: String = "03"
    }

    /**
     * Filled by updateUIByData from the last task returned; until then it is null and is sent as a
     * null taskId.
     */
    private var currentTaskId: String? = null
    val installStatus = MutableLiveData<Int>()
    val expectedTime = MutableLiveData<String>()
    val hasNewVersion = MutableLiveData<Boolean>()
    val newVersionCode = MutableLiveData<String>()
    val updateContent = MutableLiveData<String>()
    val disclaimer = MutableLiveData<String>()

    //OTA 任务提示信息
    val warningAlert = MutableLiveData<String>()
    val scheduledTime = MutableLiveData<String>()

    //立即升级指令发送成功后，是否需要等待 3001状态上报
    val waitStatus3001 = MutableLiveData<Boolean>()
    /**
     * Set to the fetched status on success and to null on failure, so observers can tell the two
     * apart.
     */
    val remoteStatusModel = MutableLiveData<RemoteStatusModel>()
    /**
     * Carries the send id returned for schedule and cancel commands.
     */
    val remoteSendModel = MutableLiveData<RemoteSendModel>()
    private val TAG = "OTA"

    /**
     * Gives observers a disabled state and empty texts before any network answer arrives.
     */
    init {
        installStatus.value = INSTALL_DISABLED
        disclaimer.value = ""
        warningAlert.value = ""
    }

    /**
     * 倒计时
     */
    @SuppressLint("SetTextI18n")
    fun startCount(cb: View, textView: TextView, countDuration: Int) { // 倒计时期间文本框显示
        // The control stays unclickable until the countdown emits 0.
        cb.isClickable = false
        // intervalRange emits 1..countDuration, one per second starting at once, and the map
        // counts down. For countDuration 3 it emits 1,2,3, which gives 2,1,0: "(2s)" shows at
        // once, "(1s)" after one second, and the text hides and the control unlocks after two
        // seconds.
        val disposable = Observable.intervalRange(1, countDuration.toLong(), 0, 1, TimeUnit.SECONDS)
            .map { countDuration - it }
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                if (it > 0) {
                    textView.show()
                    textView.text = "($it" + "s)"
                } else {
                    textView.gone()
                    cb.isClickable = true
                }
            }
        // Registered with the view model's disposables so the timer is tied to the view model
        // rather than to the view.
        getDisposables().add(disposable)
    }


    @SuppressLint("SimpleDateFormat")
    fun updateOnSchedule(time: String, callback: ((String) -> Unit)?) {
        // The patterns are tried in order and the first one that parses wins, so a value with
        // seconds matches the first pattern and a dotted date matches only the third.
        val timeFormats = listOf(
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()),
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()),
            SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault())
        )
        val current = System.currentTimeMillis()
        try {
            // If no pattern parses, the method returns quietly, with no toast and no callback.
            val pickTime =
                timeFormats.asSequence().mapNotNull { format -> runCatching { format.parse(time) }.getOrNull() }
                    .firstOrNull()?.time
                    ?: return
            Log.w(TAG, "jdoe current:$current pick:$pickTime")
            // A time equal to now also counts as too early.
            if (pickTime <= current) {
                L.showShort("你选择的时间早于当前时间")
            } else {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = pickTime
                // Calendar months are zero-based, hence the +1. Hours and minutes are not padded,
                // so 09:05 gives "9时5分".
                val scheduleLabel = "升级时间" + (calendar[Calendar.MONTH] + 1) + "月" + calendar[Calendar.DAY_OF_MONTH] + "日" +
                        calendar[Calendar.HOUR_OF_DAY] + "时" +
                        calendar[Calendar.MINUTE] + "分"
                callback?.invoke(scheduleLabel)
            }
        } catch (e: Exception) {
            // Catches anything thrown while building the label; the callback is then not called.
            e.printStackTrace()
        }
    }

    /**
     * 检测新版本
     */
    fun checkNewVersion(vin: String?) {
        // With no VIN no request is made, and every LiveData keeps its value.
        if (vin == null) return
        val apiService = RetrofitManager.getInstance()
            .getApiService("https://api.service.example", ApiService::class) as ApiService
        apiService.checkNewOtaVersion(vin).compose(XApi.getScheduler()).compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<OtaTaskModel>() {
                override fun onSuccess(t: OtaTaskModel?) {
                    // An empty body or empty data is treated the same as a failed check.
                    if (t == null || t.data == null) {
                        hasNewVersion.value = false
                        installStatus.value = INSTALL_DISABLED
                    } else {
                        hasNewVersion.value = true
                        // Runs before handleOtaTaskState so that currentTaskId and the texts are
                        // in place when installStatus changes.
                        updateUIByData(t)
                        handleOtaTaskState(t.data?.state)
                    }
                }

                // A failed check is shown as having no new version and disables the upgrade.
                override fun onFail(error: NetError?) {
                    Log.w(TAG, "jdoe checkNewOtaVersion onFail:" + error?.message)
                    hasNewVersion.value = false
                    installStatus.value = INSTALL_DISABLED
                }
            })
    }

    /**
     * 根据接口返回的数据 更新UI
     */
    private fun updateUIByData(t: OtaTaskModel) {
        // Later commands send this id as taskId.
        currentTaskId = t.data?.taskId
        disclaimer.value = t.data?.disclaimer
        // upgradeTime is a count of minutes and is split into zero-padded hour and minute strings.
        val hourAndMinute = getHourAndMinute(t.data?.upgradeTime)
        // True when the hour part is "00", meaning under 60 minutes or an upgradeTime that is
        // missing or not a number. For example, "45" gives ("00","45") and uses the minute-only
        // format with "45".
        val minuteOnly = hourAndMinute.first == "00"
        // toIntOrNull strips the padding again, so "125" gives ("02","05") and the hour-and-minute
        // format gets "2" and "5". A part that does not parse is kept as it is.
        val hour = hourAndMinute.first.toIntOrNull()?.toString() ?: hourAndMinute.first
        val minute = hourAndMinute.second.toIntOrNull()?.toString() ?: hourAndMinute.second
        if (minuteOnly) {
            expectedTime.value =
                java.lang.String.format(getResString(R.string.ota_update_minute_format), minute)
        } else {
            expectedTime.value =
                java.lang.String.format(getResString(R.string.ota_update_time_format), hour, minute)
        }
        val version = t.data?.taskVersion ?: ""
        newVersionCode.value = java.lang.String.format(getResString(R.string.update_version_format), version)
        updateContent.value = t.data?.releaseNotes
        // A null result skips the update, so scheduledTime keeps its previous label.
        val reserveTime: Long? = DateUtil.date2TimeStamp(t.data?.reserveTime)
        updateScheduleTimeUI(reserveTime)
        Log.w(TAG, "updateUIByData: version:${t.data?.taskVersion}")
    }

    /**
     * 处理任务异常
     */
    fun handleTaskException(message: String?) {
        // A null message clears the alert instead of leaving the old one.
        warningAlert.value = message ?: ""
    }

    /**
     * 处理TaskState 发生的异常
     */
    fun handleTaskStateException(state: String?) {
        // Only the listed codes change warningAlert; any other code, or null, leaves the previous
        // alert in place. "3004" also goes through here, so its success text appears as an alert.
        when (state) {
            "1002" -> {
                warningAlert.value = getResString(R.string.ota_upgrade_terminated)
            }

            "1003" -> {
                warningAlert.value = getResString(R.string.ota_upgrade_validated)
            }

            "1004" -> {
                warningAlert.value = getResString(R.string.ota_upgrade_skipped)
            }

            "2002" -> {
                warningAlert.value = getResString(R.string.ota_booking_failed)
            }

            "2004" -> {
                warningAlert.value = getResString(R.string.ota_cancel_booking_failed)
            }

            "3002" -> {
                warningAlert.value = getResString(R.string.ota_upgrade_start_failed)
            }

            "3004" -> {
                warningAlert.value = getResString(R.string.ota_update_success)
            }

            "3005" -> {
                warningAlert.value = getResString(R.string.ota_failed_normal)
            }

            "3006" -> {
                warningAlert.value = getResString(R.string.ota_failed_low)
            }

            "3007" -> {
                warningAlert.value = getResString(R.string.ota_failed_medium)
            }

            "3008" -> {
                warningAlert.value = getResString(R.string.ota_failed_high)
            }

            else -> {

            }
        }
    }

    /**
     * 处理OTA任务状态
     */
    fun handleOtaTaskState(state: String?) {
        Log.w(TAG, "jdoe handleOtaTaskState:$state")
        // Several failure codes share one status, and the exact reason is shown only through
        // handleTaskStateException. A null state falls through to INSTALL_DEFAULT.
        when (state) {
            "1001",
            "1004",
            "2002",
            "2003",
            "3002" -> {
                installStatus.value = INSTALL_INIT
            }

            "1002",
            "1003" -> {
                installStatus.value = INSTALL_DISABLED
            }

            "2001",
            "2004",
            -> {
                installStatus.value = INSTALL_SCHEDULED
            }

            "3001" -> {
                installStatus.value = INSTALL_PREPARE_UPDATE
            }

            "3003" -> {
                installStatus.value = INSTALL_UPDATING
            }

            "3004" -> {
                installStatus.value = INSTALL_SUCCEED
            }

            "3007",
            "3008",
            "3006",
            "3005",
            -> {
                installStatus.value = INSTALL_FAILED
            }

            else -> {
                installStatus.value = INSTALL_DEFAULT
            }
        }
    }

    /**
     * 发送立即升级
     */
    fun executeUpgradeNow(vin: String?) {
        // Only the command code string is signed; the result travels as signCode next to the plain
        // cmdCode.
        val signedData = PkiManager.getInstance().pkcs7Sign(CMD_UPGRADE_NOW)
        // All three command methods build this same map shape and differ only in reserveTime,
        // cmdCode and params. deviceId and taskId may be null.
        val requestMap = hashMapOf<String, Any?>(
            "reserveTime" to "",
            "cmdCode" to CMD_UPGRADE_NOW,
            "taskId" to currentTaskId,
            "deviceId" to vin,
            "params" to PARAMS_UPGRADE_NOW,
            "createdBy" to "admin",
            "signCode" to signedData
        )
        val body = ToJsonFactory.toJson(requestMap)
        val apiService = RetrofitManager.getInstance()
            .getApiService("https://api.service.example", ApiService::class) as ApiService
        apiService.sendOtaUpgradeCmd(body)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<OtaCmdResponse>() {
                override fun onFail(error: NetError?) {
                    Log.w(TAG, "sendOtaUpgradeCmd onFail:" + error?.message)
                    v?.hideDialog()
                }

                override fun onSuccess(t: OtaCmdResponse?) {
                    Log.w(TAG, "sendOtaUpgradeCmd ok:$CMD_UPGRADE_NOW")
                    // The listenable field serves as the send id. Without it the command is
                    // treated as not started and installStatus is left unchanged.
                    val sendId = t?.data?.listenable
                    if (sendId == null) {
                        L.showShort("sendId is null")
                        v?.hideDialog()
                        return
                    }
                    // Moves to the prepare state at once instead of waiting for the server to
                    // report "3001", and waitStatus3001 tells observers that such a report is
                    // still expected.
                    installStatus.value = INSTALL_PREPARE_UPDATE
                    waitStatus3001.value = true
                }
            })
    }

    /**
     * 发送预约升级指令
     */
    fun executeSchedule(vin: String?, bookTime: String?) {
        // bookTime is sent as reserveTime exactly as given, with no parsing or check here.
        val signedData = PkiManager.getInstance().pkcs7Sign(CMD_UPGRADE_SCHEDULE)
        val requestMap = hashMapOf<String, Any?>(
            "reserveTime" to bookTime,
            "cmdCode" to CMD_UPGRADE_SCHEDULE,
            "taskId" to currentTaskId,
            "deviceId" to vin,
            "params" to PARAMS_UPGRADE_SCHEDULE,
            "createdBy" to "admin",
            "signCode" to signedData
        )
        val body = ToJsonFactory.toJson(requestMap)
        val apiService = RetrofitManager.getInstance()
            .getApiService("https://api.service.example", ApiService::class) as ApiService
        apiService.sendOtaUpgradeCmd(body)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<OtaCmdResponse>() {
                // A failed schedule command is only logged; no LiveData changes.
                override fun onFail(error: NetError?) {
                    //打印日志
                    Log.w(TAG, "sendOtaUpgradeCmd onFail:" + error?.message)
                }

                override fun onSuccess(t: OtaCmdResponse?) {
                    Log.w(TAG, "sendOtaUpgradeCmd ok:$CMD_UPGRADE_SCHEDULE")
                    val sendId = t?.data?.listenable
                    if (sendId == null) {
                        L.showShort("sendId is null")
                        return
                    }
                    // The numeric send id is turned into a string for RemoteSendModel.
                    remoteSendModel.value = RemoteSendModel(RemoteSendData(sendId.toString()))
                }
            })
    }

    /**
     * 发送取消预约指令
     */
    fun executeCancelSchedule(vin: String?) {
        // Same command map as executeSchedule, but with an empty reserveTime and the cancel code
        // and params.
        val signedData = PkiManager.getInstance().pkcs7Sign(CMD_CANCEL_SCHEDULE)
        val requestMap = hashMapOf<String, Any?>(
            "reserveTime" to "",
            "cmdCode" to CMD_CANCEL_SCHEDULE,
            "taskId" to currentTaskId,
            "deviceId" to vin,
            "params" to PARAMS_CANCEL_SCHEDULE,
            "createdBy" to "admin",
            "signCode" to signedData
        )
        val body = ToJsonFactory.toJson(requestMap)
        val apiService = RetrofitManager.getInstance()
            .getApiService("https://api.service.example", ApiService::class) as ApiService
        apiService.sendOtaUpgradeCmd(body)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<OtaCmdResponse>() {
                override fun onFail(error: NetError?) {
                    Log.w(TAG, "sendOtaUpgradeCmd onFail:" + error?.message)
                }

                override fun onSuccess(t: OtaCmdResponse?) {
                    Log.w(TAG, "sendOtaUpgradeCmd ok:$CMD_CANCEL_SCHEDULE")
                    val sendId = t?.data?.listenable
                    if (sendId == null) {
                        L.showShort("sendId is null")
                        return
                    }
                    remoteSendModel.value = RemoteSendModel(RemoteSendData(sendId.toString()))
                }
            })
    }

    /**
     * 根据 sendId 获取远程控制状态
     */
    fun getRemoteStatus(sendId: String?) {
        // Uses the remote-control service's own ApiService, at a base URL built by BaseUrlUtils,
        // rather than the OTA ApiService.
        val apiService = RetrofitManager.getInstance()
            .getApiService(
                BaseUrlUtils.toRemoteServiceBaseUrl("https://api.service.example"),
                com.nx.kv.remote.http.ApiService::class) as com.nx.kv.remote.http.ApiService
        apiService.getRemoteStatus(sendId)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<RemoteStatusModel>() {
                override fun onSuccess(model: RemoteStatusModel) {
                    remoteStatusModel.value = model
                }

                override fun onFail(error: NetError) {
                    remoteStatusModel.value = null
                    // Besides clearing the model, the error text is shown as a toast.
                    L.showShort(error.message)
                }
            })
    }

    /**
     * 更新预约升级时间
     */
    private fun updateScheduleTimeUI(timestamp: Long?) {
        // A null timestamp leaves scheduledTime unchanged.
        if (timestamp == null) return
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timestamp
        // Uses the same dotted pattern as the third one updateOnSchedule accepts.
        val timeLabel = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault()).format(calendar.time)
        scheduledTime.value = buildScheduleLabel(timeLabel)
    }

    /**
     * 构建预约升级时间显示文本
     */
    private fun buildScheduleLabel(timeText: String): String {
        // Keeps blank input blank instead of producing a bare suffix.
        if (timeText.isBlank()) return ""
        return "$timeText 开始升级"
    }

    /**
     * Maps a command code to its timeout text; null or an unknown code gets the generic retry
     * message.
     */
    fun getTimeOutAlert(cmdCode: String?): String {
        return when (cmdCode) {
            CMD_UPGRADE_NOW -> "立即升级已超时"
            CMD_UPGRADE_SCHEDULE -> "预约升级已超时"
            CMD_CANCEL_SCHEDULE -> "取消预约已超时"
            else -> "操作已超时,请稍后重试"
        }
    }

    /**
     * 把分钟数转换为 +小时 分钟
     */
    private fun getHourAndMinute(minutes: String?): Pair<String, String> {
        // These defaults are returned when minutes is null or not an integer, so callers always
        // get two strings.
        var hour = "00"
        var minuteStr = "00"
        if (minutes == null) return Pair(hour, minuteStr)
        try {
            val totalMinutes = minutes.toInt()
            // Integer division and remainder split the total, so 605 minutes gives 10 hours and 5
            // minutes.
            val calculatedHour = totalMinutes / 60
            val calculatedMinute = totalMinutes % 60
            // Values under 10 get a leading zero, so 605 yields ("10","05") and 65 yields
            // ("01","05").
            hour = if (calculatedHour < 10) {
                "0$calculatedHour"
            } else {
                calculatedHour.toString()
            }
            minuteStr = if (calculatedMinute < 10) {
                "0$calculatedMinute"
            } else {
                calculatedMinute.toString()
            }

        } catch (e: NumberFormatException) {
            // On a parse failure the "00" defaults set above are returned.
            e.printStackTrace()
        }
        return Pair(hour, minuteStr)
    }

}
