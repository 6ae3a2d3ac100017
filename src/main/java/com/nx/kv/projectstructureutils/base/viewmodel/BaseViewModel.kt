/*
 * ViewModel base that ties Rx subscriptions and coroutines to the ViewModel's life. Disposables
 * gather in a lazily made CompositeDisposable and coroutines run on the main dispatcher under a
 * SupervisorJob, and onCleared ends both. It also keeps an IView reference and reads strings
 * through the application context.
 */
package com.nx.kv.projectstructureutils.base.viewmodel

import android.arch.lifecycle.ViewModel
import android.support.annotation.StringRes

import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.projectstructureutils.base.structure.IView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

abstract class BaseViewModel : ViewModel(),CoroutineScope {

    private var disposables: CompositeDisposable? = null
    var v: IView? = null

    /**
     * Built on each read from the main dispatcher and the single job, so cancelling job in
     * onCleared cancels every coroutine launched in this scope.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private val job = SupervisorJob()

    fun getDisposables(): CompositeDisposable {
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        return disposables!!
    }


    override fun onCleared() {
        // The field is not reset to null, so getDisposables keeps returning the disposed
        // composite, and anything added afterwards is disposed at once.
        if (disposables != null) {
            disposables!!.dispose()
        }
        job.cancel()
    }

    /**
     * Member extension, so only code inside a subclass can write someCall().addDispose().
     */
    fun Disposable.addDispose(): Disposable {
        getDisposables().add(this)
        return this
    }

    fun setView(view: IView) {
        this.v = view
    }

    fun getResString(@StringRes resId:Int):String{
        return BaseApplication.getContext().getString(resId)
    }

}
