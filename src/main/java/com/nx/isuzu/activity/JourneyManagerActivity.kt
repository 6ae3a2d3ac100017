/*
 * Shows a paged list of the default car's trips, gated by experience mode and by a trip-recording
 * switch that CarsManageViewModel is asked for on each resume outside experience mode. The switch
 * LiveData drives updateJourneySwitchStatus, which swaps the list for the disabled view and
 * refreshes the list only when the switch turns on. The list LiveData feeds pages into bRv. The
 * date-range dialog stores display text and millisecond strings, which getNetData sends along with
 * the pager's next page and page size. The fields journeyEnabled, startTime/endTime and
 * startDateText/endDateText are shared by all these paths.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import cn.com.welsavo.aifengxing.extensions.eventId

import com.nx.isuzu.R
import com.nx.isuzu.adapter.JourneyManagerActivityAdapter
import com.nx.isuzu.base.BaseRecyclerActivity
import com.nx.isuzu.base.BaseRecyclerView
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.widget.CommonDateRangePickerDialog
import com.nx.isuzu.widget.CommonEmptyStateView
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.commonutils.DateUtil
import com.nx.kv.muserinfo.model.CarJourneyPageData
import com.nx.kv.muserinfo.viewModel.CarsManageViewModel

import java.util.Calendar

import kotlin.LazyThreadSafetyMode

import org.jetbrains.anko.startActivity

/**行程管理*/
class JourneyManagerActivity : BaseRecyclerActivity() {

