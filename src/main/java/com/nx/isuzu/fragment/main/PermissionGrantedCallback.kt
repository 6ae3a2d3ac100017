/*
 * If initialization is needed, it initializes the SDK with the same autoConnectOnly flag;
 * otherwise it goes straight to activeQuariria.
 */
package com.nx.isuzu.fragment.main

import com.nx.isuzu.utils.BluetoothFeatureHelper

internal class PermissionGrantedCallback(
    private val owner: NeedInitAction,
) : (Boolean) -> Unit {
    override fun invoke(needInit: Boolean) {
        BluetoothFeatureHelper.logDebug(
            "CarRemoteController.requestBlueToothPermission",
            "permission granted, needInit=$needInit, autoConnectOnly=${owner.owner.autoConnectOnly}"
        )
        if (needInit) {
            // owner.owner is the PermissionGrantedAction that started this chain.
            owner.owner.controller.initSDK(autoConnectOnly = owner.owner.autoConnectOnly)
        } else {
            owner.owner.controller.activeQuariria(owner.owner.autoConnectOnly)
        }
    }
}
