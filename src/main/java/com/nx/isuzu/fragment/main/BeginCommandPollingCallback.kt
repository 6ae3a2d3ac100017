/*
 * Handles one polling result by storing fresh vehicle data only when it is still relevant, then
 * reporting the outcome.
 */
package com.nx.isuzu.fragment.main

import com.nx.isuzu.utils.DataManager

internal class BeginCommandPollingCallback(
    private val request: BeginCommandPollRequest,
    private val vin: String,
    private val onResult: (Boolean) -> Unit,
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        // The fetch must succeed, the session must still be active and the VIN must still be the
        // default car; otherwise the data is discarded.
        if (success &&
            request.controller.isActiveSession(request.session) &&
            vin == DataManager.defaultCarInfoBean?.vin
        ) {
            DataManager.carRealTimeBean = request.controller.carsManageViewModel.carRealTimeModel.value?.data
            request.controller.onVehicleStatusChanged()
        }
        // Runs in every case, so the poller always gets an answer.
        onResult(success)
    }
}
