/*
 * Polls the status of a sent remote command: each new send result restarts a two-second timer that
 * requests the status by sendId until mStop is set or the countdown ends, then clears the sending
 * state and dialogs.
 */
package com.nx.isuzu.fragment.main

import android.arch.lifecycle.Observer

import com.nx.kv.baselibrary.log.L
import com.nx.kv.remote.model.RemoteSendModel
import com.trello.rxlifecycle2.android.FragmentEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

import java.util.concurrent.TimeUnit

class RemoteStatusObserver(private val fragment: FirstFragment) : Observer<RemoteSendModel> {
    private var pollDisposable: Disposable? = null
    override fun onChanged(data: RemoteSendModel?) {
        if (data == null) {
            fragment!!.tempDialog?.dismiss()
            return
        }
        // Disposing the previous poll keeps one timer per observer; fragment destruction also ends
        // it.
        pollDisposable?.dispose()
        fragment.mStop = false
        // Ticks 1 to 120 start at once, 2 seconds apart; mapped to 99, 98 and so on, at most 99
        // polls run before tick 100 maps to 0, about 198 seconds in.
        pollDisposable = Observable.intervalRange(1, 120, 0, 2, TimeUnit.SECONDS)
                .takeWhile {
                    L.i("will poll:" + fragment!!.mStop)
                    return@takeWhile !fragment.mStop
                }
                .map(CountdownMapper)
                .compose(fragment.bindUntilEvent<Long>(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = {
                    if (it > 0) {
                        L.i("polling:" + it)
                        fragment.remoteViewModel.getRemoteStatus(data.data.sendId)
                    } else {
                        // Setting mStop makes takeWhile end the stream at the next tick.
                        fragment.mStop = true
                        fragment.tempDialog?.dismiss()
                        fragment.remoteViewModel.sendingCmd = false
                        fragment.hideProgress()
                        fragment.hideDialog()
                    }
                })
    }
}
