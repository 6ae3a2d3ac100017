package com.nx.kv.projectstructureutils.base.structure

import android.app.Activity
import android.os.Bundle

import com.nx.kv.projectstructureutils.base.XDroidConf
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

abstract class XActivity : RxAppCompatActivity(), IView {

    lateinit var context: Activity
        protected set

    private var rxPermissions: RxPermissions? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before any subclass hook runs, so initTopBar, bindEvent and initData can use
        // context.
        context = this
        // A non-positive layoutId skips content, top bar and event binding, but initData and
        // dataObserver still run.
        if (layoutId > 0) {
            setContentView(layoutId)
            initTopBar()
            bindEvent()
        }
        initData(savedInstanceState)
        dataObserver()
    }

    protected abstract fun initTopBar()

    // A new instance is created on every call
    fun getRxPermissions(): RxPermissions {
        rxPermissions = RxPermissions(this)
        rxPermissions!!.setLogging(XDroidConf.DEV)
        return rxPermissions as RxPermissions
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
