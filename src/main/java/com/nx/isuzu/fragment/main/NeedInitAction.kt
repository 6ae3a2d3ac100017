/*
 * After permission is granted, asks BlueToothManager whether initialization is needed and passes
 * the answer on.
 */
package com.nx.isuzu.fragment.main

import com.nx.isuzu.ble.BlueToothManager

internal class NeedInitAction(
    internal val owner: PermissionGrantedAction,
) : () -> Unit {
    override fun invoke() {
        BlueToothManager.isNeedenableInitialization(PermissionGrantedCallback(this))
    }
}
