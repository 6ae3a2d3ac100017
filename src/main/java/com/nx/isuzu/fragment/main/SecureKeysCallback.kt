/*
 * Posts the owned secure-key command list, even when it is null, to the UI thread for binding.
 */
package com.nx.isuzu.fragment.main

import com.nx.kv.remote.model.CmdListData

internal class SecureKeysCallback(
    internal val owner: SecureKeysRunnable,
) : (List<CmdListData>?) -> Unit {
    override fun invoke(data: List<CmdListData>?) {
        owner.owner.activity.runOnUiThread(
            AuthorizedCommandsRunnable(this, data)
        )
    }
}
