/*
 * Handles each countdown value from the remote-status poll: while it is positive, asks again for
 * the sent command's status.
 */
package com.nx.isuzu.fragment.main

import com.nx.kv.baselibrary.log.L
import com.nx.kv.remote.model.RemoteSendModel

internal class SecondFragmentPollTickAction(
    private val outer: SecondFragmentRemoteStatusObserver,
    private val remoteSendModel: RemoteSendModel
) : (Long) -> Unit {
    override fun invoke(it: Long) {
        if (it > 0) {
            L.i("se" + it)
            outer.fragment.remoteViewModel.getRemoteStatus(remoteSendModel.data?.sendId)

        } else {
            // At zero or below, sets mStop and hides the progress and loading dialogs.
            outer.fragment.mStop = true
            outer.fragment.hideProgress()
            outer.fragment.hideDialog()
        }
    }

}
