/*
 * Base activity that runs the IView setup during onCreate. It first stores itself as context, then
 * installs the layout, top bar and event binding only when the layout id is positive, and then
 * always runs initData and dataObserver. Permission helpers are built fresh on each call, with
 * logging tied to XDroidConf.DEV.
 */
package com.nx.kv.projectstructureutils.base.structure

import android.app.Activity
import android.os.Bundle

import com.nx.kv.projectstructureutils.base.XDroidConf
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

abstract class XActivity : RxAppCompatActivity(), IView {

    lateinit var context: Activity
        protected set

    /**
     * Holds the instance most recently returned by getRxPermissions; each call replaces it.
     */
    private var rxPermissionsInstance: RxPermissions? = null

    /**
     * Subclasses read rxPermissions; like getRxPermissions, each read builds a new instance.
     */
    val rxPermissions: RxPermissions
        @JvmName("readRxPermissions") get() = getRxPermissions()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        // A layout id of 0 or less skips setContentView, initTopBar and bindEvent, so a subclass
        // without a layout gets no event binding, though initData and dataObserver still run.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId())
            initTopBar()
            bindEvent()
        }
        initData(savedInstanceState)
        dataObserver()
    }

    protected abstract fun initTopBar()

    // A new instance is created on every call
    fun getRxPermissions(): RxPermissions {
        rxPermissionsInstance = RxPermissions(this)
        rxPermissionsInstance!!.setLogging(XDroidConf.DEV)
        return rxPermissionsInstance as RxPermissions
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
