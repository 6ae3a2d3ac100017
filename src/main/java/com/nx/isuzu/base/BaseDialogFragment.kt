/*
 * Base class for dialog fragments built on XDialogFragment. Once the view exists, it sets up the
 * subclass's list and then loads data. It manages a loading dialog that is reused between calls
 * and an optional empty view. It can also connect a BaseRecyclerView so that the list's data
 * requests call getNetData.
 */
package com.nx.isuzu.base

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import com.nx.kv.cc.qmui.widget.QMUIEmptyView
import com.nx.kv.cc.qmui.widget.dialog.QMUITipDialog
import com.nx.kv.cc.widget.DialogUtil
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder
import com.nx.kv.projectstructureutils.base.structure.XDialogFragment

/**
 * dialogFragment基础类
 */
abstract class BaseDialogFragment : XDialogFragment() {

    /*加载的Dialog*/
    @set:JvmName("setDialog")
    var tipDialog: QMUITipDialog? = null
    /*空布局*/
    private var emptyView: QMUIEmptyView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list is initialised before getNetData, so loaded data has an adapter to go into.
        initRecyclerView()
        getNetData()
    }

    //初始化adapter等
    abstract fun initRecyclerView()

    /**
     * 网络申请方法
     */
    abstract fun getNetData()


    override fun setRetryView() {
        emptyView?.show()
    }

    override fun hideRetryView() {
        emptyView?.hide()
    }

    fun hideLoading() {
        emptyView?.hide()
    }

    override fun hideProgress() {
    }

    /**
     * 重写这个方法，给自己的Dialog加loading
     */
    override fun showDialog(title: String) {
        // The loading dialog is created once and reused afterwards, with only the title updated on
        // later calls.
        if (tipDialog == null) {
            tipDialog = DialogUtil.showDialog(context!!, title)
            tipDialog!!.show()
        } else {
            tipDialog!!.setTitle(title)
            tipDialog!!.show()
        }
    }

    /**
     * 隐藏loading
     */
    override fun hideDialog() {
        if (tipDialog != null) {
            // The reference is kept after dismissing, so the next showDialog shows the same dialog
            // again.
            tipDialog!!.dismiss()
        }
    }

    /**
     * 初始化adapter
     */
    fun <T> initAdapter(recyclerView: RecyclerView, recyclerAdapter: BaseQuickAdapter<T, BaseViewHolder>, mSwipeRefreshLayout: SwipeRefreshLayout?, isNeedMore: Boolean, type: Int): BaseRecyclerView<T> {
        val view = BaseRecyclerView<T>()
        // Each getData request from BaseRecyclerView is sent to getNetData, so refreshing or
        // loading more reruns the fragment's load.
        view.setListener(object : Listener{
            override fun getData() {
                getNetData()
            }
        })
        return view.initAdapter(recyclerView,recyclerAdapter, mSwipeRefreshLayout, isNeedMore, type, this)
    }
}
