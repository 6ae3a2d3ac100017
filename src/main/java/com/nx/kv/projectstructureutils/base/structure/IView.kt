/*
 * Contract that XActivity, XDialogFragment and XLazyFragment implement: their lifecycle hooks call
 * getLayoutId, bindEvent, initData and dataObserver in a fixed order, while retry and dialog
 * handling is left to subclasses.
 */
package com.nx.kv.projectstructureutils.base.structure

import android.os.Bundle
import android.support.annotation.LayoutRes

interface IView {

    @LayoutRes
    fun getLayoutId(): Int

    fun initData(savedInstanceState: Bundle?)

    /**
     * view callback receiver
     */
    fun bindEvent()

    fun dataObserver()

    fun setRetryView()

    fun hideRetryView()

    fun hideProgress()

    fun showDialog(title:String = "加载中...")

    fun hideDialog()

}
