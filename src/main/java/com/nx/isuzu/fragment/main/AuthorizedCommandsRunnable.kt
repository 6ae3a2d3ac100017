/*
 * Binds the command list that the controller filters, but only while the originating request is
 * still current.
 */
package com.nx.isuzu.fragment.main

import com.nx.kv.remote.model.CmdListData

internal class AuthorizedCommandsRunnable(
    private val owner: SecureKeysCallback,
    private val data: List<CmdListData>?,
) : Runnable {
    override fun run() {
        // Walks SecureKeysCallback, then SecureKeysRunnable, to AuthorizedInitCallback; a stale
        // request drops the data.
        if (owner.owner.owner.isCurrentRequest()) {
            owner.owner.owner.controller.bindRemoteActions(
                owner.owner.owner.controller.filterRemoteCommands(data)
            )
        }
    }
}