    /**
     * Set in initRecyclerView and null before it, so every use goes through safe calls; getNetData
     * reads its paging values from here.
     */
    private var bRv: BaseRecyclerView<CarJourneyPageData?>? = null
    /**
     * The dialog's "yyyy.MM.dd" text. The query range is shown only when both this and endDateText
     * are non-blank, and null means no filter.
     */
    private var startDateText: String? = null
    private var endDateText: String? = null
    /**
     * Epoch-millisecond strings sent as query bounds, reset to empty by clearFilter.
     */
    private var startTime = ""
    private var endTime = ""
    /**
     * False until journeySwitchLiveData reports status 1. While it is false, getNetData sends no
     * request and the list observer discards any data.
     */
    private var journeyEnabled = false
    /**
     * Created on first access with the activity attached through setView; NONE suits access only
     * from the main thread.
     */
    private val carsManageViewModel: CarsManageViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(CarsManageViewModel::class.java).apply {
            this.setView(this@JourneyManagerActivity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyLightStatusBar()
    }

    /**
     * Starts with the switch off, so the disabled view shows until the server's answer arrives;
     * updateFilterRange hides the range group because both texts are still null.
     */
    override fun initData(savedInstanceState: Bundle?) {
        this.setStatisticsId("030401P")//初始化埋点事件id
        updateFilterRange()
        updateJourneySwitchStatus(false)
        hideRetryView()
    }

    override fun getLayoutId(): Int {
        return R.layout.journey_manager_list
    }

    override fun initRecyclerView() {
        val adapter = JourneyManagerActivityAdapter(R.layout.joruney_manager_view_item, null)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        val swipeLayout = findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
        bRv = initAdapter(recyclerView, adapter, swipeLayout, true, 1)

        // Lets items scroll through the top padding set by updateListTopPadding.
        findViewById<RecyclerView>(R.id.recycler_view).clipToPadding = false

        // The clicked row's item, which may be null, is passed to the detail screen under the
        // "data" extra.
        adapter.setOnItemClickListener { adapter, view, position ->
            val item = bRv?.adapter?.getItem(position) as CarJourneyPageData?
            startActivity<JourneyDetailActivity>("data" to item)
        }
    }

    override fun bindEvent() {
        findViewById<CommonLightHeaderView>(R.id.headerView).setOnBackActionClickListener { finish() }

        findViewById<CommonLightHeaderView>(R.id.headerView).setOnRightTextActionClickListener {
            // In experience mode only a toast is shown and no picker opens.
            if (!BaseApplication.experienceMode) {
                eventId("030402P")
                showDateRangePicker()
            } else {
                L.showShort("请先登录，体验模式不可用")
            }
        }
        findViewById<LinearLayout>(R.id.footerJourneySwitch).setOnClickListener {
            startActivity<JourneySwitchActivity>()
        }
        findViewById<AppCompatImageView>(R.id.ivQueryClear).setOnClickListener { clearFilter() }
    }

    override fun dataObserver() {

        // When the switch is off, any response is replaced by an empty list, so a late reply
        // cannot refill the list. A null response or null pageData also gives an empty list.
        carsManageViewModel.carJourneyList.observe(this, Observer {
            updateJourneyEmptyStateStyle()
            val pageData = if (journeyEnabled) it?.data?.pageData ?: emptyList() else emptyList()
            bRv?.setData(pageData)
            if (pageData.isNotEmpty()) {
                hideRetryView()
            }
        })
        carsManageViewModel.journeySwitchLiveData.observe(this, Observer {
            // Only status 1 enables the switch; a null response or any other status disables it.
            updateJourneySwitchStatus(it?.data?.status == 1)
        })

    }

    override fun getNetData() {
        if (!BaseApplication.experienceMode && journeyEnabled) {
            updateJourneyEmptyStateStyle()
            hideRetryView()
            // Page and page size are read with !!, so this throws if bRv is not initialised yet. A
            // null energyType or vin is passed on as null.
            carsManageViewModel.getCarJourneyList(
                DataManager.carRealTimeBean?.energyType,
                DataManager.defaultCarInfoBean?.vin,
                startTime,
                endTime,
                bRv?.mNextRequestPage!!,
                bRv?.pageSize!!
            )
        } else {
            // The list is cleared locally and no request is made.
            bRv?.setData(emptyList())
            hideRetryView()
        }
    }

    override fun onResume() {
        super.onResume()
        // The status bar colour and light mode are reapplied on every resume as well as in
        // onCreate.
        applyLightStatusBar()
        if (!BaseApplication.experienceMode) {
            carsManageViewModel.getCarJourneySwitch(
                DataManager.carRealTimeBean?.energyType,
                DataManager.defaultCarInfoBean?.vin
            )
        }
    }

    private fun applyLightStatusBar() {
        window.statusBarColor = ContextCompat.getColor(this, R.color.trip_page_bg)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    private fun showDateRangePicker() {
        // Pre-filled with the last selection, or else the last 30 days up to today. Confirming
        // stores both the millisecond bounds and the display text, then refreshes page loading.
        val datePickerDialog = CommonDateRangePickerDialog(
            context = this,
            initialStartDate = startDateText ?: defaultPickerStartDate(),
            initialEndDate = endDateText ?: defaultPickerEndDate(),
            minimumDate = tripQueryMinimumDate(),
            maximumDate = tripQueryMaximumDate(),
            onConfirmTimestamps = { startMillis, endMillis ->
                startTime = startMillis.toString()
                endTime = endMillis.toString()
            },
            onConfirm = { startDate, endDate ->
                startDateText = startDate
                endDateText = endDate
                updateFilterRange()
                bRv?.refresh()
            }
        )
        datePickerDialog.show()
    }

    private fun defaultPickerStartDate(): String {
        // 30 days = 30*24*60*60*1000 = 2,592,000,000 ms, which is above Int.MAX_VALUE
        // (2,147,483,647), so Long literals are needed to avoid overflow.
        return DateUtil.timeStampToDate((System.currentTimeMillis() - 30L * 24L * 60L * 60L * 1000L).toString(), "yyyy.MM.dd")
    }

    private fun defaultPickerEndDate(): String {
        return DateUtil.timeStampToDate(Calendar.getInstance().timeInMillis.toString(), "yyyy.MM.dd")
    }

    private fun tripQueryMinimumDate(): String {
        // Same 30-day offset as the default start, so the picker cannot reach earlier than that.
        return DateUtil.timeStampToDate((System.currentTimeMillis() - 30L * 24L * 60L * 60L * 1000L).toString(), "yyyy.MM.dd")
    }

    private fun tripQueryMaximumDate(): String {
        return DateUtil.timeStampToDate(System.currentTimeMillis().toString(), "yyyy.MM.dd")
    }

    private fun clearFilter() {
        startDateText = null
        endDateText = null
        startTime = ""
        endTime = ""
        updateFilterRange()
        bRv?.refresh()
    }

    private fun updateFilterRange() {
        // Hiding the range adds 18dp of top padding to the list, and showing it removes the
        // padding. The empty-state icon is chosen from this visibility, so it is refreshed last.
        if (startDateText.isNullOrBlank() || endDateText.isNullOrBlank()) {
            findViewById<LinearLayout>(R.id.queryRangeGroup).visibility = View.GONE
            updateListTopPadding(18)
        } else {
            findViewById<LinearLayout>(R.id.queryRangeGroup).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvQueryRange).text = "$startDateText - $endDateText"
            updateListTopPadding(0)
        }
        updateJourneyEmptyStateStyle()
    }

    private fun updateListTopPadding(topDp: Int) {
        // Converts dp to pixels. For example, 18dp at density 3.0 gives 54px; toInt truncates any
        // fraction.
        val topPadding = (topDp * resources.displayMetrics.density).toInt()
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.setPadding(
            recyclerView.paddingLeft,
            topPadding,
            recyclerView.paddingRight,
            recyclerView.paddingBottom
        )
    }

    private fun updateJourneySwitchStatus(enabled: Boolean) {
        // Kept so the list refreshes only on a false-to-true change. Because onResume asks for the
        // switch again, refreshing on every answer would reload the list on each resume.
        val previousEnabled = journeyEnabled
        journeyEnabled = enabled
        findViewById<TextView>(R.id.tvJourneySwitchStatus).text =
            if (enabled) "行程管理功能：已开启" else "行程管理功能：未开启"
        findViewById<CommonLightHeaderView>(R.id.headerView).setRightText(if (enabled) "查询" else null)
        if (enabled) {
            findViewById<SwipeRefreshLayout>(R.id.swipeLayout).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.emptyJourneyView).visibility = View.GONE
            updateFilterRange()
            updateJourneyEmptyStateStyle()
            if (!previousEnabled) {
                bRv?.refresh()
            }
        } else {
            // The range group is hidden directly, without clearing the stored filter, so the range
            // reappears once the switch is on again.
            findViewById<LinearLayout>(R.id.queryRangeGroup).visibility = View.GONE
            findViewById<SwipeRefreshLayout>(R.id.swipeLayout).visibility = View.GONE
            findViewById<FrameLayout>(R.id.emptyJourneyView).visibility = View.VISIBLE
            findViewById<CommonEmptyStateView>(R.id.commonEmptyStateView).visibility = View.GONE
            bRv?.setData(emptyList())
            hideRetryView()
        }
    }

    /**
     * Reads queryRangeGroup's current visibility, so callers set the range visibility before
     * calling this.
     */
    private fun updateJourneyEmptyStateStyle() {
        if (!journeyEnabled) {
            findViewById<CommonEmptyStateView>(R.id.commonEmptyStateView).visibility = View.GONE
            return
        }
        val emptyStateView = findViewById<CommonEmptyStateView>(R.id.commonEmptyStateView)
        // hidden while recording was off (or before the switch answered): shown again with it on
        emptyStateView.visibility = View.VISIBLE
        // Built-in icon 0 while a query range is shown, icon 5 otherwise
        emptyStateView.setBuiltInIcon(
            if (findViewById<LinearLayout>(R.id.queryRangeGroup).visibility == View.VISIBLE) {
                0
            } else {
                5
            }
        )
    }
}
