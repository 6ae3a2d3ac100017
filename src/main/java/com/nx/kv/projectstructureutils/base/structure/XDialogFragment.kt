/*
 * Dialog fragment base that sets its content view from getLayoutId when that id is positive. Once
 * the view exists, it runs bindEvent, initData and dataObserver in that order.
 */
package com.nx.kv.projectstructureutils.base.structure

import android.os.Bundle
import android.view.View

import com.nx.kv.projectstructureutils.base.XDroidConf
import com.tbruyelle.rxpermissions2.RxPermissions

abstract class XDialogFragment : DialogFragment(), IView {

    private var rxPermissions: RxPermissions? = null

    override fun onCreateViewLazy(savedInstanceState: Bundle?) {
        super.onCreateViewLazy(savedInstanceState)

        if (getLayoutId() > 0) {
            setContentView(getLayoutId())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindEvent()
        initData(savedInstanceState)
        dataObserver()
    }

    /**
     * Requires the fragment to be attached, because activity!! throws otherwise; each call
     * replaces the stored instance.
     */
    protected fun getRxPermissions(): RxPermissions {
        rxPermissions = RxPermissions(activity!!)
        rxPermissions!!.setLogging(XDroidConf.DEV)
        return rxPermissions as RxPermissions
    }
}
