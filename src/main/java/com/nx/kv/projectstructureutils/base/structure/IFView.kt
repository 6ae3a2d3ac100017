/*
 * Declares the layout, setup steps and loading-dialog calls a view implements; unlike IView,
 * initData receives no saved state.
 */
package com.nx.kv.projectstructureutils.base.structure

import android.support.annotation.LayoutRes

interface IFView {

    @LayoutRes
    fun getLayoutId(): Int

    fun initData()

    /**
     * view callback receiver
     */
    fun bindEvent()

    fun dataObserver()

    fun showDialog(title:String = "加载中...")

    fun hideDialog()

}
