/*
 * Wraps the Quariria secure-key SDK and one backend call for the vehicle's Bluetooth digital key.
 * It reports an agreement event, enables the key, checks the enabled and initialization states,
 * auto-connects, and builds the list of remote commands the key permits. Vehicle inputs come from
 * DataManager: the default car, BLE info and the car list. Vehicles whose isAuthorizedVehicle() is
 * true are treated as already enabled. Concurrent enabled-state checks for one VIN share a single
 * SDK query through a lock-guarded callback map that finishDigitalKeyQuery drains. formatData
 * decodes the key's permission prefix, caches the key and intersects the result with the backend's
 * Bluetooth commands; getOwnedSecureKeys falls back to that cached key on SDK error.
 */
package com.nx.isuzu.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import com.blankj.rxbus.RxBus
import com.quariria.key.QuaririaSecureKeyManager
import com.quariria.key.business.bean.QuaririaSecureKey
import com.quariria.key.business.bean.QuaririaVehicleProperty
import com.quariria.key.callback.QuaririaCallback
import com.quariria.key.callback.QuaririaKeyEnabledStateCallback
import com.quariria.key.callback.QuaririaKeysCallback
import com.quariria.key.exception.QuaririaException
import com.nx.isuzu.IApplication
import com.nx.isuzu.utils.BluetoothFeatureHelper
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.QuaririaEDispose
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonutils.JsonUtils
import com.nx.kv.commonutils.NetWorkUtils
import com.nx.kv.muserinfo.http.ApiService
import com.nx.kv.muserinfo.model.CarModelPageData
import com.nx.kv.projectstructureutils.base.model.BaseModel
import com.nx.kv.projectstructureutils.base.net.ApiSubscriber
import com.nx.kv.projectstructureutils.base.net.BaseUrlUtils
import com.nx.kv.projectstructureutils.base.net.NetError
import com.nx.kv.projectstructureutils.base.net.RetrofitManager
import com.nx.kv.projectstructureutils.base.net.XApi
import com.nx.kv.remote.model.CmdListData
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.MediaType
import okhttp3.RequestBody

object BlueToothManager {
    /**
     * Guards every read and write of digitalKeyQueryCallbacks, both the join-or-start decision and
     * the drain in finishDigitalKeyQuery.
     */
    private val digitalKeyQueryLock = Any()
    /**
     * Maps a trimmed VIN to the callbacks waiting on its SDK query; an entry exists only while a
     * query for that VIN is in flight.
     */
    private val digitalKeyQueryCallbacks = mutableMapOf<String, MutableList<(Int) -> Unit>>()

