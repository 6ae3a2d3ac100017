/*
 * Shows one repair record passed in the intent and switches its lower part by stage. initData
 * fills the fixed fields through RepairProcessUiFormatter and hands the stage to the progress
 * view. Both the progress view's callback and the first direct call go through showStage.
 * showStage writes a block of label and value lines and chooses the list adapter for that stage,
 * if any. The record is never reloaded, because the data hooks are empty.
 */
package com.nx.isuzu.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.nx.isuzu.R
import com.nx.isuzu.adapter.EndRepairActivityAdapter
import com.nx.isuzu.adapter.StartRepairActivityAdapter
import com.nx.isuzu.adapter.WashRepairActivityAdapter
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.model.MaintenanceProcessData
import com.nx.isuzu.utils.RepairProcessUiFormatter
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.isuzu.widget.RepairProgressView

/**
 * Progress of one repair record (extra "data"). The progress bar shows the record's stage; tapping
 * a reached stage shows what belongs to it: the check-in for 等待, the repair items for 维修开始,
 * the materials for 维修结束 and the cost per problem for 待取车.
 */
class RepairProcessDetailActivity : BaseActivity() {

    private var data: MaintenanceProcessData? = null

    override fun getLayoutId(): Int = R.layout.activity_repair_process_detail

    override fun initData(savedInstanceState: Bundle?) {
        applyLightPageStatusBar()
        // The record may be missing; every formatter call below then receives null for its value.
        data = intent.getParcelableExtra("data")
        findViewById<CommonLightHeaderView>(R.id.headerView).setOnBackActionClickListener { finish() }
        findViewById<RecyclerView>(R.id.stage_list).layoutManager = LinearLayoutManager(this)
        setText(R.id.status_text, RepairProcessUiFormatter.status(data))
        setText(R.id.service_type, RepairProcessUiFormatter.serviceType(data))
        setText(R.id.license_plate, RepairProcessUiFormatter.licensePlate(data))
        setText(R.id.station_name, RepairProcessUiFormatter.text(data?.serviceStationInfo?.name))
        setText(R.id.station_address, RepairProcessUiFormatter.text(data?.serviceStationInfo?.address))
        setText(R.id.predict_time, RepairProcessUiFormatter.dateTime(data?.predictTime))
        val stage = RepairProcessUiFormatter.stage(data)
        // The progress view reports a tapped stage number through the callback, which redraws only
        // the stage section.
        findViewById<RepairProgressView>(R.id.progress_view).setCurrentStage(stage) { showStage(it) }
        // An unknown stage (0) shows the check-in details, like stage 1.
        showStage(stage)
    }

    override fun getNetData() = Unit

    override fun bindEvent() = Unit

    override fun dataObserver() = Unit

    /**
     * Builds label and value pairs and an optional adapter, then writes the pairs as one text
     * block, one "label：value" line each.
     */
    private fun showStage(stage: Int) {
        val problems = data?.problemList.orEmpty()
        val repairInfo = data?.repairInfo
        val rows: List<Pair<String, String>>
        val adapter: RecyclerView.Adapter<*>?
        when (stage) {
            2 -> {
                rows = listOf(
                    "开始时间" to RepairProcessUiFormatter.dateTime(repairInfo?.startTime),
                    "维修技师" to RepairProcessUiFormatter.text(repairInfo?.technician)
                )
                // The repair items of all problems are merged into one list; e.g. two problems
                // with 2 and 3 items give 5 rows.
                adapter = StartRepairActivityAdapter(R.layout.repair_process_item, problems.flatMap { it.repairItemList.orEmpty() })
            }
            3 -> {
                rows = listOf("结束时间" to RepairProcessUiFormatter.dateTime(repairInfo?.endTime))
                // The materials are flattened the same way, across all problems.
                adapter = EndRepairActivityAdapter(R.layout.repair_process_item, problems.flatMap { it.repairMaterialList.orEmpty() })
            }
            4 -> {
                val vehicleInfo = data?.vehicleInfo
                rows = listOf(
                    "费用合计" to RepairProcessUiFormatter.amount(repairInfo?.totalAmount),
                    "下次保养时间" to RepairProcessUiFormatter.date(vehicleInfo?.nextMaintenanceTime),
                    "下次保养里程" to RepairProcessUiFormatter.text(vehicleInfo?.nextMaintenanceMileage)
                )
                // Unlike stages 2 and 3, this list has one row per problem rather than flattening
                // the problems.
                adapter = WashRepairActivityAdapter(R.layout.repair_process_problem_item, problems)
            }
            else -> {
                val maintenanceInfo = data?.maintenanceInfo
                rows = listOf(
                    "进厂时间" to RepairProcessUiFormatter.dateTime(maintenanceInfo?.entryTime),
                    "预约单号" to RepairProcessUiFormatter.text(maintenanceInfo?.reservationNumber),
                    "送修人" to RepairProcessUiFormatter.text(maintenanceInfo?.sender),
                    "联系电话" to RepairProcessUiFormatter.text(maintenanceInfo?.phoneNumber),
                    "进站里程" to RepairProcessUiFormatter.text(data?.vehicleInfo?.inboundMileage)
                )
                // With no adapter, the list is hidden and only the check-in lines are shown.
                adapter = null
            }
        }
        setText(R.id.stage_info, rows.joinToString("\n") { "${it.first}：${it.second}" })
        findViewById<RecyclerView>(R.id.stage_list).apply {
            // Inside apply, the right-hand adapter is the local variable, since locals take
            // precedence over the RecyclerView's own property, while this.adapter names the
            // property.
            this.adapter = adapter
            visibility = if (adapter == null) View.GONE else View.VISIBLE
        }
    }

    private fun setText(id: Int, value: String) {
        findViewById<TextView>(id).text = value
    }
}
