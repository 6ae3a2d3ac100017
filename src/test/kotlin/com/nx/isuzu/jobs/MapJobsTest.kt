/*
 * Exercises the vehicle map, place search, electronic fences and service-point screens under
 * Robolectric, with the device location pinned near the seeded vehicle through the stub.location
 * system property. carTab logs in and waits for the vehicle's address; carMap and serviceTab build
 * on it to reach the map screen or the service tab. Each test then asserts against on-screen text,
 * map markers, toasts, recorded external intents or rows in Store. The fence tests seed or read
 * the fences table directly, so list contents and limits are set through Store rather than the UI.
 */
package com.nx.isuzu.jobs

import android.Manifest
import android.content.pm.PackageInfo
import android.support.design.widget.BottomNavigationView
import android.view.View
import backend.Store
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.LatLng
import com.google.gson.JsonObject
import com.nx.isuzu.AppHost
import com.nx.isuzu.R
import com.nx.isuzu.activity.AddFenceActivity
import com.nx.isuzu.activity.ElectricFenceActivity
import com.nx.isuzu.activity.PoiSearchActivity
import com.nx.isuzu.activity.ServicePoiMapActivity
import com.nx.isuzu.activity.VehicleLocationMapActivity
import com.nx.isuzu.close
import com.nx.isuzu.loggedIn
import com.nx.isuzu.setSecurityCode
import com.nx.isuzu.shows
import com.nx.isuzu.tap
import com.nx.isuzu.press
import com.nx.isuzu.tapText
import com.nx.isuzu.type
import com.nx.isuzu.until
import com.nx.kv.commonutils.position.GCJ02_WGS84
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The car on the map, place search, fences and nearby services, with my position near the seed vehicle in Beijing. */
@RunWith(RobolectricTestRunner::class)
class MapJobsTest {
    /**
     * VIN of the seeded vehicle. The fence helper ties its rows to it, and the car marker is
     * computed from its stored coordinates.
     */
    private val vin = "LDEMO0A1230000001"
    private val here = LatLng(39.915, 116.404)
    /**
     * The property is set right after boot, written as "lat,lon" (here "39.915,116.404"), and it
     * is cleared in down.
     */
    private val host = AppHost().boot().also { System.setProperty("stub.location", "${here.latitude},${here.longitude}") }

    @After
    fun down() {
        // System properties are JVM-wide, so clearing this keeps the pinned location out of later
        // test classes.
        System.clearProperty("stub.location")
        host.close()
    }

    private fun carTab(): AppHost {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        host.loggedIn()
        // The vehicle's address showing marks that the car card has loaded.
        host.until { host.shows("北京市东城区东长安街") }
        return host
    }

    private fun carMap(): AppHost {
        carTab().tap(R.id.map_preview, 2000)
        assertTrue(host.top() is VehicleLocationMapActivity)
        return host
    }

    /**
     * Positions of the markers the map reports on screen. The tests expect the car first and the
     * own position second, with a picked place appended last.
     */
    private fun markers() = host.top().findViewById<TextureMapView>(R.id.vehicle_map_view).map.mapScreenMarkers.map { it.position }

    private fun serviceTab(): AppHost {
        // Selects the service tab directly on the bottom navigation, then runs the host for 2000
        // so the tab loads before callers act.
        carTab().top().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_service
        host.run(2000)
        return host
    }

    @Test
    fun theCarIsOnTheMapAtItsConvertedPositionWithMyDistanceAndNavigationToIt() {
        carMap()
        val v = Store.vehicleByVin(vin)!!
        // The vehicle is stored in WGS-84 and the map draws in GCJ-02, so the expected marker is
        // the converted point. That point is also the expected navigation destination.
        val car = GCJ02_WGS84.wgs84_To_Gcj02(v.latitude, v.longitude)!!
        host.until { markers().size == 2 }
        assertEquals(listOf(LatLng(car.latitude, car.longitude), here), markers())
        assertTrue(host.shows("距您544m") && host.shows(v.address!!))
        // A package with this name makes the map app's option available. The chosen route is then
        // read from the last recorded external intent.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
        host.tap(R.id.vehicle_navigation_button)
        host.press("高德地图")
        val route = host.external.last().data.toString()
        assertTrue(route, route.startsWith("amapuri://route/plan/") && "dlat=${car.latitude}&dlon=${car.longitude}" in route)
    }

