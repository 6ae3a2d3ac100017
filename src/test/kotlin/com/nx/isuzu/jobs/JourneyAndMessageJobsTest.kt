/*
 * Exercises journey management, the driving report, the journey recording switch and the message
 * centre through the UI, and checks the results against the Store's seed and tables. Each test
 * builds its own AppHost. journeys logs in, opens the journey manager and waits for a seeded
 * journey's start address, which is where most tests start. Tests first wait with until for the
 * screen, then read tables such as journeySwitches and receipts to confirm what the backend
 * stored.
 */
package com.nx.isuzu.jobs

import android.view.View
import android.widget.TextView
import backend.Store
import backend.str
import com.amap.api.maps.TextureMapView
import com.google.gson.JsonArray
import com.nx.isuzu.AppHost
import com.nx.isuzu.R
import com.nx.isuzu.close
import com.nx.isuzu.activity.InfoCenterActivity
import com.nx.isuzu.activity.JourneyDetailActivity
import com.nx.isuzu.activity.JourneyManagerActivity
import com.nx.isuzu.activity.JourneyReportActivity
import com.nx.isuzu.activity.JourneySwitchActivity
import com.nx.isuzu.activity.MessageCenterActivity
import com.nx.isuzu.activity.MessageDetailActivity
import com.nx.isuzu.loggedIn
import com.nx.isuzu.press
import com.nx.isuzu.widget.CommonToggleSwitchView
import com.nx.kv.commonutils.position.GCJ02_WGS84
import com.nx.isuzu.shows
import com.nx.isuzu.spin
import com.nx.isuzu.tap
import com.nx.isuzu.tapRow
import com.nx.isuzu.tapText
import com.nx.isuzu.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Journeys in a range, a journey's track and replay, the driving report, the recording switch, the message centre. */
@RunWith(RobolectricTestRunner::class)
class JourneyAndMessageJobsTest {
    @After
    fun close() = host.close()

    private val host = AppHost().boot()

    private fun journeys() = host.run {
        loggedIn()
        tap(R.id.function_trip_manager)
        until { top() is JourneyManagerActivity && shows("北京市朝阳区建国路") }
    }

    @Test
    fun theJourneysAreListedAndARangeWithNoneShowsTheEmptyState() {
        journeys()
        host.tapText("查询")
        listOf(R.id.start_year_picker, R.id.start_month_picker, R.id.start_day_picker).forEach { host.spin(it) } // from today
        host.tapText("确定")
        // The seeded address disappearing marks the refetched list, after which the empty-state
        // view must be visible.
        host.until { !host.shows("北京市朝阳区建国路") }
        assertTrue(host.top().findViewById<View>(R.id.commonEmptyStateView).isShown)
    }

    @Test
    fun aJourneyShowsItsTrackAndTheCarReplaysIt() {
        journeys()
        host.tapRow("北京市朝阳区建国路")
        host.until { host.top() is JourneyDetailActivity && host.top().findViewById<View>(R.id.car_start).isShown }
        host.tap(R.id.car_start, 11_000) // the replay takes 10 s
        // Expected track: the seed journey's points, passed as p[0] and p[1] in the seed's order,
        // converted from WGS84 to GCJ-02 with the app's own utility and kept as latitude-longitude
        // pairs.
        val points = Store.seed.getAsJsonArray("journeys").map { it.asJsonObject }.first { it.str("startAddress") == "北京市朝阳区建国路" }
            .getAsJsonArray("points").map { (it as JsonArray).let { p -> GCJ02_WGS84.wgs84_To_Gcj02(p[0].asDouble, p[1].asDouble)!! } }
            .map { it.latitude to it.longitude }
        val markers = host.top().findViewById<TextureMapView>(R.id.mapView).map.mapScreenMarkers.map { it.position.latitude to it.position.longitude }
        assertEquals(listOf(points.first(), points.last(), points.last()), markers) // start, end, and the car at the end
        assertEquals(View.VISIBLE, host.top().findViewById<View>(R.id.car_start).visibility)
    }

    @Test
    fun theReportTotalsTheJourneysOfThePeriod() {
        host.loggedIn()
        host.tap(R.id.function_trip_report)
        host.until { host.top() is JourneyReportActivity }
        host.tapText("查询") // the last 30 days
        host.tapText("确定")
        // The count text must read 3次, so the default period has to cover three seeded journeys.
        host.until { host.top().findViewById<TextView>(R.id.drivingCount).text.toString() == "3次" }
    }

    @Test
    fun recordingIsTurnedOffAndOnAndTheCarTabFollows() {
        journeys()
        // Runs off first, then on. Each pass opens the switch screen, waits until the switch shows
        // the opposite of the target, toggles it, and waits for a backend row with status 1 for on
        // or 0 for off.
        for (on in listOf(false, true)) {
            host.tap(R.id.footerJourneySwitch)
            host.until { host.top() is JourneySwitchActivity && host.top().findViewById<CommonToggleSwitchView>(R.id.switch_journey).isChecked() != on }
            host.tap(R.id.switch_journey)
            host.until { Store.table("journeySwitches").any { it.str("vin") == "LDEMO0A1230000001" && it.get("status").asInt == (if (on) 1 else 0) } }
            // Two backs leave the switch screen and the journey manager; the trip manager entry's
            // selected state on the screen below must then match the switch.
            repeat(2) { host.top().onBackPressed(); host.run() }
            assertEquals(on, host.top().findViewById<View>(R.id.function_trip_manager).isSelected)
            // After turning recording off, the manager is reopened so the next pass starts from
            // the same screen.
            if (!on) host.tap(R.id.function_trip_manager)
        }
    }

    @Test
    fun aMessageReadAndDeletedLeavesTheCounts() {
        host.loggedIn()
        host.tap(R.id.navigation_mine)
        // The message card's count before anything is read or deleted.
        host.until { host.shows("4 条") }
        host.tap(R.id.message_card)
        host.until { host.top() is MessageCenterActivity && host.shows("异常消息") }
        host.press("异常消息")
        host.until { host.top() is InfoCenterActivity && host.shows("车辆异常提醒") }
        host.tapRow("车辆异常提醒")
        host.until { host.top() is MessageDetailActivity }
        host.top().onBackPressed()
        host.run()
        // A long press on the row brings up the delete confirmation.
        host.tapRow("车辆异常提醒", long = true)
        host.tapText("确定")
        host.until { !host.shows("车辆异常提醒") }
        // Exactly one receipt is marked deleted, and it must also be marked read by the earlier
        // open of its detail.
        val receipt = Store.table("receipts").filter { it.get("deleted").asBoolean }
        assertEquals(1, receipt.size)
        assertTrue(receipt.single().get("read").asBoolean)
        host.top().onBackPressed()
        host.run()
        host.top().onBackPressed()
        // Two backs return to the mine page, whose count must drop from 4 to 3.
        host.until { host.shows("3 条") }
    }
}
