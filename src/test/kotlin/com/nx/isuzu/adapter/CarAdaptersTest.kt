/*
 * Binds the car screens' list adapters in ListHost and checks their rows: vehicles, dealers
 * measured from a stored position, journeys, and climate commands that open a level dialog and
 * follow RxBus state events. Icons are compared as resource ids, and each change is idled and laid
 * out before it is read.
 */
package com.nx.isuzu.adapter

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.blankj.rxbus.RxBus
import com.nx.isuzu.R
import com.nx.isuzu.model.DealerListPageData
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.muserinfo.model.CarJourneyPageData
import com.nx.kv.muserinfo.model.CarModelPageData
import com.nx.kv.remote.model.CmdListData
import com.nx.kv.remote.model.RemoteControlEvent
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CarAdaptersTest {
    private val host = ListHost()

    /**
     * Gives the resource id the drawable was created from, so icons are compared as ids rather
     * than as pixels.
     */
    private fun icon(position: Int, id: Int) = shadowOf(host.view<ImageView>(position, id).drawable).createdFromResId

    @Test
    fun vehiclesShowThePlateOrTheVinsLastEightAndTickTheDefault() {
        host.show(CarsListActivityAdapter(R.layout.home_car_view_item, listOf(
            CarModelPageData(licensePlate = "沪A12345", isDefault = "true"),
            CarModelPageData(vin = "LVVDB11B0ND123456"),
            CarModelPageData(vin = "ND1234"))))
        // A plate wins when present. Otherwise a 17-character VIN shows its last eight characters,
        // and a six-character one shows whole.
        assertEquals(listOf("沪A12345", "ND123456", "ND1234"), (0..2).map { host.text(it, R.id.tv_name) })
        assertEquals(listOf(R.mipmap.checkbox_sel, R.mipmap.checkbox_nsel), (0..1).map { icon(it, R.id.check_style) })
    }

    @Test
    fun theSelectedDealerCardIsMarkedAndItsSummaryJoinsDistanceAndAddress() {
        // MMKV is initialised first, then the current position is stored for the adapter to
        // measure from.
        MMKV.initialize(host.activity)
        PrefUtils.put("currentLatitude", 31.0)
        PrefUtils.put("currentLongitude", 121.0)
        val adapter = DelearListActivityAdapter(R.layout.dealer_list_view_item, listOf(
            DealerListPageData(code = "D1", name = " 浦东店 ", address = "张江路1号", latitude = "31.0135", longitude = "121.0",
                servicePhone = "021-1234", openTime = "09:00", closeTime = "18:00"),
            DealerListPageData(code = "D2", name = "徐汇店", address = "漕溪路2号")))
        // The selection is set before the list is shown, so the first bind already checks the
        // second dealer's badge and leaves the first one unchecked.
        adapter.updateSelectedDealerCode("D2")
        host.show(adapter)
        assertEquals(listOf("浦东店", "徐汇店"), (0..1).map { host.text(it, R.id.dealer_name) })
        // 0.0135° of latitude is about 1.50 km, shown with two decimals before the address. The
        // dealer without coordinates shows only its address, and the padded name is trimmed.
        assertEquals(listOf("1.50km | 张江路1号", "漕溪路2号"), (0..1).map { host.text(it, R.id.summary) })
        assertEquals("09:00 - 18:00", host.text(0, R.id.time_text))
        assertEquals(listOf(View.VISIBLE, View.GONE), (0..1).map { host.view<View>(it, R.id.contact_row).visibility })
        assertEquals(listOf(R.mipmap.service_station_uncheck, R.mipmap.service_station_checked), (0..1).map { icon(it, R.id.selection_badge) })
    }

    @Test
    fun journeysShowTheirTimeSpanAndMileageWithDuration() {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        fun at(text: String) = format.parse(text)!!.time.toString()
        host.show(JourneyManagerActivityAdapter(R.layout.joruney_manager_view_item, listOf(
            CarJourneyPageData(tiredlyDriving = false, startTime = at("2023-03-01 08:00"), endTime = at("2023-03-01 09:30"), mileage = "12.5", duration = "5400000"),
            CarJourneyPageData(tiredlyDriving = false, startTime = at("2022-12-31 23:00"), endTime = at("2023-01-01 01:00"), mileage = " "),
            CarJourneyPageData(tiredlyDriving = false, startTime = "x", endTime = at("2023-01-01 01:00")))))
        // A one-day journey shows month/day and only the end's clock. One spanning two years shows
        // full dates on both sides. An unparseable start gives --.
        assertEquals(listOf("03/01 08:00 ~ 09:30", "2022/12/31 23:00 ~ 2023/01/01 01:00", "--"), (0..2).map { host.text(it, R.id.time_zone) })
        // 5,400,000 ms is 90 minutes, shown as 1 hour 30 minutes. A blank mileage becomes --, and
        // a missing duration shows 0 minutes.
        assertEquals(listOf("12.5公里  1 小时 30 分钟", "--公里  0 分钟"), (0..1).map { host.text(it, R.id.mile_time) })
    }

    @Test
    fun climateCommandsSendTheirNumberAndSeatLevelsThePickedOne() {
        val seatHeat = CmdListData("20", "主驾座椅加热", "00024").apply {
            level = "LEVEL_1"
            // The children are given out of code order, yet the dialog lists them by ascending
            // code. LEVEL_1 therefore checks the second button, right after the off level.
            child = listOf("00028" to "3档", "00025" to "关闭", "00026" to "1档", "00027" to "2档")
                .map { CmdListData(cmdName = it.second, cmdCode = it.first) }.toMutableList()
        }
        val adapter = AirConditionerAdapter(R.layout.item_air, mutableListOf(
            seatHeat, CmdListData(cmdCode = "00006", hasPer = false), CmdListData(cmdCode = "00005")))
        val sent = mutableListOf<Int>()
        adapter.setOnItemClickListener(object : AirConditionerAdapter.OnItemClickListener {
            override fun onItemClick(cmd: Int) { sent.add(cmd) }
        })
        host.show(adapter)
        fun tap(position: Int) {
            host.view<View>(position, R.id.layout_air).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The two rows without a cmdName still show labels, so those labels come from cmdCode.
        assertEquals(listOf("主驾座椅加热", "一键制冷", "远程启动"), (0..2).map { host.text(it, R.id.tv_air) })
        assertEquals(0.3f, host.view<View>(1, R.id.layout_air).alpha)

        tap(1)
        tap(2)
        tap(0)
        val dialog = ShadowDialog.getLatestDialog()
        val levels = dialog.findViewById<RadioGroup>(R.id.remote_cmd_levels)
        val buttons = (0 until levels.childCount).map { levels.getChildAt(it) as RadioButton }
        assertEquals(listOf("关闭", "1档", "2档", "3档"), buttons.map { it.text.toString() })
        assertTrue(buttons[1].isChecked)
        buttons[2].performClick()
        dialog.findViewById<TextView>(R.id.remote_cmd_confirm).performClick()
        // The tap on the dimmed row sends nothing, the plain command sends 1, and confirming the
        // third level button sends 32.
        assertEquals(listOf(1, 32), sent)

        fun iconColour() = (host.view<ImageView>(0, R.id.img_air).drawable as BitmapDrawable).bitmap.getPixel(0, 0)
        val off = iconColour()
        // The event must be idled through and rebound by layout before the icon changes. It also
        // rewrites level on the same CmdListData object the list was given.
        RxBus.getDefault().post(RemoteControlEvent("00024", true, "LEVEL_2"), "REMOTE_CONTROL")
        shadowOf(Looper.getMainLooper()).idle()
        host.layout()
        assertNotEquals(off, iconColour())
        assertEquals("LEVEL_2", seatHeat.level)
    }
}
