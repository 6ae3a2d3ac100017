/*
 * Routes a vehicle's Bluetooth feature requests to the member-invite page, the key-manager page or
 * the activation page, passing vin, vehicle id, BLE MAC and BLE serial as intent extras. The entry
 * methods first ask BluetoothDigitalKeyStateResolver for a state: 0 opens the target page
 * directly, 1 opens BluetoothActiveActivity with the intended next action, and anything else shows
 * a toast. The target-page methods skip that state check. The invite path also queries
 * QuaririaSecureKeyManager for shared keys under the trimmed vin, and continues only when fewer
 * than five are returned or the call fails with code 9999. A loading dialog covers that query, and
 * each callback dismisses it before checking whether the activity is still alive.
 */
package com.nx.isuzu.utils

import android.app.Activity
import android.content.Intent
import android.os.Build
import com.quariria.key.QuaririaSecureKeyManager
import com.quariria.key.business.bean.QuaririaSecureKey
import com.quariria.key.callback.QuaririaKeysCallback
import com.quariria.key.exception.QuaririaException
import com.nx.isuzu.activity.BluetoothActiveActivity
import com.nx.isuzu.activity.BluetoothKeyManagerActivity
import com.nx.isuzu.activity.InviteMemberActivity
import com.nx.isuzu.widget.BluetoothInitializationErrorDialog
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.widget.dialog.QMUITipDialog
import com.nx.kv.cc.widget.DialogUtil

/**
 * 蓝牙功能入口跳转封装。
 *
 * 先判断是否需要初始化，再决定跳转初始化页，还是继续打开授权/钥匙管理。
 */
object BluetoothFeatureEntryNavigator {

    /**
     * Unpacks the target's four fields and delegates to the string-based overload, so both forms
     * share one code path.
     */
    fun openAuthorizeTargetPage(
        activity: Activity,
        target: BluetoothFeatureHelper.VehicleEntryTarget,
        requestCode: Int? = null,
        onNavigated: (() -> Unit)? = null
    ) {
        openAuthorizeTargetPage(
            activity = activity,
            vin = target.vin,
            vehicleId = target.vehicleId,
            bleMacAddress = target.bleMacAddress,
            bleSn = target.bleSn,
            requestCode = requestCode,
            onNavigated = onNavigated
        )
    }

    /**
     * Opens InviteMemberActivity without consulting the initialization state, but only after the
     * shared-key count check allows it; a blank vin stops here with a toast, and onNavigated is
     * then never called.
     */
    fun openAuthorizeTargetPage(
        activity: Activity,
        vin: String?,
        vehicleId: String?,
        bleMacAddress: String?,
        bleSn: String? = null,
        requestCode: Int? = null,
        onNavigated: (() -> Unit)? = null
    ) {
        ensureInviteMemberAvailable(activity, vin) {
            // This runs inside runOnUiThread from the key query callback, so the page start,
            // requestCode and onNavigated all take effect only after the query answers.
            openTargetPage(
                activity = activity,
                vin = vin,
                vehicleId = vehicleId,
                bleMacAddress = bleMacAddress,
                bleSn = bleSn,
                nextAction = "invite_member",
                requestCode = requestCode,
                onNavigated = onNavigated
            )
        }
    }

    /**
     * Target-object form of the unchecked key-manager open; delegates field by field like the
     * authorize variant.
     */
    fun openKeyManagerTargetPage(
        activity: Activity,
        target: BluetoothFeatureHelper.VehicleEntryTarget,
        requestCode: Int? = null,
        onNavigated: (() -> Unit)? = null
    ) {
        openKeyManagerTargetPage(
            activity = activity,
            vin = target.vin,
            vehicleId = target.vehicleId,
            bleMacAddress = target.bleMacAddress,
            bleSn = target.bleSn,
            requestCode = requestCode,
            onNavigated = onNavigated
        )
    }

    /**
     * Unlike the authorize variant, this goes straight to BluetoothKeyManagerActivity with no
     * state check and no shared-key count check.
     */
    fun openKeyManagerTargetPage(
        activity: Activity,
        vin: String?,
        vehicleId: String?,
        bleMacAddress: String?,
        bleSn: String? = null,
        requestCode: Int? = null,
        onNavigated: (() -> Unit)? = null
    ) {
        openTargetPage(
            activity = activity,
            vin = vin,
            vehicleId = vehicleId,
            bleMacAddress = bleMacAddress,
            bleSn = bleSn,
            nextAction = "key_manager",
            requestCode = requestCode,
            onNavigated = onNavigated
        )
    }

