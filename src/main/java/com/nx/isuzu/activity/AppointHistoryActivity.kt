/*
 * Shows a paged list of maintenance appointment history. initRecyclerView builds the adapter and
 * the bRv paging helper. getNetData asks MaintenanceViewModel for page bRv.mNextRequestPage of
 * size bRv.pageSize. The observer in dataObserver passes each returned page to bRv with a hasMore
 * flag. Tapping an item opens the detail screen for a result, and result codes 10 or 11 refresh
 * the list. The header back button and the back key both go through handleBackNavigation.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import cn.com.welsavo.aifengxing.extensions.eventId
import com.nx.isuzu.R
import com.nx.isuzu.adapter.AppointHistoryActivityAdapter
import com.nx.isuzu.base.BaseRecyclerActivity
import com.nx.isuzu.base.BaseRecyclerView
import com.nx.isuzu.model.MaintenanceHistoryListModel
import com.nx.isuzu.model.MaintenanceHistoryListPageData
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.viewModel.MaintenanceViewModel
import com.nx.isuzu.widget.BottomSpacingItemDecoration
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import kotlinx.android.synthetic.main.appoint_history_list.*
import org.jetbrains.anko.startActivityForResult

class AppointHistoryActivity : BaseRecyclerActivity() {

    /** 分页 **/
    private lateinit var bRv: BaseRecyclerView<MaintenanceHistoryListPageData>

    private lateinit var baseAdapter: AppointHistoryActivityAdapter

    /**
     * Built on first access with no synchronization, so it should only be touched from the main
     * thread; setView attaches this activity once, when the view model is fetched.
     */
    private val maintenanceViewModel: MaintenanceViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(MaintenanceViewModel::class.java)
            .apply { setView(this@AppointHistoryActivity) }
    }


    override fun initData(savedInstanceState: Bundle?) {
        // Light page status bar
        this.applyLightPageStatusBar()
        headerView.setOnBackActionClickListener { handleBackNavigation() }

        setStatisticsId("0605P")
    }

    override fun initRecyclerView() {
        baseAdapter = AppointHistoryActivityAdapter(R.layout.appoint_history_view_item, null)
        // bRv is assigned only here, and getNetData, the observer and onActivityResult all read
        // it, so they throw UninitializedPropertyAccessException if they run before this.
        bRv = initAdapter(recycler_view, baseAdapter, swipeLayout, true, 1)

        // 隐藏掉垂直滚动条
        recycler_view.isVerticalScrollBarEnabled = false

        val density = resources.displayMetrics.density
        // Converts 14 dp to pixels for the gap under each item; for example, density 3.0 gives 42
        // px.
        recycler_view.addItemDecoration(BottomSpacingItemDecoration((14f * density).toInt()))

        // 预约历史记录点击事件
        baseAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
                (adapter.data[position] as? MaintenanceHistoryListPageData)?.also {
                    eventId("060504P")
                    // Request code 10 is sent, but onActivityResult switches on resultCode, not on
                    // this request code.
                    startActivityForResult<AppointDetailActivity>(10, "maintainId" to it.id)
                }
            }
        
        baseAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view?.id == R.id.callMe) {
                val data = adapter.data[position] as? MaintenanceHistoryListPageData
                data?.also {
                    eventId("060502B")
                    val phoneNumber = baseAdapter.getPhoneNumber(item = it)
                    if (phoneNumber.isNullOrEmpty()) {
                        L.showShort("当前电话为空，不能拨打")
                    } else {
                        // The !! cannot throw here, because null and empty numbers take the branch
                        // above.
                        showCallDialog(titleMessage = "拨打电话", phone = phoneNumber!!)
                    }
                }
            }
        }
    }

    override fun dataObserver() {
        getMaintenanceViewModel().maintenanceHistoryListModel
            .observe(this, object : Observer<MaintenanceHistoryListModel> {
                override fun onChanged(model: MaintenanceHistoryListModel?) {
                    val data = model?.data?.pageData

                    // The paging fields arrive as strings; toIntOrNull turns missing or
                    // non-numeric values into null, and that null picks which hasMore rule is used
                    // below.
                    val pageIndex = model?.data?.pageIndex?.toIntOrNull()
                    val totalPageFromModel = model?.data?.totalPage?.toIntOrNull()
                    val totalCountFromModel = model?.data?.totalCount?.toIntOrNull()

                    val pageSizeFromModel = model?.data?.pageSize?.toIntOrNull()
                    // totalPage is preferred: pageIndex 2 with totalPage 3 gives true. Otherwise
                    // totalCount is used: pageIndex 2, page size 10 and totalCount 25 give 20 <
                    // 25, so true. Otherwise a full page counts as "more": 10 items at size 10
                    // gives true, and 7 gives false.
                    val hasMore =
                        if (pageIndex != null && totalPageFromModel != null) {
                            pageIndex < totalPageFromModel
                        } else if (pageIndex != null && totalCountFromModel != null) {
                            pageIndex * (pageSizeFromModel ?: bRv.pageSize) < totalCountFromModel
                        } else {
                            (data?.size ?: 0) >= (pageSizeFromModel ?: bRv.pageSize)
                        }

                    bRv.setData(data, hasMore)
                }

            })

    }

    override fun getNetData() {
        // The login hash can be null when no one is logged in, and it is passed on as is.
        getMaintenanceViewModel().getMaintenanceHistoryList(
            DataManager.loginInfoBean?.data?.hash,
            null,
            null,
            bRv.mNextRequestPage,
            bRv.pageSize
        )

    }

    override fun bindEvent() {
    }

    override fun getLayoutId(): Int {
        return R.layout.appoint_history_list
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result codes 10 and 11 trigger a refresh, whichever request started the child activity;
        // any other code leaves the list unchanged.
        when (resultCode) {
            10, 11 -> {
                bRv.refresh()
            }
        }
    }

    @JvmName("maintenanceViewModelOf")
    private fun getMaintenanceViewModel(): MaintenanceViewModel {
        return maintenanceViewModel
    }

    /**
     * On back key release this navigates and finishes, then still passes the event to
     * super.onKeyUp.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackNavigation()
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * If the pushFlag extra is "1", this first starts LoginActivity when there is no login info,
     * after storing IS_OUT as false, and starts MainTabActivity otherwise. In every case the
     * activity then finishes.
     */
    private fun handleBackNavigation() {
        val pushFlag = intent.getStringExtra("pushFlag")
        if (pushFlag == "1") {
            if (DataManager.loginInfoBean == null) {
                PrefUtils.put("IS_OUT", false)
                val intent = Intent()
                intent.setClass(this, LoginActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent()
                intent.setClass(this, MainTabActivity::class.java)
                startActivity(intent)
            }
        }
        finish()
    }
}
