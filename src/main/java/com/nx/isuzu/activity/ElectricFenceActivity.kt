/*
 * Shows a paged list of point-type fences for the default car and lets the user add, edit, delete
 * and enable or disable them, with adding capped at six. getNetData asks CarsFenceViewModel for a
 * page, and the LiveData observers fill the list and close the loading dialog. Delete and status
 * responses call fenceListView.refresh to reload the list. nextStatusEnabled is shared between the
 * status click handler and the modify observer. The add and edit screens are opened with request
 * code 10, and a result code of 10 triggers a reload.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import com.blankj.rxbus.RxBus
import com.nx.isuzu.IApplication
import com.nx.isuzu.R
import com.nx.isuzu.adapter.ElectricFenceActivityAdapter
import com.nx.isuzu.base.BaseNSRecyclerActivity
import com.nx.isuzu.base.BaseRecyclerView
import com.nx.isuzu.utils.DataManager
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.mlocationinfo.model.FenceListModel
import com.nx.kv.mlocationinfo.model.FenceListPageData
import com.nx.kv.mlocationinfo.viewModel.CarsFenceViewModel
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import kotlinx.android.synthetic.main.activity_electric_fence.*
import org.jetbrains.anko.startActivityForResult

class ElectricFenceActivity : BaseNSRecyclerActivity() {

    /**
     * Created on first use and bound to this activity through setView. LazyThreadSafetyMode.NONE
     * skips locking, so it must be read from a single thread.
     */
    private val carsFenceViewModel: CarsFenceViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(CarsFenceViewModel::class.java).also { it.setView(this) }
    }

    private var fenceListView: BaseRecyclerView<FenceListPageData>? = null
    private var recyclerAdapter: ElectricFenceActivityAdapter? = null
    private var fenceListModel: FenceListModel? = null
    /**
     * Set by the status click just before the modify request and read by the modify observer to
     * pick its toast. A second click before the first response overwrites it.
     */
    private var nextStatusEnabled: Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_electric_fence

    override fun initData(savedInstanceState: Bundle?) {
        IApplication.secondFragmentRefresh = true
        IApplication.firstFragmentRefresh = true

        window.statusBarColor = ContextCompat.getColor(this, R.color.trip_page_bg)
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        headerView.setTitle("电子围栏")
        headerView.setOnBackActionClickListener { finish() }
        bottomBar.configure(backgroundColor = ContextCompat.getColor(this, R.color.trip_page_bg))
        bottomBar.primaryButtonView.text = "添加"
        bottomBar.primaryButtonView.setOnClickListener { openAddFence() }
    }

    override fun bindEvent() = Unit

    override fun initTopBar() = Unit

    override fun dataObserver() {
        // Each list response posts the fence count as a string under the "FenceNum" RxBus tag,
        // closes the dialog and keeps the model for currentFenceCount. A null model or null data
        // gives an empty list.
        carsFenceViewModel.fenceListModel.observe(this, Observer {
            RxBus.getDefault().post(currentFenceCount(it).toString(), "FenceNum")
            hideDialog()
            fenceListModel = it
            fenceListView?.setData(it?.data?.pageData ?: emptyList())
        })

        carsFenceViewModel.carFenceBaseModel.observe(this, Observer {
            fenceListView?.refresh()
        })

        carsFenceViewModel.modifyFenceBaseModel.observe(this, Observer {
            L.showShort(if (nextStatusEnabled) "启用成功" else "停用成功")
            fenceListView?.refresh()
        })
    }

    override fun getNetData() {
        // The dialog appears on the first load and on refreshes, not when further pages are
        // loaded.
        if (fenceListView == null || fenceListView!!.refresh) {
            showDialog("")
        }
        // Falls back to page 1 and PAGE_SIZE while fenceListView is still null.
        val page = fenceListView?.mNextRequestPage ?: 1
        val size = fenceListView?.pageSize ?: PAGE_SIZE
        val carInfo = DataManager.defaultCarInfoBean
        val loginInfo = DataManager.loginInfoBean
        // A null car or login bean passes null for the vin or hash rather than skipping the
        // request.
        carsFenceViewModel.getCarFenceList("POINT", "", page, size, carInfo?.vin, "APP_OWNER", loginInfo?.data?.hash)
    }

    override fun initRecyclerView() {
        recyclerAdapter = ElectricFenceActivityAdapter(R.layout.electric_fence_item_layout, null)
        fenceListView = initAdapter(findViewById(R.id.recycler_view), recyclerAdapter!!, null, true, 1)
        // PAGE_SIZE equals MAX_FENCE_COUNT, so the allowed number of fences fits on one page.
        fenceListView?.pageSize = PAGE_SIZE

        recyclerAdapter?.setOnDeleteClickListener(object : ElectricFenceActivityAdapter.OnDeleteClickLister {
            override fun onDeleteClick(view: View, position: Int) {
                val item = recyclerAdapter?.getItem(position) ?: return
                showDialog("")
                // Closes the swiped row's menu before deleting, so it doesn't stay open while the
                // list reloads.
                recycler_view.closeMenu()
                carsFenceViewModel.deleteCarFence(item.id)
            }
        })

        recyclerAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                val item = recyclerAdapter?.getItem(position) ?: return
                // The item is passed as "data" for editing. onActivityResult reloads only when the
                // result code is 10.
                startActivityForResult<AddFenceActivity>(10, "data" to item, "title" to "编辑")
            }
        })

        recyclerAdapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                val item = adapter.data[position] as? FenceListPageData ?: return
                showDialog("")
                // A "VALID" fence is sent "INVALID"; any other status, null included, is sent
                // "VALID". For example, status "INVALID" gives nextStatusEnabled true and the body
                // {"status":"VALID"}.
                nextStatusEnabled = item.status != "VALID"
                carsFenceViewModel.modifyCarFence(
                    item.id,
                    ToJsonFactory.toJson(hashMapOf("status" to if (nextStatusEnabled) "VALID" else "INVALID"))
                )
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Tests resultCode, not requestCode, so any screen returning 10 triggers a reload.
        if (resultCode == 10) {
            fenceListView?.refresh()
        }
    }

    private fun openAddFence() {
        // For example, totalCount "6" gives 6 >= 6, so a toast shows and nothing opens. With "5",
        // the add screen opens.
        if (currentFenceCount() >= MAX_FENCE_COUNT) {
            L.showShort("最多可添加六个围栏")
            return
        }
        startActivityForResult<AddFenceActivity>(10, "title" to "新增")
    }

    // Prefers the server's total count, then the loaded page, then the adapter's items.
    private fun currentFenceCount(model: FenceListModel? = fenceListModel): Int {
        return model?.data?.totalCount?.toIntOrNull()
            ?: model?.data?.pageData?.size
            ?: recyclerAdapter?.data?.size
            ?: 0
    }

    companion object {
        private const val PAGE_SIZE = 6
        private const val MAX_FENCE_COUNT = 6
    }
}
