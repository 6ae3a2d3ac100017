/*
 * Runs after a successful init and fetches the owned secure keys, but only while the request is
 * still current.
 */
package com.nx.isuzu.fragment.main

import com.nx.isuzu.ble.BlueToothManager

internal class SecureKeysRunnable(
    internal val owner: AuthorizedInitCallback,
) : Runnable {
    override fun run() {
        if (!owner.isCurrentRequest()) {
            return
        }
        BlueToothManager.getOwnedSecureKeys(SecureKeysCallback(this))
    }
}
