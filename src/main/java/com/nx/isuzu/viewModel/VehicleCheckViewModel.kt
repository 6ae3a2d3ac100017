/*
 * Holds the state of a vehicle health check screen as LiveData and drives it from two network
 * calls. startCheck asks the server to begin a check and saves the returned task id in
 * preferences. showLastCheckData fetches a result for a vin and task id and passes it to
 * handleVehicleCheckedResult, which picks a processing, failed, empty or parsed state. Parsing
 * fills resultSet and resultChildSet in matching order, then raises updateTag, and
 * handleCheckEnded later turns exceptionCount into the final status. Each Pair holds display text
 * and whether it flags a problem, with "--" meaning unknown.
 */
package com.nx.isuzu.viewModel

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData
import android.util.Log

import com.nx.isuzu.R
import com.nx.isuzu.http.ApiService
import com.nx.isuzu.model.CheckData
import com.nx.isuzu.model.CheckInfo
import com.nx.isuzu.model.CheckItem
import com.nx.isuzu.model.DomainContainer
import com.nx.isuzu.model.VehicleCheckHistory
import com.nx.isuzu.utils.ISuZuDateUtils
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.projectstructureutils.base.net.ApiSubscriber
import com.nx.kv.projectstructureutils.base.net.NetError
import com.nx.kv.projectstructureutils.base.net.RetrofitManager
import com.nx.kv.projectstructureutils.base.net.XApi
import com.nx.kv.projectstructureutils.base.viewmodel.BaseViewModel

class VehicleCheckViewModel : BaseViewModel() {
    /**
     * The codes do not follow the order of a check, and CHECK_WAITING and CHECK_TIME_OUT are never
     * assigned in this class.
     */
    companion object {
        /**车辆体检状态：车辆体检正常*/
        const val CHECK_OK = 0
        /**车辆体检状态：车辆体检异常*/
        const val CHECK_EXCEPTION = 3
        /**车辆体检状态：车辆请求下发体检*/
        const val CHECK_PROCESSING = 2
        /**车辆体检状态：初始状态*/
        const val CHECK_INIT = 1
        /**车辆体检状态：车辆体检排队中*/
        const val CHECK_WAITING = 4
        /**车辆体检状态：车辆体检超时*/
        const val CHECK_TIME_OUT = 4003
    }

    val checkStatus = MutableLiveData<Int>()
    val lastCheckDate = MutableLiveData<String>()
    val systemExceptions = MutableLiveData<Pair<String, Boolean>>()
    val earlyWarnings = MutableLiveData<Pair<String, Boolean>>()
    /**
     * Reset only when parseAndUpdateCheckingUI gets a non-empty list, so handleCheckEnded reports
     * the count from the last such parse, or 0 if none has happened.
     */
    var exceptionCount = 0
    val resultSet = ArrayList<CheckItem>()
    /**
     * Entry i holds the children of resultSet entry i; both lists are cleared and refilled
     * together, and updateTag tells observers to reread them because plain lists are not
     * observable.
     */
    val resultChildSet = ArrayList<ArrayList<CheckItem>>()
    val warningAlert = MutableLiveData<String>()
    val warningDialog = MutableLiveData<String>()
    val updateTag = MutableLiveData<Boolean>()
    val sendCheckSucceed = MutableLiveData<Boolean>()

    private val TAG = "VehChecking"

    /**
     * Gives every observer a defined starting state before any network result arrives.
     */
    init {
        checkStatus.value = CHECK_INIT
        warningAlert.value = ""
        warningDialog.value = ""
        systemExceptions.value = Pair("--", false)
        earlyWarnings.value = Pair("--", false)
        updateTag.value = false
    }

