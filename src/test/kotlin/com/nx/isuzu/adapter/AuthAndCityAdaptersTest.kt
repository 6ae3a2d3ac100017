/*
 * Checks what three list adapters show and hand back on a tap: a command grid that posts a
 * permission mask over RxBus, a city list grouped under initial letters in an IndexableLayout, and
 * a plain city list with section letters. ListHost binds the grid and the plain list. The indexed
 * list is measured, laid out and idled by hand.
 */
package com.nx.isuzu.adapter

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.blankj.rxbus.RxBus
import com.nx.isuzu.R
import com.nx.isuzu.model.CityEntity
import com.nx.isuzu.widget.CityListRow
import com.nx.kv.remote.model.CmdListData
import me.yokeyword.indexablerv.IndexableAdapter
import me.yokeyword.indexablerv.IndexableLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthAndCityAdaptersTest {
    private val host = ListHost()

    @Test
    fun tappingAPermittedCommandTogglesItsBitInThePostedMask() {
        val posted = mutableListOf<String>()
        // Collects posts on the "permmisions" tag. The unregister sits before the asserts, so a
        // failing assert still leaves no subscriber behind.
        RxBus.getDefault().subscribe(this, "permmisions", object : RxBus.Callback<String>() {
            override fun onEvent(t: String?) { posted.add(t!!) }
        })
        val adapter = AuthFuncationAdapter(R.layout.item_auth_function, listOf(
            CmdListData("1", "门锁", select = true), CmdListData("3", "开启后备箱", select = true),
            CmdListData("5", "车窗", hasPer = false)))
        host.show(adapter)
        fun button(position: Int) = host.view<TextView>(position, R.id.lock_ble)
        // The first and last labels differ from the cmdName they were given, so the labels are not
        // taken from cmdName.
        assertEquals(listOf("解闭锁", "开启后备箱", "升降窗"), (0..2).map { button(it).text.toString() })

        button(1).performClick()
        button(2).performClick()
        host.layout()
        button(1).performClick()
        button(0).performClick()
        host.layout()
        RxBus.getDefault().unregister(this)
        // Each effective tap posts the whole mask as decimal text: 13, then 15 when the second row
        // is tapped again, then 14 for the first row. Those two rows therefore weigh 2 and 1. The
        // tap on the row without permission posts nothing.
        assertEquals(listOf("13", "15", "14"), posted)
        assertEquals(listOf(0xFFBDC3D2.toInt(), 0xFFFFFFFF.toInt()), (0..1).map { button(it).currentTextColor })
    }

    @Test
    fun citiesAreListedUnderTheirLetterAndATapGivesTheCity() {
        val layout = IndexableLayout(host.activity)
        host.activity.setContentView(layout)
        val adapter = ContactAdapter(host.activity)
        layout.setAdapter(adapter)
        val picked = mutableListOf<String>()
        adapter.setOnItemContentClickListener(IndexableAdapter.OnItemContentClickListener { _, original, _, city -> picked.add("$original ${city.nick}") })
        adapter.setDatas(listOf(CityEntity("上海", ""), CityEntity("北京", ""), CityEntity("鞍山", "")))
        layout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        layout.layout(0, 0, 1080, 3000)
        shadowOf(Looper.getMainLooper()).idle()
        val list = layout.getChildAt(0) as RecyclerView
        val rows = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("A", "鞍山", "B", "北京", "S", "上海"), rows)
        // Child 3 is the second city row, yet the listener receives 1, which is that city's index
        // in the list given to setDatas.
        list.getChildAt(3).performClick()
        assertEquals(listOf("1 北京"), picked)
    }

    @Test
    fun onlyTheFirstCityOfALetterShowsItAndATapGivesTheName() {
        val picked = mutableListOf<String>()
        val adapter = CommonCityListAdapter { picked.add(it) }
        adapter.submitRows(listOf(CityListRow(sectionLetter = "B", cityName = "北京"), CityListRow(sectionLetter = "", cityName = "保定")))
        host.show(adapter)
        // A row with an empty letter hides its prefix as INVISIBLE, not GONE, so the prefix keeps
        // its space.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), (0..1).map { host.view<View>(it, R.id.prefix_container).visibility })
        assertEquals("B", host.text(0, R.id.section_letter))
        host.row(1).performClick()
        assertEquals(listOf("保定"), picked)
    }
}
