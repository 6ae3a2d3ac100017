/*
 * Applies a fetched remote command list to the activity's find-car visibility on the UI thread,
 * using FindCarCommandResolver.find.
 */
package com.nx.isuzu.activity

import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.FindCarCommandResolver
import com.nx.isuzu.utils.VehicleControlModeCenter
import com.nx.kv.remote.model.CmdListData

class RemoteActionAvailabilityCallback internal constructor(
    private val activity: VehicleLocationMapActivity,
    private val vin: String
) : (List<CmdListData>?) -> Unit {
    override fun invoke(commands: List<CmdListData>?) {
        activity.runOnUiThread {
            // Drops the result if the default car has changed since the request for this vin, or
            // if Bluetooth mode is not selected for it.
            if (vin != DataManager.defaultCarInfoBean?.vin) return@runOnUiThread
            if (!VehicleControlModeCenter.isBluetoothSelected(vin)) return@runOnUiThread
            activity.bindFindCarVisibility(FindCarCommandResolver.find(commands, true))
        }
    }
}
