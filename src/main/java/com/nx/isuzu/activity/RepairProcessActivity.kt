/*
 * Lists the user's maintenance processes in a pull-to-refresh RecyclerView and opens
 * RepairProcessDetailActivity for a tapped entry. BaseRecyclerActivity drives the steps.
 * initRecyclerView builds the adapter and the bRv wrapper, getNetData asks MaintenanceViewModel
 * for the list using the cached user hash, and dataObserver pushes each result into bRv and stops
 * the progress indicators.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import cn.com.welsavo.aifengxing.extensions.eventId
import com.nx.isuzu.R
import com.nx.isuzu.adapter.RepairListActivityAdapter
import com.nx.isuzu.base.BaseRecyclerActivity
import com.nx.isuzu.base.BaseRecyclerView
import com.nx.isuzu.model.MaintenanceProcessData
import com.nx.isuzu.model.MaintenanceProcessModel
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.viewModel.MaintenanceViewModel
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import kotlin.LazyThreadSafetyMode
import org.jetbrains.anko.startActivity

class RepairProcessActivity : BaseRecyclerActivity() {
    /**
     * Wrapper returned by initAdapter. It is null until initRecyclerView has run, which is why
     * every use goes through a safe call.
     */
    var bRv: BaseRecyclerView<MaintenanceProcessData>? = null
    private lateinit var baseAdapter: RepairListActivityAdapter
    private val maintenanceViewModel: MaintenanceViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(MaintenanceViewModel::class.java).apply { setView(this@RepairProcessActivity) }
    }

    override fun initData(savedInstanceState: Bundle?) {
        "0606P".run(::setStatisticsId)
        applyLightPageStatusBar()
        findViewById<CommonLightHeaderView>(R.id.headerView)
            .setOnBackActionClickListener { finish() }
    }

    override fun bindEvent() {

    }

    override fun getLayoutId() = R.layout.activity_repair_list

    override fun initRecyclerView() {
        baseAdapter = RepairListActivityAdapter(R.layout.repair_list_view_item, null)
        bRv = initAdapter(findViewById<RecyclerView>(R.id.recycler_view), baseAdapter, findViewById<SwipeRefreshLayout>(R.id.swipeLayout), false, 1)
        baseAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                val data = bRv?.adapter?.data?.get(position)
                eventId("060601B")
                startActivity<RepairProcessDetailActivity>("data" to data)
            }
    }

    override fun getNetData() {
        maintenanceViewModel.getMaintenanceProcess(DataManager.userInfoBean?.data?.hash)
    }

    /**
     * Ties the list's progress indicator to the base dialog, so any path that hides the dialog
     * also stops the list spinner.
     */
    override fun hideDialog() {
        super.hideDialog()
        bRv?.hideProgress()
    }

    override fun dataObserver() {
        maintenanceViewModel.maintenanceProcessModel.observe(this, Observer<MaintenanceProcessModel> {
            // A null model or null data becomes an empty list, so the old rows are replaced rather
            // than left on screen.
            bRv?.setData(it?.data ?: emptyList())
            bRv?.hideProgress()
            // Clears the pull-to-refresh spinner after every result, empty ones included, so the
            // user can refresh again.
            findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
        })
    }

}
