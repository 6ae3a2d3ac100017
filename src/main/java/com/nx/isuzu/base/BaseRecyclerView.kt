/*
 * Drives a RecyclerView and its quick adapter through page-based refresh and load-more.
 * initAdapter picks the layout, hooks load-more and swipe-to-refresh, and must run before anything
 * reaches the adapter. Both refresh and load-more set the refresh flag and ask the Listener for
 * data. The caller returns each page through setData, which replaces or appends rows, advances the
 * page counter and decides whether more pages remain.
 */
package com.nx.isuzu.base

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder
import com.nx.kv.projectstructureutils.base.structure.IRecyclerView
import com.nx.kv.projectstructureutils.base.structure.IView

open class BaseRecyclerView<T> : IRecyclerView {

    private var mListener: Listener? = null

    var adapter: BaseQuickAdapter<T, BaseViewHolder>? = null
    private var iview: IView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * Starts at 1 and goes back to 1 on refresh. Every setData call increments it, including calls
     * with empty pages.
     */
    var mNextRequestPage = 1
    /**
     * Used only when setData gets no hasMore value: a page with at least this many items counts as
     * having more.
     */
    var pageSize = 10
    private var statisticsId: String? = null
    /**
     * Tells setData whether to replace the list (true) or append to it (false).
     */
    var refresh = true


    protected fun setStatisticsId(id: String) {
        this.statisticsId = id
    }

    fun setListener(listener: Listener) {
        this.mListener = listener
    }


    /**
     * 初始化
     */
    fun initAdapter(
        recyclerView: RecyclerView,
        recyclerAdapter: BaseQuickAdapter<T, BaseViewHolder>,
        mSwipeRefreshLayout: SwipeRefreshLayout?,
        isNeedMore: Boolean,
        type: Int,
        iview: IView?
    ): BaseRecyclerView<T> {
        // A type of 1 gives a vertical list; any other value is the grid span count, so type 3
        // gives three columns.
        if (type != 1) {
            recyclerView.layoutManager = GridLayoutManager(BaseApplication.context, type)
        } else {
            recyclerView.layoutManager = LinearLayoutManager(BaseApplication.context)
        }
        this.iview = iview
        this.adapter = recyclerAdapter
        if (isNeedMore) {
            this.adapter?.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
                override fun onLoadMoreRequested() {
                    loadMore()
                }

            }, recyclerView)
        }
        recyclerView.adapter = this.adapter
        // The layout starts in the refreshing state and stays there until hideProgress clears it.
        if (mSwipeRefreshLayout != null) {
            this.swipeRefreshLayout = mSwipeRefreshLayout
            initRefreshLayout(swipeRefreshLayout!!)
        }
        return this
    }

    private fun initRefreshLayout(mSwipeRefreshLayout: SwipeRefreshLayout) {
        mSwipeRefreshLayout.isRefreshing = true
        mSwipeRefreshLayout.setColorSchemeResources(
            android.R.color.holo_green_dark,
            android.R.color.holo_blue_dark,
            android.R.color.holo_orange_dark
        )
        mSwipeRefreshLayout.setOnRefreshListener {
            refresh()
        }
    }

    fun refresh() {
        refresh = true
        mNextRequestPage = 1
        adapter?.setEnableLoadMore(false)  // 设置为false  防止刷新过程中加载更多
        mListener?.getData()
    }

    /**
     * The page counter is not changed here, so the Listener asks for the page that the last
     * setData advanced to.
     */
    private fun loadMore() {
        refresh = false
        mListener?.getData()
    }


    /**
     * 设置数据：刷新时替换，加载更多时追加
     *
     * @param data 本页数据
     * @param hasMore 为 null 时按 pageSize 判断是否还有更多
     */
    fun setData(data: List<T>?, hasMore: Boolean? = null) {
        // This runs before the data is checked, so after a refresh returns its first page the next
        // request is page 2.
        mNextRequestPage++
        val size = data?.size ?: 0
        if (refresh) {
            // An empty or null page shows the retry view only on refresh; on load-more nothing is
            // appended.
            if (size == 0) {
                iview?.setRetryView()
            } else {
                iview?.hideRetryView()
            }
            adapter?.setNewData(data)
        } else {
            if (size > 0) {
                adapter?.addData(data ?: arrayListOf())
            }
        }
        // With pageSize 10 and no hasMore given, a 7-item page ends load-more, and a 10-item page
        // allows another request.
        val hasMoreData = hasMore ?: (size >= pageSize)
        if (hasMoreData) {
            adapter?.loadMoreComplete()
        } else {
            adapter?.loadMoreEnd(refresh)
        }
        hideProgress()
    }

    override fun hideProgress() {
        // Turns load-more back on after refresh disabled it, and stops the spinner; setData calls
        // this at the end.
        adapter?.setEnableLoadMore(true) // 刷新结束后重新允许加载更多
        swipeRefreshLayout?.isRefreshing = false
    }

    fun notifyItem(position: Int, model: T) {
        adapter?.data?.let {
            // Out-of-range positions are ignored. Otherwise the list is copied and the whole list
            // is replaced through setNewData.
            if (position < 0 || position >= it.size) {
                return
            }
            val mutableList = it.toMutableList()
            mutableList[position] = model
            adapter?.setNewData(mutableList)
        }

    }

    fun getData(): List<T>? = adapter?.data
}
