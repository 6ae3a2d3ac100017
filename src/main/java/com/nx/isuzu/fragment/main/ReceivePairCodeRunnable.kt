/*
 * Passes a received pair code, which may be null, to the controller to show.
 */
package com.nx.isuzu.fragment.main

internal class ReceivePairCodeRunnable(
    private val listener: CarRemoteControllerVehicleConnectListener,
    private val pairCode: String?
) : Runnable {
    override fun run() {
        listener.controller.showPairCode(pairCode)
    }
}
