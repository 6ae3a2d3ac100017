/*
 * Base fragment that inflates getLayoutId and runs a fixed start-up order once its view exists:
 * recycler setup, initData, bindEvent, dataObserver, then getNetData last, so the fetch starts
 * after views and observers are ready. Retry requests show or hide emptyView. A subclass must
 * assign emptyView, and while it is null these requests do nothing.
 */
package com.nx.isuzu.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.nx.kv.cc.qmui.widget.QMUIEmptyView
import com.nx.kv.projectstructureutils.base.structure.IView
import com.trello.rxlifecycle2.components.support.RxFragment

abstract class BaseViewPagerFragment : RxFragment(), IView {
    protected var emptyView: QMUIEmptyView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        initData(savedInstanceState)
        bindEvent()
        dataObserver()
        getNetData()
    }

    override fun setRetryView() {
        emptyView?.show()
    }

    override fun hideRetryView() {
        emptyView?.hide()
    }

    abstract fun getNetData()

    abstract fun initRecyclerView()


}
