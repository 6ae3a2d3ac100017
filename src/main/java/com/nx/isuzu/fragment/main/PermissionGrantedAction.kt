package com.nx.isuzu.fragment.main

/**
 * The grant path of the Bluetooth permission request: it goes on to the SDK initialization check.
 */
internal class PermissionGrantedAction(
    internal val owner: RequestBluetoothPermissionAction,
) : () -> Unit {
    override fun invoke() {
        NeedInitAction(this)()
    }
}