    /**
     * Target-object form of the state-checked authorize entry.
     */
    fun openAuthorizeEntry(
        activity: Activity,
        target: BluetoothFeatureHelper.VehicleEntryTarget
    ) {
        openAuthorizeEntry(
            activity = activity,
            vin = target.vin,
            vehicleId = target.vehicleId,
            bleMacAddress = target.bleMacAddress,
            bleSn = target.bleSn
        )
    }

    /**
     * Checks the initialization state before the invite flow; no requestCode or callback is passed
     * down, so nothing reports back to the caller.
     */
    fun openAuthorizeEntry(
        activity: Activity,
        vin: String?,
        vehicleId: String?,
        bleMacAddress: String?,
        bleSn: String? = null
    ) {
        openEntry(activity, vin, vehicleId, bleMacAddress, bleSn, "invite_member")
    }

    fun openKeyManagerEntry(
        activity: Activity,
        target: BluetoothFeatureHelper.VehicleEntryTarget
    ) {
        openKeyManagerEntry(
            activity = activity,
            vin = target.vin,
            vehicleId = target.vehicleId,
            bleMacAddress = target.bleMacAddress,
            bleSn = target.bleSn
        )
    }

    fun openKeyManagerEntry(
        activity: Activity,
        vin: String?,
        vehicleId: String?,
        bleMacAddress: String?,
        bleSn: String? = null
    ) {
        // Same state check as the authorize entry, with nextAction set to key_manager.
        openEntry(activity, vin, vehicleId, bleMacAddress, bleSn, "key_manager")
    }

    private fun openEntry(
        activity: Activity,
        vin: String?,
        vehicleId: String?,
        bleMacAddress: String?,
        bleSn: String?,
        nextAction: String
    ) {
        // The first lambda handles a resolved state, the second shows a message as a toast, and
        // the third shows a message in BluetoothInitializationErrorDialog.
        BluetoothDigitalKeyStateResolver.resolve(
            activity,
            vin,
            bleMacAddress,
            { state ->
                // 0：已初始化，直接打开目标页；1：未初始化，先进入初始化页
                when (state) {
                    0 -> {
                        // Invite goes back through openAuthorizeTargetPage so the shared-key limit
                        // still applies after a state of 0; any other action opens its page
                        // directly.
                        if (nextAction == "invite_member") {
                            openAuthorizeTargetPage(activity, vin, vehicleId, bleMacAddress, bleSn)
                        } else {
                            openTargetPage(activity, vin, vehicleId, bleMacAddress, bleSn, nextAction)
                        }
                    }
                    1 -> {
                        // The wanted action is forwarded as extra_next_action, and the activation
                        // page is started plainly, without a request code and without the
                        // shared-key check.
                        openActivationPage(activity, vin, vehicleId, bleMacAddress, bleSn, nextAction)
                    }
                    else -> {
                        L.showShort("暂未获取到蓝牙状态，请稍后再试")
                    }
                }
            },
            { message ->
                L.showShort(message)
            },
            { message ->
                BluetoothInitializationErrorDialog.show(activity, message)
            }
        )
    }

    private fun openTargetPage(
        activity: Activity,
        vin: String?,
        vehicleId: String?,
        bleMacAddress: String?,
        bleSn: String?,
        nextAction: String,
        requestCode: Int? = null,
        onNavigated: (() -> Unit)? = null
    ) {
        // Any nextAction other than invite_member, including an unexpected string, selects the
        // key-manager page.
        val targetActivity = if (nextAction == "invite_member") {
            InviteMemberActivity::class.java
        } else {
            BluetoothKeyManagerActivity::class.java
        }

        val intent = Intent(activity, targetActivity).apply {
            putVehicleExtras(vin, vehicleId, bleMacAddress, bleSn)
        }

        // With a requestCode the result comes back to this activity's onActivityResult; without
        // one it is a plain start.
        if (requestCode != null) {
            activity.startActivityForResult(intent, requestCode)
        } else {
            activity.startActivity(intent)
        }
        // onNavigated runs right after the start call, whichever start form was used, not after
        // the new page has opened.
        onNavigated?.invoke()
    }

    private fun openActivationPage(
        activity: Activity,
        vin: String?,
        vehicleId: String?,
        bleMacAddress: String?,
        bleSn: String?,
        nextAction: String
    ) {
        Intent(activity, BluetoothActiveActivity::class.java).apply {
            putVehicleExtras(vin, vehicleId, bleMacAddress, bleSn)
            putExtra("extra_next_action", nextAction)
        }.also(activity::startActivity)
    }

    /**
     * One fixed set of extra keys is written for all three destinations; null values are put as
     * they are, and the receiving page must handle them.
     */
    private fun Intent.putVehicleExtras(
        vin: String?,
        vehicleId: String?,
        bleMacAddress: String?,
        bleSn: String?
    ) {
        putExtra("extra_vin", vin)
        putExtra("extra_vehicle_id", vehicleId)
        putExtra("extra_ble_mac", bleMacAddress)
        putExtra("extra_ble_sn", bleSn)
    }

