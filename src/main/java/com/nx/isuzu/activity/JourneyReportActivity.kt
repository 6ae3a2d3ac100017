/*
 * Shows a driving report for the default car over a time range: today by default, or a range
 * picked in a dialog limited to the last 30 days. The filter is kept twice. startTime and endTime
 * hold millisecond timestamps for the query. startDateText and endDateText hold display strings
 * and are null when no range is picked. getNetData shows a dialog and asks ThirdFragmentViewModel
 * for data. The observed result hides the dialog and goes to renderReportData, which fills the
 * text fields and switches between content and empty state.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import cn.com.welsavo.aifengxing.extensions.eventId

import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.model.JourneyDataData
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.ISuZuUtils
import com.nx.isuzu.viewModel.ThirdFragmentViewModel
import com.nx.isuzu.widget.CommonDateRangePickerDialog
import com.nx.isuzu.widget.CommonEmptyStateView
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.commonutils.DateUtil

import java.util.Calendar

class JourneyReportActivity : BaseActivity() {
    private var startTime: String? = null
    private var endTime: String? = null
    private var startDateText: String? = null
    private var endDateText: String? = null
    /**
     * Stays false until the first result arrives, so the initial null render leaves the
     * empty-state views to updateFilterUi.
     */
    private var reportStateReady = false
    /**
     * Set only by renderReportData and read by updateReportEmptyState, which updateFilterUi also
     * calls.
     */
    private var reportHasData = false
    /**
     * NONE skips locking, so this must only be touched from one thread; setView binds the model to
     * this activity on first access.
     */
    private val thirdFragmentViewModel: ThirdFragmentViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(ThirdFragmentViewModel::class.java).apply { setView(this@JourneyReportActivity) }
    }

    override fun getLayoutId(): Int = R.layout.journey_report_layout

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<CommonLightHeaderView>(R.id.headerView).setOnBackActionClickListener { finish() }
        findViewById<CommonLightHeaderView>(R.id.headerView).setOnRightTextActionClickListener {
            eventId("060201B")
            showDateRangePicker()
        }
        findViewById<AppCompatImageView>(R.id.ivQueryClear).setOnClickListener {
            clearFilter()
        }
        // reportHasData is still false here, so this shows the empty state until getNetData swaps
        // it for the content view.
        updateFilterUi()
        // A null render fills every field with "--".
        renderReportData(null)
    }

    override fun bindEvent() = Unit

    override fun dataObserver() {
        // Any emission, including a null response, marks the report ready so the empty state is
        // updated.
        thirdFragmentViewModel.journeyDataModel.observe(this, Observer {
            hideDialog()
            reportStateReady = true
            renderReportData(it?.data)
        })
    }

    override fun getNetData() {
        val emptyState = findViewById<CommonEmptyStateView>(R.id.commonEmptyStateView)
        val contentScrollView = findViewById<ScrollView>(R.id.contentScrollView)
        // Content is shown while loading, and the result then decides which view stays.
        emptyState.visibility = View.GONE
        contentScrollView.visibility = View.VISIBLE
        showDialog()
        thirdFragmentViewModel.getJourneyData(DataManager.defaultCarInfoBean?.vin, startTime, endTime)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so startTime and endTime are set before any base-class setup.
        applyTodayRange()
        super.onCreate(savedInstanceState)
        applyLightStatusBar()
    }

    override fun onResume() {
        super.onResume()
        applyLightStatusBar()
    }

    private fun applyLightStatusBar() {
        window.statusBarColor = ContextCompat.getColor(this, R.color.trip_page_bg)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    private fun showDateRangePicker() {
        // getNetData in onConfirm reads startTime and endTime, so it queries with whatever
        // onConfirmTimestamps last stored.
        CommonDateRangePickerDialog(
            context = this,
            initialStartDate = startDateText ?: defaultPickerStartDate(),
            initialEndDate = endDateText ?: defaultPickerEndDate(),
            minimumDate = tripQueryMinimumDate(),
            maximumDate = tripQueryMaximumDate(),
            onConfirmTimestamps = { startStamp, endStamp ->
                startTime = startStamp.toString()
                endTime = endStamp.toString()
            },
            onConfirm = { startDate, endDate ->
                startDateText = startDate
                endDateText = endDate
                updateFilterUi()
                getNetData()
            }
        ).show()
    }

    /**
     * Nulling the display strings makes hasRange false, so the today title comes back and the
     * empty-state icon changes.
     */
    private fun clearFilter() {
        startDateText = null
        endDateText = null
        applyTodayRange()
        updateFilterUi()
        getNetData()
    }

    private fun applyTodayRange() {
        val now = Calendar.getInstance()
        // Today's midnight is found by formatting now as a day, appending 00:00:00 and parsing it
        // back. The query then spans from midnight to the current moment.
        val todayStart = DateUtil.timeStampToDate(now.timeInMillis.toString(), "yyyy-MM-dd") + " 00:00:00"
        startTime = DateUtil.dateToTimeStamp(todayStart, "yyyy-MM-dd HH:mm:ss")
        endTime = now.timeInMillis.toString()
    }

    /**
     * With no range picked yet, the picker opens on the full allowed 30-day window.
     */
    private fun defaultPickerStartDate(): String = tripQueryMinimumDate()

    private fun defaultPickerEndDate(): String = tripQueryMaximumDate()

    private fun tripQueryMinimumDate(): String {
        // Queries reach back at most 30 days
        val thirtyDaysAgo = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000
        // 30L keeps the product in Long: 2,592,000,000 ms would overflow Int. The dotted format
        // matches tripQueryMaximumDate.
        return DateUtil.timeStampToDate(thirtyDaysAgo.toString(), "yyyy.MM.dd")
    }

    private fun tripQueryMaximumDate(): String = DateUtil.timeStampToDate(System.currentTimeMillis().toString(), "yyyy.MM.dd")

    private fun updateFilterUi() {
        // A range counts only when both display strings are present.
        val hasRange = !startDateText.isNullOrBlank() && !endDateText.isNullOrBlank()
        findViewById<LinearLayout>(R.id.queryRangeGroup).visibility = if (hasRange) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.todayTitle).visibility = if (hasRange) View.GONE else View.VISIBLE
        if (hasRange) {
            findViewById<TextView>(R.id.tvQueryRange).text = "$startDateText - $endDateText"
        }
        updateReportEmptyState()
    }

    private fun renderReportData(data: JourneyDataData?) {
        reportHasData = hasReportData(data)
        findViewById<TextView>(R.id.drivingCount).text = formatSummaryCount(data?.drivingCount)
        findViewById<TextView>(R.id.drivingTime).text = formatDuration(data?.drivingTime)
        findViewById<TextView>(R.id.drivingMileage).text = formatMileage(data?.drivingMileage)
        findViewById<TextView>(R.id.avgSpeed).text = formatSpeed(data?.avgSpeed)
        findViewById<TextView>(R.id.maxSpeed).text = formatSpeed(data?.maxSpeed)
        findViewById<TextView>(R.id.parkingThrottleCount).text = formatBehaviorCount(data?.parkingThrottleCount)
        findViewById<TextView>(R.id.rapidSpeedUpCount).text = formatBehaviorCount(data?.rapidSpeedUpCount)
        findViewById<TextView>(R.id.brakeAbruptlyCount).text = formatBehaviorCount(data?.brakeAbruptlyCount)
        // Before the first result, a null render leaves the empty state alone.
        if (reportStateReady || data != null) {
            updateReportEmptyState()
        }
    }

    private fun updateReportEmptyState() {
        val hasRange = !startDateText.isNullOrBlank() && !endDateText.isNullOrBlank()
        // The icon depends on whether a picked range is active, not on the data.
        findViewById<CommonEmptyStateView>(R.id.commonEmptyStateView)
            .setBuiltInIcon(if (hasRange) 0 else 5)
        findViewById<CommonEmptyStateView>(R.id.commonEmptyStateView)
            .visibility = if (reportHasData) View.GONE else View.VISIBLE
        findViewById<ScrollView>(R.id.contentScrollView).visibility = if (reportHasData) View.VISIBLE else View.GONE
        if (!reportHasData) {
            // Makes the empty view draw above the scroll view within their shared parent.
            findViewById<CommonEmptyStateView>(R.id.commonEmptyStateView).bringToFront()
        }
    }

    private fun hasReportData(data: JourneyDataData?): Boolean {
        if (data == null) {
            return false
        }
        // Fields that are not displayed (avgFuel, speedingCount, tiredlyDrivingCount) still count.
        // Any non-blank value, even "0", means there is data.
        return listOf(
            data.avgFuel,
            data.avgSpeed,
            data.brakeAbruptlyCount,
            data.drivingCount,
            data.drivingMileage,
            data.drivingTime,
            data.maxSpeed,
            data.parkingThrottleCount,
            data.rapidSpeedUpCount,
            data.speedingCount,
            data.tiredlyDrivingCount
        ).any { !it.isNullOrBlank() }
    }

    /**
     * Blank or null shows "--"; otherwise the trimmed value gets a fixed unit suffix.
     */
    private fun formatSummaryCount(value: String?): String {
        if (value.isNullOrBlank()) {
            return "--"
        }
        return "${value.trim()}\u6b21"
    }

    private fun formatBehaviorCount(value: String?): String {
        if (value.isNullOrBlank()) {
            return "--"
        }
        return "${value.trim()}\u6b21"
    }

    private fun formatMileage(value: String?): String {
        if (value.isNullOrBlank()) {
            return "--"
        }
        // noZero may return blank, so the result is checked again before "km" is added.
        val trimmed = ISuZuUtils.noZero(value.trim())
        if (trimmed.isNullOrBlank()) {
            return "--"
        }
        return "${trimmed}km"
    }

    private fun formatSpeed(value: String?): String {
        if (value.isNullOrBlank()) {
            return "--"
        }
        return "${value.trim()}km/h"
    }

    private fun formatDuration(value: String?): String {
        if (value.isNullOrBlank()) {
            return "--"
        }
        // A non-numeric or negative value shows "--" rather than throwing.
        val durationMillis = value.trim().toLongOrNull() ?: return "--"
        if (durationMillis < 0) {
            return "--"
        }
        // Whole hours are found by integer division. 5,400,000 ms gives 1, which is above 0, so it
        // shows "1.5h". 1,800,000 ms gives 0 and goes to formatBDuring. String.format uses the
        // default locale, so the decimal mark may differ.
        return if ((durationMillis / (60 * 60 * 1000)) > 0) {
            val duration: Double = durationMillis.toDouble() / (60 * 60 * 1000)
            "${String.format("%.1f", duration)}h"
        } else {
            DateUtil.formatBDuring(durationMillis) ?: "--"
        }
    }
}
