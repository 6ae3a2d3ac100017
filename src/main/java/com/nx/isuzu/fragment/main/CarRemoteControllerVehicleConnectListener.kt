/*
 * Forwards each vehicle connection callback from the key library to the hosting activity's UI
 * thread, wrapping the event and its data in a runnable that also receives this listener. When the
 * fragment has no attached activity, the `?.` call skips `runOnUiThread`, so the event is dropped.
 */
package com.nx.isuzu.fragment.main

import com.quariria.key.exception.QuaririaException
import com.quariria.key.listener.VehicleConnectListener

class CarRemoteControllerVehicleConnectListener(val controller: CarRemoteController) : VehicleConnectListener() {
    override fun onConnected(vin: String?) {
        // Only this callback takes a nullable vin, so `ConnectedRunnable` may receive null.
        controller.fragment.activity?.runOnUiThread(ConnectedRunnable(this, vin))
    }

    override fun onConnectFail(vin: String, exception: QuaririaException) {
        controller.fragment.activity?.runOnUiThread(ConnectFailRunnable(this, vin, exception))
    }

    override fun onDisconnect(vin: String) {
        controller.fragment.activity?.runOnUiThread(DisconnectRunnable(this, vin))
    }

    override fun onReceivePairCode(vin: String, pairCode: String) {
        // The vin is not passed on; only the pair code reaches the runnable.
        controller.fragment.activity?.runOnUiThread(ReceivePairCodeRunnable(this, pairCode))
    }

    override fun onPairCompleted() {
        controller.fragment.activity?.runOnUiThread(PairCompletedRunnable(this))
    }

}
