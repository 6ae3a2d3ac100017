/*
 * Holds one process-wide record of which VIN, if any, is in Bluetooth control mode.
 */
package com.nx.isuzu.utils

object VehicleControlModeCenter {

    private var selectedVin: String? = null
    private var bluetoothSelected: Boolean = false

    fun isBluetoothSelected(vin: String?): Boolean {
        // Example: after select("A", true), a query for "A" returns true, while a query for "B" or
        // a blank VIN returns false.
        return !vin.isNullOrBlank() && vin == selectedVin && bluetoothSelected
    }

    fun select(vin: String?, bluetooth: Boolean) {
        // A null or blank VIN clears the selection, and then Bluetooth is forced to false.
        selectedVin = vin?.takeIf { it.isNotBlank() }
        bluetoothSelected = selectedVin != null && bluetooth
    }
}
