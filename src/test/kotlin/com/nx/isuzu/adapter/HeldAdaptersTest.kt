/*
 * Binds two adapters whose rows change with state: appointment cards coloured by status, and a
 * vehicle check that reveals its groups over time and then expands a failed group. Time moves only
 * through idleFor on the paused main looper, and layout() after each step rebinds the rows before
 * they are read.
 */
package com.nx.isuzu.adapter

import android.os.Looper
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.nx.isuzu.R
import com.nx.isuzu.model.CheckItem
import com.nx.isuzu.model.DealerInfo
import com.nx.isuzu.model.MaintenanceHistoryListPageData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Waits in src/main's exclusion list for trip_switch_blue and arrow_down_icon (widgets part). */
@RunWith(RobolectricTestRunner::class)
class HeldAdaptersTest {
    private val host = ListHost()

    @Test
    fun appointmentsShowTheirStatusInItsColourAndTheCancelReason() {
        host.show(AppointHistoryActivityAdapter(R.layout.appoint_history_view_item, listOf(
            MaintenanceHistoryListPageData(type = "MAINTAIN", status = "WAIT", license = " 沪A12345 ",
                dealerInfo = DealerInfo(noticePhone = "021-5555")),
            MaintenanceHistoryListPageData(type = "REPAIR", status = "FINISH"),
            MaintenanceHistoryListPageData(status = "CANCEL", cause = " 时间冲突 "),
            MaintenanceHistoryListPageData(status = "CANCEL"))))
        // A missing type gives --. The fourth card repeats the third's CANCEL status but has no
        // cause.
        assertEquals(listOf("保养", "维修", "--"), (0..2).map { host.text(it, R.id.typeLabel) })
        assertEquals(listOf("待确认", "已完成", "已取消"), (0..2).map { host.text(it, R.id.status) })
        val colours = listOf(R.color.trip_switch_blue, R.color.appoint_status_success, R.color.black_75)
            .map { ContextCompat.getColor(host.activity, it) }
        assertEquals(colours, (0..2).map { host.view<TextView>(it, R.id.status).currentTextColor })
        // For rows 1 to 3, the cancel reason shows only on CANCEL cards. A cause is trimmed, and a
        // missing cause falls back to a fixed text.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE), (1..3).map { host.view<View>(it, R.id.cancelReason).visibility })
        assertEquals(listOf("取消原因：时间冲突", "取消原因：暂无信息"), (2..3).map { host.text(it, R.id.cancelReason) })
        // The call and plate views show on the first card, which has a dealer notice phone and a
        // plate, and hide on the second, which has neither. The plate is trimmed.
        assertEquals(listOf(View.VISIBLE, View.GONE), (0..1).map { host.view<View>(it, R.id.callMe).visibility })
        assertEquals(listOf(View.VISIBLE, View.GONE), (0..1).map { host.view<View>(it, R.id.license).visibility })
        assertEquals("沪A12345", host.text(0, R.id.license))
    }

    @Test
    fun theCheckRevealsOneGroupAStepThenAFailedGroupOpensOnItsAdvice() {
        val adapter = VehicleCheckResultAdapter()
        var finished = 0
        adapter.setAnimationFinishedListener { finished++ }
        host.show(adapter)
        adapter.updateDataSourceWithAnimation(listOf(CheckItem("动力系统", status = 0), CheckItem("制动系统", status = 1)),
            listOf(arrayListOf(CheckItem("发动机")), arrayListOf(CheckItem("刹车片", status = 1, operatingAdviseSet = arrayListOf("", "请更换刹车片")))))
        host.layout()
        // Gives 0 for a status icon that is not visible, so a hidden icon reads differently from a
        // loading one.
        fun status(position: Int) = host.view<ImageView>(position, R.id.image_status).let {
            if (it.visibility == View.VISIBLE) shadowOf(it.drawable).createdFromResId else 0
        }
        // Before any time passes, the first group is loading and the second shows no status.
        assertEquals(listOf(R.mipmap.check_loading, 0), listOf(status(0), status(1)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(650))
        host.layout()
        // 650 ms covers one reveal step: the passing first group now shows success and the second
        // starts loading. After the next step, the failing group shows its warning icon and the
        // finish listener has fired exactly once.
        assertEquals(listOf(R.mipmap.check_success, R.mipmap.check_loading), listOf(status(0), status(1)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(650))
        host.layout()
        assertEquals(1, finished)
        assertEquals(listOf(R.mipmap.check_success, R.mipmap.exclamation_point_circle), listOf(status(0), status(1)))

        host.view<View>(1, R.id.layout_header).performClick()
        host.layout()
        val child = host.view<LinearLayout>(1, R.id.layout_children).getChildAt(0)
        // Titles number the groups from 1. The advice line shows the non-empty entry of
        // operatingAdviseSet, not the empty first one.
        assertEquals("2. 制动系统", host.text(1, R.id.text_title))
        assertEquals("请更换刹车片", child.findViewById<TextView>(R.id.text_advice).text.toString())
    }
}