    @Test
    fun flashingTheLightsFindsTheCarThroughTheSecurityCode() {
        carMap()
        host.tapText("闪灯寻车")
        host.setSecurityCode()
        // The command completes asynchronously after the security code, so the Store is polled
        // until the row with code 00002 reaches CMD_SUCCEED.
        host.until { Store.table("commands").any { it.get("cmdCode").asString == "00002" && it.get("status").asString == "CMD_SUCCEED" } }
        assertEquals("寻车成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPickedPlaceIsMarkedOnTheMapAndKeptInTheHistoryUntilCleared() {
        carMap()
        // Waiting for both markers first keeps markers().last() below pointing at the picked
        // place, not at a late own-position marker.
        host.until { markers().size == 2 }
        host.tap(R.id.map_search_button)
        assertTrue(host.top() is PoiSearchActivity)
        host.type(R.id.search_content, "加油站")
        host.until { host.shows("东长安街加油站") }
        assertTrue(host.shows("931m"))
        host.press("东长安街加油站")
        assertTrue(host.top() is VehicleLocationMapActivity)
        assertEquals(LatLng(39.908, 116.41), markers().last())
        host.tap(R.id.map_search_button)
        // An empty query lists the search history, so the place still shown after 500 ms is the
        // history entry.
        host.type(R.id.search_content, "")
        host.run(500)
        assertTrue(host.shows("东长安街加油站"))
        host.tap(R.id.delete_all)
        host.tapText("确定")
        assertTrue(!host.shows("东长安街加油站"))
    }

    /**
     * Inserts a valid point fence with radius "2" directly into Store, owned by the seeded user's
     * hash and centred near the pinned location. Every value is a string, and each call takes the
     * next id from Store.nextId.
     */
    private fun fence(name: String) = Store.table("fences").add(JsonObject().apply {
        addProperty("id", Store.nextId().toString()); addProperty("name", name); addProperty("centerAddr", name)
        addProperty("vin", vin); addProperty("hash", Store.userByPhone("13800000001")!!.hash); addProperty("type", "POINT")
        addProperty("status", "VALID"); addProperty("radius", "2"); addProperty("isIn", "true"); addProperty("isOut", "false")
        addProperty("centerLatitude", "39.91"); addProperty("centerLongitude", "116.40")
    })

    @Test
    fun fencesAreListedSwitchedDeletedAndASeventhIsNotOffered() {
        (1..6).forEach { fence("围栏$it") }
        carMap().tap(R.id.electronic_fence_entry, 2000)
        assertTrue(host.top() is ElectricFenceActivity)
        host.until { host.shows("围栏1") }
        host.tapText("添加")
        assertEquals("最多可添加六个围栏", ShadowToast.getTextOfLatestToast())
        assertTrue(host.top() is ElectricFenceActivity)
        // findViewById returns the first toggle in the view tree, and the check below expects it
        // to belong to the first Store row.
        host.top().findViewById<View>(R.id.fence_toggle).performClick()
        host.until { Store.table("fences").first().get("status").asString == "INVALID" }
        host.tapText("删除")
        // Deleting must leave five rows and drop the first fence from the list.
        host.until { Store.table("fences").size == 5 && !host.shows("围栏1") }
    }

    @Test
    fun aNewFenceIsSavedWithItsCentreRadiusAndReminderAndListed() {
        carMap().tap(R.id.electronic_fence_entry, 2000)
        host.tapText("添加")
        assertTrue(host.top() is AddFenceActivity)
        // Moves the slider to 3, which is saved as the radius string "3". The centre and reminder
        // keep their defaults: the pinned address and isIn "true".
        host.top().findViewById<com.nx.isuzu.widget.CommonStepSliderView>(R.id.radius_slider_view).setValue(3, true)
        host.tapText("保存", 2000)
        host.until { host.top() is ElectricFenceActivity && host.shows("北京市东城区东长安街") }
        // No fences were seeded, so exactly one row must exist.
        val saved = Store.table("fences").single()
        assertEquals(listOf("北京市东城区东长安街", "3", "true"), listOf("centerAddr", "radius", "isIn").map { saved.get(it).asString })
    }

    @Test
    fun nearbyServicesListEveryKindNearestFirst() {
        serviceTab().tap(R.id.refuel_map_card, 3000)
        assertTrue(host.top() is ServicePoiMapActivity)
        host.until { host.shows("南池子停车场") }
        // Collects every on-screen text made of a number, a space and m or km, converted to
        // metres: "1.2 km" gives 1200.0 and "931 m" gives 931.0.
        val metres = AppHost.texts(host.top().window.decorView).mapNotNull { Regex("([\\d.]+) (k?m)").matchEntire(it) }
            .map { it.groupValues[1].toDouble() * if (it.groupValues[2] == "km") 1000 else 1 }
        // At least four distances must show, in ascending order.
        assertTrue(metres.toString(), metres.size >= 4 && metres == metres.sorted())
        host.press("东长安街加油站")
        assertTrue(host.shows("返回列表") && host.shows("931 m") && host.shows("导航"))
    }

    @Test
    fun theServiceTabCountsFuelStationsWithinTenKilometresOfTheVehicle() {
        serviceTab()
        // Asserted after the tab's 2000 run without a wait, so the count must already be shown by
        // then.
        assertTrue(host.shows("10km内有3个加油站"))
    }
}
