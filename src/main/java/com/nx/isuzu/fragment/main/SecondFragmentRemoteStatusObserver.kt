/*
 * Starts a status poll whenever a remote send result arrives; ticks pass a predicate and the
 * countdown mapper, end when the fragment is destroyed, and reach the tick action on the main
 * thread.
 */
package com.nx.isuzu.fragment.main

import android.arch.lifecycle.Observer
import com.nx.kv.remote.model.RemoteSendModel
import com.trello.rxlifecycle2.android.FragmentEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

internal class SecondFragmentRemoteStatusObserver(val fragment: SecondFragment) : Observer<RemoteSendModel> {
    private var pollDisposable: Disposable? = null
    override fun onChanged(remoteSendModel: RemoteSendModel?) {

        if (remoteSendModel == null) {
            fragment.tempDialog?.dismiss()
        } else {
            // Cancels any earlier poll before starting the next and clears mStop; with no initial
            // delay, tick 100 arrives after 198 seconds and maps to 0.
            pollDisposable?.dispose()
            fragment.mStop = false
            // Poll the remote command status every 2 seconds until stopped
            pollDisposable = Observable.intervalRange(1, 120, 0, 2, TimeUnit.SECONDS)
                .takeWhile(SecondFragmentPollWhilePredicate(this))
                .map(SecondFragmentCountdownMapper)
                .compose(fragment.bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = SecondFragmentPollTickAction(this, remoteSendModel))
        }
    }

}
