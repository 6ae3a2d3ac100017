/*
 * Converts the chosen command list item into its command type and runs the controller's existing
 * code check with it.
 */
package com.nx.isuzu.fragment.main

import com.nx.kv.remote.model.CmdListData

internal class RemoteChoiceCommandAction(
    private val command: CmdListData,
    private val controller: CarRemoteController,
) : () -> Unit {
    override fun invoke() {
        controller.checkExistCode(controller.toCmdType(command))
    }
}