    fun showLastCheckData(vin: String?, taskId: String?) {
        if (vin == null || taskId == null) {
            return
        }
        val url = "https://tsp-api.example"
        val vehicleService = RetrofitManager.getInstance().getApiService(url, ApiService::class)
        // On failure the screen falls back to the initial state with "--" shown for both counts.
        vehicleService.getVehicleHealthData(vin, taskId)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object: ApiSubscriber<VehicleCheckHistory>() {
                override fun onSuccess(t: VehicleCheckHistory?) {
                    Log.w(TAG, "jdoe vehicle checked:${t?.data}")
                    handleVehicleCheckedResult(t?.data)
                }

                override fun onFail(error: NetError?) {
                    Log.w(TAG, "jdoe vehicle check onFail:${error?.message}")
                    checkStatus.value = CHECK_INIT
                    systemExceptions.value = Pair("--", false)
                    earlyWarnings.value = Pair("--", false)
                }
            })
    }

    /**
     * "-1" means the check is still running, and "1" to "6" are failures whose failedReason goes
     * to a dialog, for example result "3" with no reason sets it to "". Anything else, including
     * null data, is treated as finished: null data sets an empty date, fails hasValidCheckResult
     * and resets to the initial state.
     */
    private fun handleVehicleCheckedResult(data: CheckData?) {
        when {
            data?.result == "-1" -> {
                checkStatus.value = CHECK_PROCESSING
                systemExceptions.value = Pair("0", false)
                earlyWarnings.value = Pair("0", false)
            }
            data?.result in arrayOf("1", "2", "3", "4", "5", "6") -> {
                warningDialog.value =  data?.failedReason ?: ""
                showLastCheckTime(data)
                checkStatus.value = CHECK_INIT
                systemExceptions.value = Pair("--", false)
                earlyWarnings.value = Pair("--", false)
            }
            else -> {
                showLastCheckTime(data)
                if (!hasValidCheckResult(data)) {
                    clearCheckResult()
                    checkStatus.value = CHECK_INIT
                    systemExceptions.value = Pair("--", false)
                    earlyWarnings.value = Pair("--", false)
                } else {
                    // Reached only when at least one domain has a non-empty contentList.
                    parseAndUpdateCheckingUI(data?.dtcRecordList)
                }
            }
        }
    }

    /**
     * Returns true at the first domain with a non-empty contentList, so two domains with empty
     * lists give false.
     */
    private fun hasValidCheckResult(data: CheckData?): Boolean {
        if (data?.dtcRecordList.isNullOrEmpty()) {
            return false
        }
        data?.dtcRecordList?.forEach {
            if (!it.contentList.isNullOrEmpty()) {
                return true
            }
        }
        return false
    }

    private fun clearCheckResult() {
        resultSet.clear()
        resultChildSet.clear()
        updateTag.value = true
    }

    private fun parseAndUpdateCheckingUI(dtcRecordList: List<DomainContainer>?) {
        // A null or empty list clears both result lists and raises updateTag without touching
        // exceptionCount.
        val isAbnormal = dtcRecordList.isNullOrEmpty()
        resultSet.clear()
        resultChildSet.clear()
        if (isAbnormal) {
            updateTag.value = true
            return
        }
        exceptionCount = 0
        dtcRecordList!!.forEach {
            // Domains with a null contentList are skipped, but an empty list still adds a parent
            // with status 2 and no children.
            if (it.contentList != null) {
                val childSet = ArrayList<CheckItem>()
                // 1 if any item in this domain reports an exception, otherwise 2
                var resultStatus = 2
                it?.contentList?.forEach {dtc ->
                    val itemStatus = dtc.signResults == "1"
                    if (itemStatus) {
                        resultStatus = 1
                        exceptionCount++
                    }
                    val introduction = dtc.ecuEnShow
                    val checkItem = CheckItem(
                        introduction,
                        true,
                        if (itemStatus) 1 else 0,
                        0,
                        null,
                        dtc.operatingAdviseSet
                    )
                    childSet.add(checkItem)
                }
                val parentItem = CheckItem(
                    it.domainName,
                    true,
                    resultStatus
                )
                resultSet.add(parentItem)
                resultChildSet.add(childSet)
            }
        }
        updateTag.value = true
    }

    /**
     * Depends on exceptionCount from a prior parse; earlyWarnings is set to "0" whatever the
     * result.
     */
    fun handleCheckEnded() {
        checkStatus.value = if (exceptionCount == 0) CHECK_OK else CHECK_EXCEPTION
        systemExceptions.value = Pair(exceptionCount.toString(), (exceptionCount > 0))
        earlyWarnings.value = Pair("0", false)
    }

    private fun showLastCheckTime(data: CheckData?) {
        if (data?.lastTime == null) {
            lastCheckDate.value = ""
            return
        }
        val dateString = getLastCheckedTime(data?.lastTime!!)
        lastCheckDate.value = dateString
    }

    /**
     * On success the status moves to processing and the task id is saved under "K_CHECKED_TASKID"
     * for a later showLastCheckData; sendCheckSucceed reports the outcome either way.
     */
    fun startCheck(vin: String?) {
        if (vin == null) {
            return
        }
        val url = "https://tsp-api.example"
        val vehicleService = RetrofitManager.getInstance().getApiService(url, ApiService::class)
        vehicleService.sendVehicleHealth(vin)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object: ApiSubscriber<CheckInfo>() {
                override fun onSuccess(response: CheckInfo?) {
                    sendCheckSucceed.value = true
                    checkStatus.value = CHECK_PROCESSING
                    systemExceptions.value = Pair("0", false)
                    earlyWarnings.value = Pair("0", false)
                    val taskId = response?.data?.taskId
                    PrefUtils.put("K_CHECKED_TASKID", taskId)
                    Log.w(TAG, "jdoe vehicle check ok:taskId=$taskId")
                }

                override fun onFail(error: NetError?) {
                    Log.w(TAG, "jdoe vehicle check1 onFail:${error?.message}")
                    sendCheckSucceed.value = false
                }
            })
    }

    /**
     * Sets the same processing state as a successful startCheck, but without a network call.
     */
    fun mockCheckingProgress() {
        checkStatus.value = CHECK_PROCESSING
        systemExceptions.value = Pair("0", false)
        earlyWarnings.value = Pair("0", false)
    }

    /**
     * Besides the reset, puts the timeout text in warningAlert for the screen to show.
     */
    fun updateUIAtTimeOut() {
        checkStatus.value = CHECK_INIT
        systemExceptions.value = Pair("--", false)
        earlyWarnings.value = Pair("--", false)
        warningAlert.value = getResString(R.string.tip_checking_timeout)
    }

    @SuppressLint("SimpleDateFormat")
    private fun getLastCheckedTime(timeStamp: Long): String {
        val timeString = ISuZuDateUtils.getDateV2(timeStamp)
        val resString: String = getResString(R.string.last_check_time_format)
        return String.format(resString, timeString)
    }
}
