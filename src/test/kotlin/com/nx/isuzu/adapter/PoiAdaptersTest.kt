/*
 * Binds the search and service-place adapters and checks distances, dividers, badges and keyword
 * highlighting. Distances are measured from an anchor set on the adapter or from a position stored
 * through PrefUtils. Highlights are read back as coloured span ranges with their colours.
 */
package com.nx.isuzu.adapter

import android.support.v4.content.ContextCompat
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.nx.isuzu.R
import com.nx.isuzu.model.DealerListPageData
import com.nx.isuzu.model.LoadPdfDataItem
import com.nx.isuzu.model.ServicePoiUiItem
import com.nx.kv.commonutils.PrefUtils
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PoiAdaptersTest {
    private val host = ListHost()

    /** The [start, end) ranges and colours of the coloured spans in a row's text. */
    private fun spans(text: CharSequence): List<String> = (text as Spanned).let { s ->
        s.getSpans(0, s.length, ForegroundColorSpan::class.java).map { "${s.getSpanStart(it)}-${s.getSpanEnd(it)} ${Integer.toHexString(it.foregroundColor)}" }
    }

    @Test
    fun searchResultsShowTheDistanceFromTheAnchorAndNoDividerUnderTheLastRow() {
        val adapter = PoiSearchResultAdapter(R.layout.item_poi_search_row, mutableListOf(
            PoiItem("1", LatLonPoint(31.005, 121.0), "加油站", "世纪大道100号", "", "上海市", "浦东新区"),
            PoiItem("2", LatLonPoint(31.0135, 121.0), "充电站", null, "上海市", "上海市", "徐汇区")))
        adapter.anchorLatitude = 31.0
        adapter.anchorLongitude = 121.0
        host.show(adapter)
        assertEquals("上海市浦东新区世纪大道100号", host.text(0, R.id.address))
        // 0.005° of latitude shows as 555m in whole metres. 0.0135° passes 1 km and shows as 1.5km
        // with one decimal.
        assertEquals("555m", host.text(0, R.id.distance))
        assertEquals("1.5km", host.text(1, R.id.distance))
        assertEquals(View.VISIBLE, host.view<View>(0, R.id.divider).visibility)
        assertEquals(View.GONE, host.view<View>(1, R.id.divider).visibility)

        // An anchor at 0,0 counts as no anchor, so after the rebind the distance text is empty.
        adapter.anchorLatitude = 0.0
        adapter.anchorLongitude = 0.0
        adapter.notifyDataSetChanged()
        host.layout()
        assertEquals("", host.text(0, R.id.distance))
    }

    @Test
    fun dealerRowsHighlightTheKeywordAndMeasureFromTheStoredPosition() {
        // MMKV is initialised first so that the position can be stored for the adapter.
        MMKV.initialize(host.activity)
        PrefUtils.put("currentLatitude", 31.0)
        PrefUtils.put("currentLongitude", 121.0)
        val adapter = PoiDealerListActivityAdapter(R.layout.poi_list_view_item, listOf(
            DealerListPageData(name = "浦东4S店", address = "张江4S路1号", latitude = "31.0135", longitude = "121.0")))
        adapter.keyWords = "4S"
        host.show(adapter)
        val name = host.view<TextView>(0, R.id.tv_name).text
        assertEquals("浦东4S店", name.toString())
        // The ranges are start-inclusive and end-exclusive, so 2-4 covers exactly the two keyword
        // characters, in the name and the address alike. The distance uses "Km" with one decimal
        // after a fixed prefix.
        assertEquals(listOf("2-4 ff00baff"), spans(name))
        assertEquals(listOf("2-4 ff00baff"), spans(host.view<TextView>(0, R.id.tv_address).text))
        assertEquals("距您1.5Km", host.text(0, R.id.distance))
    }

    @Test
    fun manualSearchResultsHighlightTheFirstMatchWhateverItsCase() {
        val adapter = PdfSearchListActivityAdapter(R.layout.pdf_search_result_view_item,
            mutableListOf(LoadPdfDataItem(page = 12, content = "Oil filter, filter")))
        adapter.setKeyWord("FILTER")
        host.show(adapter)
        val red = Integer.toHexString(ContextCompat.getColor(host.activity, R.color.red))
        // The uppercase keyword matches the lowercase word at offsets 4 to 10, and the second
        // occurrence later in the text stays plain.
        assertEquals(listOf("4-10 $red"), spans(host.view<TextView>(0, R.id.title).text))
        assertEquals("12", host.text(0, R.id.page))
    }

    @Test
    fun servicePlacesGetTheBadgeOfTheirTypeAndKilometresWithTwoDecimals() {
        val adapter = ServicePoiListAdapter(R.layout.item_service_poi, mutableListOf(
            ServicePoiUiItem(id = "p", title = "停车场", address = "", poiType = "parking", latitude = 31.0135, longitude = 121.0),
            ServicePoiUiItem(id = "s", title = "未知", address = "", poiType = "other", latitude = 31.005, longitude = 121.0)))
        adapter.anchorLatitude = 31.0
        adapter.anchorLongitude = 121.0
        host.show(adapter)
        fun badge(position: Int) = shadowOf(host.view<ImageView>(position, R.id.item_icon).drawable).createdFromResId
        // An unknown poiType falls back to the station badge.
        assertEquals(R.mipmap.service_poi_parking_badge, badge(0))
        assertEquals(R.mipmap.service_poi_station_badge, badge(1))
        // This adapter shows two decimals and a space before the unit, unlike the search rows:
        // 1.50 km and 555 m.
        assertEquals("1.50 km", host.text(0, R.id.distance))
        assertEquals("555 m", host.text(1, R.id.distance))
    }
}
