/*
 * Renders one appointment-history row per record. Type and status codes become Chinese labels and
 * a status color, and the time, dealer name and address go through RepairProcessUiFormatter. The
 * plate and cancel-reason views are shown or hidden from the data on every bind. The call button
 * appears only when getPhoneNumber finds a number, and its clicks are registered with
 * addOnClickListener, so the owning screen can handle them and call the public getPhoneNumber for
 * the same item.
 */
package com.nx.isuzu.adapter

import android.support.v4.content.ContextCompat
import android.view.View

import com.nx.isuzu.R
import com.nx.isuzu.model.MaintenanceHistoryListPageData
import com.nx.isuzu.utils.RepairProcessUiFormatter
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class AppointHistoryActivityAdapter(layoutResId: Int, data: List<MaintenanceHistoryListPageData>?) :
    BaseQuickAdapter<MaintenanceHistoryListPageData, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: MaintenanceHistoryListPageData?) {
        if (helper == null) return
        val context = helper.itemView.context
        helper.setText(R.id.typeLabel, *arrayOf<Any?>(mapType(item?.type)))
        helper.setText(R.id.status, mapStatus(item?.status))
        helper.setText(R.id.time, RepairProcessUiFormatter.dateTime(item?.appointmentTime))
        helper.setText(R.id.storeName, *arrayOf<Any?>(RepairProcessUiFormatter.text(item?.dealerInfo?.name)))
        helper.setText(R.id.address, *arrayOf<Any?>(RepairProcessUiFormatter.text(item?.dealerInfo?.address)))
        // Whitespace-only plates count as empty, so the view is hidden rather than showing blanks.
        val license = item?.license?.trim()
        val licenseView = helper.getView<View>(R.id.license)
        if (license.isNullOrEmpty()) {
            licenseView.visibility = View.GONE
        } else {
            licenseView.visibility = View.VISIBLE
            helper.setText(R.id.license, license)
        }
        // The color is taken from the same raw status code as the label, so an unknown code gets
        // the label "--" and the default color.
        helper.setTextColor(R.id.status, ContextCompat.getColor(context, mapStatusColor(item?.status)))
        bindCancelReason(helper, item)
        helper.getView<View>(R.id.callMe).visibility = if (getPhoneNumber(item).isNullOrEmpty()) View.GONE else View.VISIBLE
        helper.addOnClickListener(R.id.callMe)
    }

    private fun bindCancelReason(helper: BaseViewHolder, item: MaintenanceHistoryListPageData?) {
        val cancelReasonView = helper.getView<View>(R.id.cancelReason)
        // Only the exact code CANCEL shows the reason row; every other status, null included,
        // hides it, which resets rows recycled from a cancelled item.
        val isCancel = item?.status == "CANCEL"
        if (!isCancel) {
            cancelReasonView.visibility = View.GONE
            return
        }
        cancelReasonView.visibility = View.VISIBLE
        val reason = item?.cause?.trim()
        val text = if (reason.isNullOrEmpty()) "取消原因：暂无信息" else "取消原因：$reason"
        helper.setText(R.id.cancelReason, *arrayOf<Any?>(text))
    }

    /**
     * Prefers the trimmed service phone and falls back to the trimmed notice phone, treating blank
     * values as missing; for example, a servicePhone of two spaces with a null noticePhone gives
     * null.
     */
    fun getPhoneNumber(item: MaintenanceHistoryListPageData?): String? {
        val servicePhone = item?.dealerInfo?.servicePhone?.trim()
        if (!servicePhone.isNullOrEmpty()) return servicePhone
        val noticePhone = item?.dealerInfo?.noticePhone?.trim()
        return if (noticePhone.isNullOrEmpty()) null else noticePhone
    }

    private fun mapType(type: String?): String {
        return when (type) {
            "MAINTAIN" -> "保养"
            "REPAIR" -> "维修"
            else -> "--"
        }
    }

    private fun mapStatus(status: String?): String {
        return when (status) {
            "WAIT" -> "待确认"
            "CONFIRMED" -> "未进站"
            "CANCEL" -> "已取消"
            "WAITING" -> "待进站"
            "UNDERWAY" -> "服务中"
            "EVALUATED" -> "已评价"
            "FINISH" -> "已完成"
            "OVERDUE" -> "已过期"
            else -> "--"
        }
    }

    private fun mapStatusColor(status: String?): Int {
        return when (status) {
            "WAIT" -> R.color.trip_switch_blue
            "EVALUATED", "FINISH" -> R.color.appoint_status_success
            else -> R.color.black_75
        }
    }
}
