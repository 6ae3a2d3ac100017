/*
 * Resolves a vehicle's digital key state and merges concurrent requests per trimmed vin: the first
 * caller registers its callbacks and starts the work, and later callers only add theirs. The work
 * asks BlueToothManager whether SDK initialization is needed, initializes with the current user's
 * data if so, then queries the key state. finishSuccess or finishFailure takes the vin's whole
 * callback list under the lock and notifies every waiter.
 */
package com.nx.isuzu.utils

import android.app.Activity
import android.content.Context
import com.nx.isuzu.ble.AppInitManager
import com.nx.isuzu.ble.BlueToothManager
import com.nx.isuzu.ble.TestUser
import com.nx.kv.baselibrary.log.L

/**
 * 数字钥匙状态统一解析器。
 *
 * 合并同一车辆的并发请求，按需初始化 SDK 后查询数字钥匙状态。
 */
object BluetoothDigitalKeyStateResolver {

    private data class Callbacks(
        val onResolved: (Int) -> Unit,
        val onInitializationFailed: (String) -> Unit
    )

    private val lock = Any()
    private val pendingCallbacks = linkedMapOf<String, MutableList<Callbacks>>()

    fun resolve(
        activity: Activity,
        vin: String?,
        bleMacAddress: String?,
        onResolved: (Int) -> Unit,
        onFailed: (String) -> Unit,
        onInitializationFailed: (String) -> Unit = onFailed
    ) {
        val safeVin = vin?.trim().orEmpty()
        BluetoothFeatureHelper.logDebug(
            "BluetoothDigitalKeyStateResolver.resolve",
            "start, vin=$safeVin, bleMac=${bleMacAddress.orEmpty()}"
        )
        /**
         * Input failures call onFailed directly and never register callbacks, so they leave any
         * pending request untouched.
         */
        if (safeVin.isEmpty()) {
            onFailed("暂无车辆信息")
            return
        }
        if (bleMacAddress.isNullOrBlank()) {
            onFailed("当前车辆暂不支持蓝牙钥匙")
            return
        }

        var shouldWaitExistingRequest = false
        /**
         * Checking and inserting under one lock means only one caller per vin starts the SDK work.
         */
        synchronized(lock) {
            val callbackList = pendingCallbacks[safeVin]
            if (callbackList == null) {
                pendingCallbacks[safeVin] = mutableListOf(
                    Callbacks(onResolved, onInitializationFailed)
                )
            } else {
                callbackList.add(
                    Callbacks(onResolved, onInitializationFailed)
                )
                shouldWaitExistingRequest = true
            }
        }

        /**
         * A joined caller's onFailed is never stored, so it hears only onResolved or
         * onInitializationFailed from the running request.
         */
        if (shouldWaitExistingRequest) {
            BluetoothFeatureHelper.logDebug(
                "BluetoothDigitalKeyStateResolver.resolve",
                "join existing request, vin=$safeVin"
            )
            return
        }

        /**
         * Only the first caller's activity is used, because the merge is keyed by vin alone.
         */
        BlueToothManager.isNeedenableInitialization { needInit ->
            if (needInit) {
                initializeSdk(activity, safeVin, bleMacAddress)
            } else {
                queryState(safeVin)
            }
        }
    }

    private fun initializeSdk(activity: Activity, vin: String, bleMacAddress: String?) {
        val userInfoBean = DataManager.userInfoBean
        // The phone number and id passed here are null when no user info is cached.
        TestUser.init(
            userInfoBean?.data?.phoneNumber,
            userInfoBean?.data?.id,
            vin,
            bleMacAddress
        )
        AppInitManager.initSDK(activity as Context, object : AppInitManager.Callback {
            override fun onSuccess() {
                BluetoothFeatureHelper.logDebug("BluetoothDigitalKeyStateResolver.initializeSdk", "success, vin=$vin")
                queryState(vin)
            }

            override fun onFail(errorMsg: String?) {
                BluetoothFeatureHelper.logDebug(
                    "BluetoothDigitalKeyStateResolver.initializeSdk",
                    "failed, vin=$vin, ${BluetoothFeatureHelper.buildInitErrorDebugInfo(errorMsg)}"
                )
                // Messages containing "4000" skip this log line but still fail every waiting
                // caller.
                if (errorMsg?.contains("4000") != true) {
                    L.i("初始化失败:，$errorMsg")
                }
                finishFailure(vin, BluetoothFeatureHelper.resolveInitializationErrorMessage(errorMsg))
            }
        })
    }

    private fun queryState(vin: String) {
        BlueToothManager.isNeedenableDigitalKey(vin) { state ->
            BluetoothFeatureHelper.logDebug("BluetoothDigitalKeyStateResolver.queryState", "vin=$vin, result=$state")
            finishSuccess(vin, state)
        }
    }

    private fun finishSuccess(vin: String, state: Int) {
        // Removing the list closes the merge window, so a resolve after this point starts a new
        // request, and the callbacks run outside the lock.
        val callbacks = synchronized(lock) {
            // With orEmpty, a second completion for the same vin does nothing.
            pendingCallbacks.remove(vin).orEmpty().toList()
        }
        callbacks.forEach { callback ->
            callback.onResolved(state)
        }
    }

    private fun finishFailure(vin: String, message: String) {
        val callbacks = synchronized(lock) {
            pendingCallbacks.remove(vin).orEmpty().toList()
        }
        callbacks.forEach { callback ->
            callback.onInitializationFailed(message)
        }
    }
}