    /**
     * 提交蓝牙协议事件信息，  **/
    fun commitBlueAgreement(params: HashMap<String, Any?>, result: (Boolean) -> Unit) {
        // Serializes params to a JSON body and posts it to the service built from the lifecycle
        // base URL, with threading taken from XApi.getScheduler().
        RetrofitManager.getInstance().getApiService(
            BaseUrlUtils.toUserVehicleLifecycleBaseUrl("https://api-tsp.example"), ApiService::class
        ).commitBlueAgreement(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JsonUtils.toJson(params)))
            .compose(XApi.getScheduler()).subscribe(object : ApiSubscriber<BaseModel>() {
                // Any network or server failure becomes false; the NetError detail is not passed
                // on.
                override fun onFail(error: NetError?) {
                    result(false)
                }

                // True only means ApiSubscriber delivered a BaseModel; its content is not
                // inspected here.
                override fun onSuccess(t: BaseModel?) {
                    result(true)
                }

            })
    }

    /**
     * 激活数字钥匙，已授权车辆直接返回成功 **/
    @SuppressLint("MissingPermission")
    fun enableDigitalKey(
        vin: String? = DataManager.defaultCarInfoBean?.vin,
        bleMacAddress: String? = DataManager.bleInfo?.data?.bleMacAddress,
        result: (Boolean) -> Unit
    ) {
        BluetoothFeatureHelper.logDebug(
            "BlueToothManager.enableDigitalKey",
            "start, ${BluetoothFeatureHelper.buildVehicleDebugInfo(
                vin = vin,
                vehicleId = resolveTargetCar(vin)?.vehicleId,
                bleMacAddress = bleMacAddress,
                bleSn = DataManager.bleInfo?.data?.sn
            )}"
        )
        // resolveTargetCar falls back to the default car when the VIN matches no car in the list,
        // so an unknown VIN is judged by the default car's authorization.
        val targetCar = resolveTargetCar(vin)
        // Authorized vehicles skip the SDK entirely and report success at once.
        if (targetCar?.isAuthorizedVehicle() == true) {
            BluetoothFeatureHelper.logDebug("BlueToothManager.enableDigitalKey", "skip enable, authorized vehicle")
            result(true)
            return
        }
        L.i("激活参数bleIdmac=" + bleMacAddress + "vin" + vin ?: ("ven" + resolveTargetCar(vin)))
        // The same VIN is passed as both vin and ven.
        QuaririaSecureKeyManager.enableSecureKey(
            QuaririaVehicleProperty()
                .setBleId(bleMacAddress)
                .setVin(vin)
                .setVen(vin),
            object : QuaririaCallback {
                override fun onSuccess() {
                    BluetoothFeatureHelper.logDebug("BlueToothManager.enableDigitalKey", "enableSecureKey success")
                    L.i("蓝牙钥匙激活成功")
                    result(true)
                }

                // Publishes the exception on RxBus under the tag "quaririaError" for subscribers,
                // then reports false.
                override fun onError(e: QuaririaException) {
                    BluetoothFeatureHelper.logDebug(
                        "BlueToothManager.enableDigitalKey",
                        "enableSecureKey failed, ${BluetoothFeatureHelper.buildQuaririaErrorDebugInfo(e)}"
                    )
                    L.i("蓝牙钥匙激活失败:" + e.toString())
                    RxBus.getDefault().post(QuaririaEDispose(e), "quaririaError")
                    result(false)
                }
            }
        )
    }

    /**
     *
     * 判断是否需要激活钥匙
     *  0成功
     * 非0 失败
     */
    @SuppressLint("MissingPermission")
    fun isNeedenableDigitalKey(v: String = "", result: (Int) -> Unit) {
        // The status is read before deduplication; any nonzero value later sends every waiting
        // caller code 2.
        val initializationStatus = QuaririaSecureKeyManager.getInitializationStatus()
        var targetVin = v
        if (targetVin.isEmpty()) {
            targetVin = DataManager.defaultCarInfoBean?.vin ?: ""
        }
        val targetCar = resolveTargetCar(targetVin)
        BluetoothFeatureHelper.logDebug(
            "BlueToothManager.isNeedenableDigitalKey",
            "start, vin=$targetVin, initializationStatus=$initializationStatus"
        )
        // Authorized vehicles answer 0 directly and never create a map entry.
        if (targetCar?.isAuthorizedVehicle() == true) {
            BluetoothFeatureHelper.logDebug(
                "BlueToothManager.isNeedenableDigitalKey",
                "authorized vehicle treated as enabled, vin=$targetVin"
            )
            result(0)
            return
        }
        // A blank VIN, for example an empty v with no default car, yields 2, the same code used
        // for query failure.
        val queryKey = targetVin.trim()
        if (queryKey.isEmpty()) {
            result(2)
            return
        }
        // 同一vin的并发查询合并为一次SDK查询
        val shouldQuerySdk = synchronized(digitalKeyQueryLock) {
            // Deciding under the lock means only one caller per VIN starts a query; later callers
            // append their callback and receive that query's answer.
            val callbacks = digitalKeyQueryCallbacks[queryKey]
            if (callbacks != null) {
                callbacks.add(result)
                false
            } else {
                digitalKeyQueryCallbacks[queryKey] = mutableListOf(result)
                true
            }
        }
        // Joining callers return now; finishDigitalKeyQuery will invoke them.
        if (!shouldQuerySdk) {
            BluetoothFeatureHelper.logDebug(
                "BlueToothManager.isNeedenableDigitalKey",
                "join existing query, vin=$queryKey"
            )
            return
        }
        // Without initialization no SDK call is made, but the entry is still finished with 2 so
        // joined callers are not left waiting.
        if (initializationStatus == 0) {
            //调用获取数字钥匙启用状态函数
            QuaririaSecureKeyManager.getSecureKeyEnabledState(targetVin, object : QuaririaKeyEnabledStateCallback {
                override fun onSuccess(state: Int) {
                    BluetoothFeatureHelper.logDebug(
                        "BlueToothManager.isNeedenableDigitalKey",
                        "getSecureKeyEnabledState success, vin=$targetVin, state=$state"
                    )
                    // Results are 0 for SDK state 0, 1 for any other state, and 2 for errors, a
                    // blank VIN or an uninitialized SDK.
                    if (state == 0) {// 0 成功
                        finishDigitalKeyQuery(queryKey, 0)
                    } else {
                        finishDigitalKeyQuery(queryKey, 1)
                        L.write("QuaririaSecureKeyManager.getSecureKeyEnabledState:$state")
                    }
                }

                override fun onError(e: QuaririaException?) {
                    BluetoothFeatureHelper.logDebug(
                        "BlueToothManager.isNeedenableDigitalKey",
                        "getSecureKeyEnabledState failed, vin=$targetVin, ${BluetoothFeatureHelper.buildQuaririaErrorDebugInfo(e)}"
                    )
                    // The waiters are answered before the error is posted to RxBus.
                    finishDigitalKeyQuery(queryKey, 2)
                    RxBus.getDefault().post(QuaririaEDispose(e), "quaririaError")
                }
            })
        } else {
            BluetoothFeatureHelper.logDebug(
                "BlueToothManager.isNeedenableDigitalKey",
                "skip query because sdk not initialized, status=$initializationStatus"
            )
            finishDigitalKeyQuery(queryKey, 2)
        }
    }

    // 回调并清除该vin下所有等待中的查询
    private fun finishDigitalKeyQuery(vin: String, state: Int) {
        // The entry is removed and copied inside the lock, but the callbacks run outside it. The
        // lock is therefore not held during callbacks, and a callback that queries the same VIN
        // again starts a fresh query. An unknown VIN gives an empty list and does nothing.
        val callbacks = synchronized(digitalKeyQueryLock) {
            digitalKeyQueryCallbacks.remove(vin)?.toList().orEmpty()
        }
        callbacks.forEach { callback ->
            callback(state)
        }
    }

    //根据vin查找车辆，找不到时使用默认车辆
    private fun resolveTargetCar(vin: String?): CarModelPageData? {
        // A null or blank VIN returns the default car. Otherwise the trimmed VINs are compared, so
        // " ABC " matches a car whose vin is "ABC". A missing list or no match also returns the
        // default car.
        val targetVin = vin?.trim().orEmpty()
        if (targetVin.isEmpty()) {
            return DataManager.defaultCarInfoBean
        }
        return DataManager.allCarsInfoBean?.data?.pageData
            ?.firstOrNull { car -> car.vin?.trim().orEmpty() == targetVin }
            ?: DataManager.defaultCarInfoBean
    }

    @SuppressLint("MissingPermission")
    fun connectBlueTooth() {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        BluetoothFeatureHelper.logDebug(
            "BlueToothManager.connectBlueTooth",
            "start, adapterEnabled=${bluetoothAdapter.isEnabled}, ${BluetoothFeatureHelper.buildVehicleDebugInfo()}"
        )
        // Connects only when the adapter is enabled, and always with the default car's VIN and the
        // stored BLE MAC address, never a caller-chosen vehicle.
        if (bluetoothAdapter.isEnabled) {
            L.i(DataManager.defaultCarInfoBean?.vin)
            L.i(DataManager.bleInfo?.data?.bleMacAddress)
            QuaririaSecureKeyManager.connectVehicleAutomatic(
                QuaririaVehicleProperty().setBleId(DataManager.bleInfo?.data?.bleMacAddress).setVen(DataManager.defaultCarInfoBean?.vin).setVin(DataManager.defaultCarInfoBean?.vin)
            )
        } else {
            BluetoothFeatureHelper.logDebug(
                "BlueToothManager.connectBlueTooth",
                "skip connect because adapter disabled"
            )
        }
    }

    /**
     * 返回初始化状态
     * 0成功
     * 非0 失败 需要初始化
     */
    fun isNeedenableInitialization(result: (Boolean) -> Unit) {
        val initializationStatus = QuaririaSecureKeyManager.getInitializationStatus()
        BluetoothFeatureHelper.logDebug(
            "BlueToothManager.isNeedenableInitialization",
            "initializationStatus=$initializationStatus"
        )
        // The callback means "needs initialization": status 0 gives false and any other status
        // gives true.
        if (initializationStatus == 0) {
            // 成功
            result(false)
        } else {
            result(true)
        }
    }

    /**
     * 获取已拥有的所有数字钥匙列表
     */
    fun getOwnedSecureKeys(result: (MutableList<CmdListData>?) -> Unit) {
        // Local to this call and captured by the callback, it lets the cached-key fallback be
        // delivered at most once if onError fires repeatedly.
        var throttleFirst = true;
        // Queries keys only for the default car's VIN.
        QuaririaSecureKeyManager.getOwnedSecureKeys(
            listOf(DataManager.defaultCarInfoBean?.vin), 6, 6, -1,
            object : QuaririaKeysCallback {
                override fun onSuccess(ownedKeyList: MutableList<QuaririaSecureKey>?, hasNext: Boolean) {
                    // Only the first returned key is used. An empty or null list reports null.
                    if (ownedKeyList.isNullOrEmpty().not()) {
                        result(formatData(ownedKeyList!![0]))
                    } else {
                        result(null)
                    }
                }

                override fun onError(e: QuaririaException?) {
                    // The error event is posted only when a network is available, so offline
                    // failures stay silent.
                    if (NetWorkUtils.hasNetwork(IApplication.getContext())) {
                        RxBus.getDefault().post(QuaririaEDispose(e), "quaririaError")
                    }
                    // Falls back to the key cached by an earlier formatData call.
                    if (DataManager.authoriedCmdListModel != null) {
                        if (throttleFirst) {
                            result(formatData(DataManager.authoriedCmdListModel))
                        }
                        throttleFirst = false;
                    } else {
                        result(null)
                    }
                }
            }
        )
    }


    //将钥匙权限格式化
    fun formatData(data: QuaririaSecureKey?): MutableList<CmdListData> {
        // CopyOnWriteArrayList lets the filtering loops below remove elements while iterating,
        // because each loop walks a snapshot.
        val fordata = CopyOnWriteArrayList<CmdListData>()
        // 创建 CmdListData 对象
        val locus = CmdListData("1", "上锁", "11100", "02,02", true, false)
        val unlock = CmdListData("2", "解锁", "11101", "01,01", true, false)
        val openTrunk = CmdListData("3", "开启后备箱", "11103", null, true, false)
        val cameraout = CmdListData("4", "闪灯寻车", "11102", null, true, false)
        val windowdown = CmdListData("5", "降窗", "11104", null, true, false)
        val windowup = CmdListData("6", "升窗", "11105", null, true, false)
        if (data!=null) {
            // Caches the raw key for getOwnedSecureKeys to use after an SDK error.
            DataManager.authoriedCmdListModel = data
            /**
            0：无任何权限
            1：锁车、解锁指令
            2：开启后备箱指令
            3：锁车、解锁指令 + 开启后备箱指令
            4：闪灯寻车指令
            5：锁车、解锁指令 + 闪灯寻车指令
            6：开启后备箱指令 + 闪灯寻车指令
            7：锁车、解锁指令 + 开启后备箱指令 + 闪灯寻车指令
             */
            val kpre = data.kpre.toString()
            val pre: String
            // A 13-character kpre uses its first digit, and any other length uses its first two.
            // For example, "3" followed by twelve more characters gives 3, which means lock,
            // unlock and trunk, while a 14-character value starting "12" gives 12.
            if (kpre.length == 13) {
                pre = kpre.substring(0, 1)
            } else {
                pre = kpre.substring(0, 2)
            }

            // The list above covers only 0–7. Values 8–16 add the window down/up pair to the older
            // combinations; 0, 11 and any other unmatched value add nothing.
            when (pre.toInt()) {
                1 -> {
                    fordata.add(locus)
                    fordata.add(unlock)
                }

                2 -> {
                    fordata.add(openTrunk)
                }

                3 -> {
                    fordata.add(locus)
                    fordata.add(unlock)
                    fordata.add(openTrunk)
                }

                4 -> {
                    fordata.add(cameraout)
                }

                5 -> {
                    fordata.add(locus)
                    fordata.add(unlock)
                    fordata.add(cameraout)
                }

                6 -> {
                    fordata.add(openTrunk)
                    fordata.add(cameraout)
                }

                7 -> {
                    fordata.add(locus)
                    fordata.add(unlock)
                    fordata.add(openTrunk)
                    fordata.add(cameraout)
                }

                8 -> {
                    fordata.add(windowdown)
                    fordata.add(windowup)
                }

                9 -> {
                    fordata.add(locus)
                    fordata.add(unlock)
                    fordata.add(windowdown)
                    fordata.add(windowup)
                }

                10 -> {
                    fordata.add(openTrunk)
                    fordata.add(windowdown)
                    fordata.add(windowup)
                }

                12 -> {
                    fordata.add(locus)
                    fordata.add(unlock)
                    fordata.add(openTrunk)
                    fordata.add(windowdown)
                    fordata.add(windowup)
                }

                13 -> {
                    fordata.add(cameraout)
                    fordata.add(windowdown)
                    fordata.add(windowup)
                }

                14 -> {
                    fordata.add(locus)
                    fordata.add(unlock)
                    fordata.add(cameraout)
                    fordata.add(windowdown)
                    fordata.add(windowup)
                }

                15 -> {
                    fordata.add(openTrunk)
                    fordata.add(cameraout)
                    fordata.add(windowdown)
                    fordata.add(windowup)
                }

                16 -> {
                    fordata.add(locus)
                    fordata.add(unlock)
                    fordata.add(openTrunk)
                    fordata.add(cameraout)
                    fordata.add(windowdown)
                    fordata.add(windowup)
                }
            }
        }

        //这里不需要循环添加了，用前面解析到的可用指令过滤后端的可用指令就可以了
        val datalist = CopyOnWriteArrayList<CmdListData>()

        // Copies the backend's Bluetooth command list only when it is present and non-empty.
        if (DataManager.remoteCmdListModel?.data?.bluetooth != null &&DataManager.remoteCmdListModel?.data?.bluetooth?.isNotEmpty()==true) {
            datalist.addAll(DataManager.remoteCmdListModel?.data?.bluetooth!!)
        }
        // 删除钥匙权限中没有的后端指令
        for (remote in datalist) {
            // contains relies on CmdListData equality; backend commands the key does not grant are
            // dropped.
            if (!fordata.contains(remote)) {
                datalist.remove(remote)
            }
        }

        // 删除后端指令中没有的钥匙权限指令
        for (remote in fordata){
            // Drops granted commands the backend does not offer, so the result is the intersection
            // in local order, using the locally built objects. If the backend list is absent, the
            // result is empty.
            if (!datalist.contains(remote)){
               fordata.remove(remote)
            }
        }

        // Only fordata is returned; datalist serves only as the filter.
        return fordata
    }
}
