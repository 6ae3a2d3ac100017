package com.nx.isuzu.ble

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.blankj.rxbus.RxBus
import com.nx.isuzu.utils.BluetoothConnectionStateCenter
import com.nx.kv.baselibrary.log.L

/**
 * Follows the phone's Bluetooth switch (BluetoothAdapter.ACTION_STATE_CHANGED, registered by
 * MainTabActivity): switching on posts RxBus "BlueOpen"; switching off drops every vehicle
 * connection from BluetoothConnectionStateCenter, since none survives it.
 */
class BluetoothStatusReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != BluetoothAdapter.ACTION_STATE_CHANGED) return
        when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
            BluetoothAdapter.STATE_ON -> {
                L.i("bluetooth on")
                RxBus.getDefault().post("STATE_ON", "BlueOpen")
            }
            BluetoothAdapter.STATE_OFF -> {
                L.i("bluetooth off")
                BluetoothConnectionStateCenter.clearAll()
            }
        }
    }
}
