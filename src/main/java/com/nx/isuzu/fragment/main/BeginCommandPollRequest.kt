/*
 * Given a VIN and a result callback, asks the view model for that car's real-time data and carries
 * the session along for later checks.
 */
package com.nx.isuzu.fragment.main

internal class BeginCommandPollRequest(
    internal val controller: CarRemoteController,
    internal val session: CarRemoteController.CommandSession,
) : (String, (Boolean) -> Unit) -> Unit {
    override fun invoke(vin: String, onResult: (Boolean) -> Unit) {
        controller.carsManageViewModel.getCarRealTimeDataForPolling(
            vin,
            BeginCommandPollingCallback(this, vin, onResult),
        )
    }
}
