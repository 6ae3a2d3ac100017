/*
 * Hides the pair code and the controller's dialog once pairing is done.
 */
package com.nx.isuzu.fragment.main

internal class PairCompletedRunnable(private val listener: CarRemoteControllerVehicleConnectListener) : Runnable {
    override fun run() {
        listener.controller.hidePairCode()
        listener.controller.callbacks.hideDialog()
    }
}
