/*
 * Lazy fragment base that wires IView into the fragment lifecycle. onCreateViewLazy sets and logs
 * the layout when its id is positive, and onViewCreated then runs bindEvent, initData and
 * dataObserver. Unlike XActivity, bindEvent runs here even when no layout was set.
 */
package com.nx.kv.projectstructureutils.base.structure

import android.os.Bundle
import android.util.Log
import android.view.View

import com.nx.kv.projectstructureutils.base.XDroidConf
import com.tbruyelle.rxpermissions2.RxPermissions

abstract class XLazyFragment : LazyFragment(), IView {

    /**
     * Last instance built by getRxPermissions.
     */
    private var rxPermissionsInstance: RxPermissions? = null

    /**
     * Subclasses read rxPermissions; like getRxPermissions, each read builds a new instance.
     */
    val rxPermissions: RxPermissions
        @JvmName("readRxPermissions") get() = getRxPermissions()

    override fun onCreateViewLazy(savedInstanceState: Bundle?) {
        super.onCreateViewLazy(savedInstanceState)

        if (getLayoutId() > 0) {
            setContentView(getLayoutId())
            Log.w("TAG2", "dev onCreateViewLazy:" + getLayoutId())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindEvent()
        initData(savedInstanceState)
        dataObserver()
    }

    /**
     * Builds a new RxPermissions on the host activity on each call; activity!! throws if the
     * fragment is detached.
     */
    fun getRxPermissions(): RxPermissions {
        rxPermissionsInstance = RxPermissions(activity!!)
        rxPermissionsInstance!!.setLogging(XDroidConf.DEV)
        return rxPermissionsInstance as RxPermissions
    }
}
