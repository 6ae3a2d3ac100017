/*
 * Shows a maintenance schedule as expandable sections and routes the header's booking action and
 * back navigation. getNetData requests the schedule using mileage and vin from DataManager.
 * dataObserver handles two view-model streams: the schedule fills the list and picks the expanded
 * section, and the history list decides which booking screen opens. A loading dialog is shown
 * before each request and hidden when its result arrives. expandedIndex is rewritten both by list
 * clicks and by each schedule load.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View

import cn.com.welsavo.aifengxing.extensions.eventId

import com.nx.isuzu.R
import com.nx.isuzu.adapter.MaintenanceBookAdapter
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.model.Data
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.viewModel.MaintenanceViewModel
import com.nx.kv.commonutils.PrefUtils

import kotlinx.android.synthetic.main.activity_maintenance_book.*

import org.jetbrains.anko.startActivity

class MaintenanceBookActivity : BaseActivity() {

    /**
     * Built on first access from the main thread; setView hands this activity to the view model at
     * that point.
     */
    private val maintenanceViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(MaintenanceViewModel::class.java).apply {
            setView(this@MaintenanceBookActivity)
        }
    }

    private lateinit var adapter: MaintenanceBookAdapter
    private var sections: List<Data> = emptyList()
    private var expandedIndex: Int = RecyclerView.NO_POSITION

    override fun getLayoutId(): Int {
        return R.layout.activity_maintenance_book
    }

    override fun initData(savedInstanceState: Bundle?) {
        applyLightPageStatusBar()
        maintenanceHeader.apply {
            setRightText("预约维保")
            setRightTextColor(Color.parseColor("#80000000"))
            setRightTextEndMargin((16 * resources.displayMetrics.density).toInt())
            setOnBackActionClickListener { handleBackNavigation() }
            setOnRightTextActionClickListener { openMaintenanceBooking() }
        }

        // toggle reports whether the clicked section is now expanded. That result sets
        // expandedIndex and picks the event id: "060301B" on expand, "060302B" on collapse.
        // adapter is assigned before any click can reach this lambda.
        adapter = MaintenanceBookAdapter { position ->
            val nowExpanded = adapter.toggle(position)
            expandedIndex = if (nowExpanded) position else RecyclerView.NO_POSITION
            eventId("060301B".takeIf { nowExpanded } ?: "060302B")
        }
        maintenanceList.layoutManager = LinearLayoutManager(this)
        maintenanceList.adapter = adapter
        maintenanceList.isVerticalScrollBarEnabled = false

        setStatisticsId("0603P")
    }

    override fun dataObserver() {
        maintenanceViewModel.maintenanceBookModel.observe(this) { model ->
            hideDialog()
            // A null model or null data becomes an empty list, which leaves no section expanded
            // and shows the empty state.
            sections = model?.data ?: emptyList()
            expandedIndex = resolveInitialExpandedIndex(sections)
            adapter.submitData(sections, expandedIndex)
            commonEmptyStateView.visibility = if (sections.isEmpty()) View.VISIBLE else View.GONE
        }

        maintenanceViewModel.maintenanceHistoryListModel.observe(this) { model ->
            hideDialog()
            // A page of 2 entries opens AppointHistoryActivity; a null model or 0 entries opens
            // AppointMaintenanceActivity.
            if ((model?.data?.pageData?.size ?: 0) > 0) {
                startActivity<AppointHistoryActivity>()
            } else {
                startActivity<AppointMaintenanceActivity>()
            }
        }
    }

    override fun getNetData() {
        // Hidden while loading, so the empty state only reappears once an empty result arrives.
        commonEmptyStateView.visibility = View.GONE
        showDialog()
        // A missing mileage is sent as "0"; the vin may be sent as null.
        maintenanceViewModel.getMaintenanceBook(
            DataManager.carRealTimeBean?.mileage ?: "0",
            DataManager.defaultCarInfoBean?.vin
        )
    }

    override fun bindEvent() {
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed on key-up so the hardware key follows the same path as the header's
        // back action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackNavigation()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    // Expands the first section with a next flag, otherwise the first section (none if the list is empty).
    private fun resolveInitialExpandedIndex(sectionList: List<Data>): Int {
        val inProgressIndex = sectionList.indexOfFirst { !it.nextFlag.isNullOrEmpty() }
        // Flags [null, "", "x"] give 2; three sections with no flag give 0.
        return if (inProgressIndex >= 0) inProgressIndex else if (sectionList.isEmpty()) RecyclerView.NO_POSITION else 0
    }

    private fun openMaintenanceBooking() {
        showDialog()
        // Fetches page 1 with up to 100 entries in the four listed statuses; the result is routed
        // by the history observer.
        maintenanceViewModel.getMaintenanceHistoryList(
            DataManager.loginInfoBean?.data?.hash,
            "WAIT,CONFIRMED,UNDERWAY,WAITING",
            null,
            1,
            100
        )
    }

    private fun handleBackNavigation() {
        var pushFlag = intent.getStringExtra("pushFlag")
        // With pushFlag "1", login or the main tab is started first, depending on whether login
        // info exists. The activity finishes in every case.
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
