package com.nx.kv.projectstructureutils.base.structure

import android.os.Bundle
import android.util.Log
import android.view.View

import com.nx.kv.projectstructureutils.base.XDroidConf
import com.tbruyelle.rxpermissions2.RxPermissions

abstract class XLazyFragment : LazyFragment(), IView {

    private var rxPermissions: RxPermissions? = null

    override fun onCreateViewLazy(savedInstanceState: Bundle?) {
        super.onCreateViewLazy(savedInstanceState)

        if (layoutId > 0) {
            setContentView(layoutId)
            Log.w("TAG2", "dev onCreateViewLazy:" + layoutId)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fixed order: events are bound, then data is loaded, then observers are attached.
        bindEvent()
        initData(savedInstanceState)
        dataObserver()
    }

    fun getRxPermissions(): RxPermissions {
        // activity!! throws when the fragment is not attached; each call replaces the stored
        // instance.
        rxPermissions = RxPermissions(activity!!)
        rxPermissions!!.setLogging(XDroidConf.DEV)
        return rxPermissions as RxPermissions
    }
}
