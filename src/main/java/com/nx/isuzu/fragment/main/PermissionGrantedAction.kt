package com.nx.isuzu.fragment.main

/**
 * The grant path of the Bluetooth permission request: it goes on to the SDK initialization check,
 * for the same controller and with the same autoConnectOnly.
 */
internal class PermissionGrantedAction(
    internal val owner: RequestBluetoothPermissionAction,
) : () -> Unit {
    internal val controller: CarRemoteController get() = owner.controller
    internal val autoConnectOnly: Boolean get() = owner.autoConnectOnly

    override fun invoke() {
        NeedInitAction(this)()
    }
}
