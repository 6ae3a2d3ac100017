/*
 * Stores each emitted remote list model in DataManager, including null, replacing any earlier
 * value.
 */
package com.nx.isuzu.fragment.main

import android.arch.lifecycle.Observer
import com.nx.isuzu.utils.DataManager
import com.nx.kv.remote.model.RemoteListModel

object RemoteListModelObserver : Observer<RemoteListModel> {
    override fun onChanged(it: RemoteListModel?) {
        DataManager.remoteListModel = it
    }
}
