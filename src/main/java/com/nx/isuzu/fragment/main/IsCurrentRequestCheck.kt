package com.nx.isuzu.fragment.main

import com.nx.isuzu.utils.DataManager

// True while the request still belongs to the current default vehicle and signed-in user.
class IsCurrentRequestCheck(
    private val controller: CarRemoteController,
    private val vin: String,
    private val userId: String
) : () -> Boolean {
    /**
     * Evaluated afresh on each call, and all five conditions must still hold, or the pending
     * result is ignored.
     */
    override fun invoke(): Boolean {
        return controller.fragment.isAdded &&
            controller.blueCmd &&
            controller.isAuthorizedVehicle() &&
            vin == DataManager.defaultCarInfoBean?.vin &&
            userId == DataManager.userInfoBean?.data?.id
    }
}
