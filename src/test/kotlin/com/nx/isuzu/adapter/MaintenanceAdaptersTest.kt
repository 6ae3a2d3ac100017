/*
 * Binds the repair list and the maintenance book adapters in ListHost. The repair rows come from
 * one builder that varies only stage, plate and amount. The book test wires the click callback
 * back into the adapter's own toggle, so a tap opens one section and closes the one open before.
 */
package com.nx.isuzu.adapter

import android.view.View
import android.widget.ImageView
import com.nx.isuzu.R
import com.nx.isuzu.model.Data
import com.nx.isuzu.model.Item
import com.nx.isuzu.model.MaintenanceProcessData
import com.nx.isuzu.model.MaintenanceProcessMaintenanceInfo
import com.nx.isuzu.model.MaintenanceProcessRepairInfo
import com.nx.isuzu.model.MaintenanceProcessServiceStationInfo
import com.nx.isuzu.model.MaintenanceProcessVehicleInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MaintenanceAdaptersTest {
    private val host = ListHost()

    private fun repair(schedule: String, plate: String?, amount: String?) = MaintenanceProcessData(
        maintenanceInfo = MaintenanceProcessMaintenanceInfo(entryTime = "2024-05-06 09:30"),
        maintenanceSchedule = schedule,
        problemList = emptyList(),
        repairInfo = MaintenanceProcessRepairInfo(totalAmount = amount),
        serviceStationInfo = MaintenanceProcessServiceStationInfo(name = "浦东服务站"),
        vehicleInfo = MaintenanceProcessVehicleInfo(licensePlate = plate, vin = "LVVDB11B0ND123456"),
        serviceType = "保养")

    @Test
    fun repairCardsShowTheStageAsStatusAndFallBackToTheVin() {
        // Stage "2" reads as in progress, "4" as completed, and an unknown "9" as --. A blank
        // plate falls back to the VIN.
        host.show(RepairListActivityAdapter(R.layout.repair_list_view_item, mutableListOf(
            repair("2", "沪A12345", "350"), repair("4", " ", null), repair("9", null, "¥80"))))
        assertEquals(listOf("维保服务进行中", "维保服务已完成", "--"), (0..2).map { host.text(it, R.id.statusText) })
        assertEquals(listOf("沪A12345", "LVVDB11B0ND123456"), (0..1).map { host.text(it, R.id.vehicleInfo) })
        // A bare amount gets the "¥ " prefix, null shows "¥ --", and an amount that already
        // carries ¥ is kept as given.
        assertEquals(listOf("¥ 350", "¥ --", "¥80"), (0..2).map { host.text(it, R.id.servicePrice) })
        // The entry time keeps its clock but swaps the date's dashes for dots.
        assertEquals("2024.05.06 09:30", host.text(0, R.id.orderTime))
    }

    @Test
    fun aTappedSectionOpensAndClosesTheOneOpenBefore() {
        lateinit var adapter: MaintenanceBookAdapter
        // lateinit lets the callback reach the adapter it is passed to, so each tap calls toggle
        // with the row's position.
        adapter = MaintenanceBookAdapter { position -> adapter.toggle(position) }
        // The trailing 0 opens section 0 before the first bind.
        adapter.submitData(listOf(
            Data(content = "5000公里", nextFlag = "1", itemList = listOf(Item("机油"), null, Item("机滤"))),
            Data(content = "10000公里", itemList = listOf(Item("空滤")))), 0)
        host.show(adapter)
        fun card(position: Int) = host.view<View>(position, R.id.contentCard).visibility
        fun arrow(position: Int) = shadowOf(host.view<ImageView>(position, R.id.sectionArrow).drawable).createdFromResId
        // Each non-null item becomes a bullet line, and the null item is skipped.
        assertEquals("\u2022  机油\n\u2022  机滤", host.text(0, R.id.sectionContent))
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(card(0), card(1)))
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(0, 1).map { host.view<View>(it, R.id.nextFlag).visibility })
        assertEquals(R.mipmap.triangle_up_icon, arrow(0))

        host.row(1).performClick()
        host.layout()
        // Tapping the closed section opens it, closes the open one and turns that one's arrow
        // down. Tapping it again leaves none open.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(card(0), card(1)))
        assertEquals(R.mipmap.triangle_down_icon, arrow(0))
        host.row(1).performClick()
        host.layout()
        assertEquals(listOf(View.GONE, View.GONE), listOf(card(0), card(1)))
    }
}
