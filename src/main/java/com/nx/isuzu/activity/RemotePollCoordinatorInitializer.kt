/*
 * Builds the activity's RemotePollCoordinator, wiring two lifecycle bindings, status and
 * real-time-data fetches through the view models, and a supplier for the default car's vin.
 */
package com.nx.isuzu.activity

import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.RemotePollCoordinator

class RemotePollCoordinatorInitializer internal constructor(
    private val activity: VehicleLocationMapActivity
) : () -> RemotePollCoordinator {
    /**
     * The last three suppliers always return false.
     */
    override fun invoke(): RemotePollCoordinator = RemotePollCoordinator(
        { activity.bindToLifecycle<Long>() },
        { activity.bindToLifecycle<Long>() },
        { vin, onResult -> activity.remoteViewModel.getRemoteStatusForPolling(vin, onResult) },
        { vin, onResult -> activity.carsManageViewModel.getCarRealTimeDataForPolling(vin, onResult) },
        { DataManager.defaultCarInfoBean?.vin },
        { false },
        { false },
        { false }
    )
}
