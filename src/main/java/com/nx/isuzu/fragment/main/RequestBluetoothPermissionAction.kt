package com.nx.isuzu.fragment.main

import android.support.v4.app.FragmentActivity

import com.nx.isuzu.utils.BluetoothFeatureHelper
import com.nx.isuzu.utils.PermissionHelper
import com.nx.kv.baselibrary.log.L

/**
 * On denial the in-flight auto-connect flag is cleared so a later attempt can start again. The
 * grant path goes to PermissionGrantedAction, which receives this action and so its autoConnectOnly.
 */
internal class RequestBluetoothPermissionAction(
    val fragmentActivity: FragmentActivity,
    val controller: CarRemoteController,
    val autoConnectOnly: Boolean
) : () -> Unit {
    override fun invoke() {
        PermissionHelper.requestBLEUnify(
            fragmentActivity,
            "\"示例车钥匙\"申请蓝牙权限说明",
            "申请蓝牙权限是用于扫描并连接车辆蓝牙钥匙",
            {
                BluetoothFeatureHelper.logDebug(
                    "CarRemoteController.requestBlueToothPermission", "ble permission denied"
                )
                controller.bluetoothAutoConnectInFlight = false
                controller.callbacks.hideDialog()
                L.showShort("未授权权限，部分功能不能使用!")
            },
            PermissionGrantedAction(this)
        )
    }
}