    private fun ensureInviteMemberAvailable(
        activity: Activity,
        vin: String?,
        onAllowed: () -> Unit
    ) {
        // Trimming makes a whitespace-only vin count as missing; for example, vin "  ABC " is
        // queried and logged as "ABC".
        val normalizedVin = vin?.trim().orEmpty()
        if (normalizedVin.isEmpty()) {
            L.showShort("暂无车辆信息")
            return
        }

        val loading = showInviteMemberAvailabilityLoading(activity)
        // The list holds only this one vin; the numeric arguments are passed to the library
        // unchanged.
        QuaririaSecureKeyManager.getSharedSecureKeys(
            arrayListOf(normalizedVin),
            4,
            6,
            -1,
            object : QuaririaKeysCallback {
                override fun onSuccess(
                    secureKeys: MutableList<QuaririaSecureKey>?,
                    hasMore: Boolean
                ) {
                    activity.runOnUiThread {
                        // Dismissal comes before the liveness check so the dialog is closed even
                        // when the activity is finishing or destroyed.
                        dismissInviteMemberAvailabilityLoading(loading)
                        if (isActivityUnavailable(activity)) {
                            return@runOnUiThread
                        }

                        // A null list counts as 0 keys, and hasMore is only logged, so the limit
                        // is judged on this returned list alone: 4 keys allow navigation, while 5
                        // or more show the limit toast.
                        val currentCount = secureKeys?.size ?: 0
                        BluetoothFeatureHelper.logDebug(
                            "BluetoothFeatureEntryNavigator.ensureInviteMemberAvailable",
                            "vin=$normalizedVin, currentCount=$currentCount, hasMore=$hasMore"
                        )
                        if (currentCount >= 5) {
                            L.showShort("授权用户已达上限")
                            return@runOnUiThread
                        }
                        onAllowed()
                    }
                }

                override fun onError(quaririaException: QuaririaException?) {
                    // As on success, the dialog is dismissed first, and nothing further happens if
                    // the activity is gone.
                    activity.runOnUiThread {
                        dismissInviteMemberAvailabilityLoading(loading)
                        if (isActivityUnavailable(activity)) {
                            return@runOnUiThread
                        }

                        // 错误码 9999 视为查询结果为空，允许继续授权
                        if (quaririaException != null && quaririaException.errorCode == 9999) {
                            BluetoothFeatureHelper.logDebug(
                                "BluetoothFeatureEntryNavigator.ensureInviteMemberAvailable",
                                "vin=$normalizedVin, empty_result_by_error_code=9999"
                            )
                            onAllowed()
                            return@runOnUiThread
                        }

                        BluetoothFeatureHelper.logDebug(
                            "BluetoothFeatureEntryNavigator.ensureInviteMemberAvailable",
                            "vin=$normalizedVin, ${BluetoothFeatureHelper.buildQuaririaErrorDebugInfo(quaririaException)}"
                        )
                        // Any other error, including a null exception, is turned into a message by
                        // QuaririaEDispose and shown as a toast, and onAllowed is not called.
                        L.showShort(QuaririaEDispose(quaririaException))
                    }
                }
            }
        )
    }

    /**
     * Returns null when the activity is finishing or destroyed or the dialog fails to show, so
     * callers must accept a missing dialog.
     */
    private fun showInviteMemberAvailabilityLoading(activity: Activity): QMUITipDialog? {
        if (isActivityUnavailable(activity)) {
            return null
        }

        return try {
            DialogUtil.showDialog(activity, "加载中")
        } catch (throwable: Throwable) {
            BluetoothFeatureHelper.logDebug(
                "BluetoothFeatureEntryNavigator.ensureInviteMemberAvailable",
                "show loading failed: ${throwable.message}"
            )
            null
        }
    }

    /**
     * Null-safe, and swallows failures so a dismiss error cannot stop the allow or deny decision
     * that follows it in the callbacks.
     */
    private fun dismissInviteMemberAvailabilityLoading(loading: QMUITipDialog?) {
        try {
            loading?.dismiss()
        } catch (throwable: Throwable) {
            BluetoothFeatureHelper.logDebug(
                "BluetoothFeatureEntryNavigator.ensureInviteMemberAvailable",
                "dismiss loading failed: ${throwable.message}"
            )
        }
    }

    private fun isActivityUnavailable(activity: Activity): Boolean {
        // Activity.isDestroyed exists only from API 17, so on older releases only isFinishing is
        // checked.
        return activity.isFinishing || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed)
    }
}
