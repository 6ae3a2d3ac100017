package com.nx.isuzu.fragment.main

import com.nx.isuzu.ble.BlueToothManager

class BluetoothEnableAction(private val fragment:FirstFragment) : () -> Unit{
    override fun invoke() {
        // If initialization is needed the SDK is initialized, and otherwise activeQuariria runs.
        BlueToothManager.isNeedenableInitialization { it ->
            if (it) {
                fragment.initSDK()
            } else {
                fragment.activeQuariria()
            }
        }
    }
}
