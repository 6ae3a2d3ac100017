/*
 * Fills one maintenance record row per item, with a fixed title and the status, entry time, plate,
 * service type, station name and total amount. RepairProcessUiFormatter produces each string from
 * the item or one of its nested fields. A null item or nested object is passed on as null to the
 * formatter.
 */
package com.nx.isuzu.adapter

import com.nx.isuzu.R
import com.nx.isuzu.model.MaintenanceProcessData
import com.nx.isuzu.utils.RepairProcessUiFormatter
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class RepairListActivityAdapter(layoutResId: Int, data: MutableList<MaintenanceProcessData>?) : BaseQuickAdapter<MaintenanceProcessData, BaseViewHolder>(layoutResId, data) {
    /**
     * A null helper turns every call into a no-op through the safe calls.
     */
    override fun convert(helper: BaseViewHolder?, item: MaintenanceProcessData?) {
        helper?.setText(R.id.repairTitle, "维保服务")
        
        // 状态文本
        helper?.setText(R.id.statusText, RepairProcessUiFormatter.status(item))

        // 进厂时间
        helper?.setText(R.id.orderTime, RepairProcessUiFormatter.dateTime(item?.maintenanceInfo?.entryTime))

        // 车辆信息
        helper?.setText(R.id.vehicleInfo, RepairProcessUiFormatter.licensePlate(item))

        // 服务类型
        helper?.setText(R.id.serviceType, RepairProcessUiFormatter.serviceType(item))

        // 服务中心
        helper?.setText(R.id.serviceCenter, RepairProcessUiFormatter.text(item?.serviceStationInfo?.name))

        // 价格：显示金额
        helper?.setText(R.id.servicePrice, RepairProcessUiFormatter.amount(item?.repairInfo?.totalAmount))
    }
}
