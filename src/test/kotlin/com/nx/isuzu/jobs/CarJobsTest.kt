/*
 * Drives the Car tab and the screens it opens end to end under Robolectric, against the backend
 * Store, whose tables and seed the tests both arrange and read back. Each test gets its own
 * AppHost, reaches the tab through carTab, acts by tapping views or texts, and then waits with
 * until for the screen or the Store to reach the expected state. Vehicle tasks such as inspection
 * and OTA advance in a fixed order: the test first sleeps for the backend's timing constant, and
 * then push sends a message so the app refetches after the task has moved on. Security-code
 * prompts are passed with setSecurityCode, and down closes the host after every test.
 */
package com.nx.isuzu.jobs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.support.design.widget.BottomNavigationView
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.EditText
import backend.Store
import cn.jpush.android.api.JPushDelivery
import cn.jpush.android.api.JPushInterface
import com.nx.isuzu.AppHost
import com.nx.isuzu.R
import com.nx.isuzu.activity.AirSeatActivity
import com.nx.isuzu.activity.ControlTabListActivity
import com.nx.isuzu.activity.H5Activity
import com.nx.isuzu.activity.VehicleCheckActivity
import com.nx.isuzu.activity.WebActivity
import com.nx.isuzu.activity.firstUsePin
import com.nx.isuzu.activity.settingTime
import com.nx.isuzu.loggedIn
import com.nx.isuzu.setSecurityCode
import com.nx.isuzu.shows
import com.nx.isuzu.tap
import com.nx.isuzu.press
import com.nx.isuzu.tapText
import com.nx.isuzu.until
import com.nx.isuzu.close
import com.nx.kv.cc.web.Html5WebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The Car tab, remote control over the cloud and the pages it opens, as the seed user with a bound vehicle. */
@RunWith(RobolectricTestRunner::class)
class CarJobsTest {
    /**
     * The seed vehicle's VIN; vehicle() looks it up in the Store on every call and throws through
     * !! if the seed has no such vehicle.
     */
    private val vin = "LDEMO0A1230000001"
    /**
     * JUnit creates a new instance of the class for each test, so every test boots its own host
     * here, and down closes that host.
     */
    private val host = AppHost().boot()
    private fun vehicle() = Store.vehicleByVin(vin)!!

    @After
    fun down() = host.close()

    /** The push server tells this device that a vehicle task changed (5: OTA, 6: inspection). */
    private fun push(type: String) {
        // The message is addressed to this device's own registration id, and the JSON payload's
        // eventMessageType field carries the task type.
        JPushDelivery.sendMessage(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()), "车辆", "车辆", "{\"eventMessageType\":\"$type\"}")
        // Running the host for 2000 ms lets the app receive the push and finish the refetch it
        // triggers before the caller checks the screen.
        host.run(2000)
    }

    /**
     * Grants location and phone permissions before login so no permission prompt covers the tab.
     * It then logs in and waits for the vehicle's address, which marks the tab as loaded. It
     * returns the host so calls can chain.
     */
    private fun carTab(): AppHost {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE)
        host.loggedIn()
        host.until { host.shows("北京市东城区东长安街") }
        return host
    }

    /**
     * Depth-first, pre-order search for the first view of the given type that passes where, with
     * the root itself included. A non-ViewGroup ends its branch, firstNotNullOfOrNull stops at the
     * first child subtree with a hit, and the result is null when nothing matches.
     */
    private fun <T : View> find(root: View, type: Class<T>, where: (T) -> Boolean = { true }): T? =
        if (type.isInstance(root) && where(type.cast(root))) type.cast(root)
        else (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), type, where) } }

    @Test
    fun vehicleHomeShowsTheVehiclesNameStatusFuelAndAddress() {
        carTab()
        host.until { host.shows("京A12345") && host.shows("车门已上锁") && host.shows("62%") }
        // The vehicle is changed after the first load, so 40% can only appear through a refetch,
        // which proves the refresh reached the backend.
        vehicle().fuel = 40
        // The refresh listener is read from SwipeRefreshLayout's private mListener field by
        // reflection and called directly, which runs the reload without simulating a drag.
        val swipe = host.top().findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        host.until { host.shows("40%") }
    }

    @Test
    fun aBannerOpensItsLinkAndRecordsTheClick() {
        carTab()
        val banner = host.top().findViewById<View>(R.id.new_car_banner)
        host.until { banner.isShown }
        // The click listener may sit on the image or on any ancestor, so the parent chain starting
        // at the image is walked to the first view that has one; first throws if no view has a
        // listener.
        generateSequence(find(banner, View::class.java) { it.id == R.id.carousel_image }) { it.parent as? View }
            .first { it.hasOnClickListeners() }.performClick()
        host.until { host.top() is WebActivity && Store.table("carouselClicks").isNotEmpty() }
        // single() also fails unless exactly one click was recorded.
        val clicked = Store.table("carouselClicks").single().get("id").asString
        val link = Store.seed.getAsJsonArray("carousel").map { it.asJsonObject }.first { it.get("id").asString == clicked }.get("link").asString
        val src = host.top().intent.getStringExtra("src")!!
        // The banner's link is expected as the path query parameter of the web screen's src, not
        // as the src itself.
        assertEquals(link, android.net.Uri.parse(src).getQueryParameter("path"))
    }

    @Test
    fun unlockGoesThroughTheSecurityCodeAndIsPolledToTheVehiclesNewState() {
        carTab()
        host.tapText("解锁")
        host.setSecurityCode()
        // The toast marks the moment polling saw the command finish; the lock state is then
        // checked both in the Store and on screen.
        host.until { ShadowToast.getTextOfLatestToast() == "远程解锁执行成功：车门已解锁" }
        assertTrue(!vehicle().locked && host.shows("车锁已开"))
    }

    @Test
    fun climateModeIsSentWithItsCodeAndTheVehicleRunsIt() {
        carTab()
        // A running engine with a stop time ten minutes ahead (600_000 ms) is arranged before the
        // climate screen opens.
        vehicle().engineRunning = true
        vehicle().engineStopAt = System.currentTimeMillis() + 600_000
        host.tap(R.id.temperature_status_card)
        assertTrue(host.top() is AirSeatActivity)
        host.press("AUTO")
        if (host.shows("启动时长")) { // the climate commands carry the engine run time: set once
            host.tapText("确定")
            // settingTime is set once the run time is confirmed; the mode is then pressed again so
            // the command goes out.
            host.until { settingTime > 0 }
            host.press("AUTO")
        }
        host.setSecurityCode()
        host.until { vehicle().ac == "AUTO" }
        // The last commands row is the one just sent.
        assertEquals("00018", Store.table("commands").last().get("cmdCode").asString)
    }

    @Test
    fun healthShowsTheRealTimeStateAndAnInspectionResultArrivesByPush() {
        carTab()
        // Only the left front tyre is low: 180 is shown as 1.8bar, so the first wait is for the
        // value this change produces.
        vehicle().tyres = mapOf("左前" to 180, "右前" to 250, "左后" to 250, "右后" to 250)
        host.tap(R.id.car_control_status)
        assertTrue(host.top() is ControlTabListActivity)
        host.until { host.shows("1.8bar") }
        assertTrue(host.shows("已锁") && host.shows("已驻车") && host.shows("80%"))
        host.tap(R.id.vehicle_inspection_entry)
        assertTrue(host.top() is VehicleCheckActivity)
        // The sleep is real time and run(100) is host time; both happen before the start tap.
        Thread.sleep(300) // the screen first asks for the last check; as for a person, its answer (none) comes before the tap
        host.run(100)
        host.tapText("开始体检")
        host.until { host.shows("体检中") }
        // Sleeping through CHECK_MS first means the push arrives after the check is over, so the
        // refetch it causes finds a result.
        Thread.sleep(backend.RemoteService.CHECK_MS)
        push("6")
        host.until { host.shows("上次体检时间") }
        assertTrue(host.shows("车况异常"))
    }

    /** Mine → OTA, with the upgrade terms accepted. */
    private fun otaScreen() {
        // Setting selectedItemId switches the bottom navigation to the mine page, which then gets
        // 2000 ms to load before the OTA entry is tapped.
        carTab().top().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_mine
        host.run(2000)
        host.tap(R.id.vehicle_ota_entry, 3000)
        host.tap(R.id.radioDeclare, 500)
    }

    @Test
    fun anUpgradeNowIsCarriedOutAndItsStateArrivesByPush() {
        otaScreen()
        host.tapText("立即升级")
        host.until { host.shows("车辆即将开始升级，请勿操作车辆") }
        // Each push only makes the app re-read the task, so it comes after sleeping through the
        // phase it reports: EXECUTION_MS plus a 200 ms margin for the start, then INSTALL_MS for
        // the install.
        Thread.sleep(backend.RemoteService.EXECUTION_MS + 200)
        push("5")
        host.until { host.shows("车辆正在升级，请勿操作车辆") }
        Thread.sleep(backend.RemoteService.INSTALL_MS)
        push("5")
        host.until { host.shows("升级成功") }
    }

    @Test
    fun aScheduledUpgradeIsBookedAndCancelledWithNoFailureShown() {
        otaScreen()
        // Waits until the backend holds the given command with status CMD_SUCCEED, then pushes so
        // the app refreshes. The table is read under the Store lock because the backend may write
        // it concurrently.
        fun carriedOut(code: String) {
            host.until { synchronized(Store) { Store.table("commands").any { it.get("cmdCode").asString == code && it.get("status").asString == "CMD_SUCCEED" } } }
            push("5")
        }
        host.tapText("预约升级")
        host.tapText("确定")
        carriedOut("00021")
        host.until { host.shows("已预约升级") }
        host.tapText("取消")
        host.tapText("确定")
        carriedOut("00022")
        host.until { host.shows("预约升级") && !host.shows("已预约升级") }
        // showedToast checks every toast shown during the test, not only the last one, so no
        // failure message may have appeared at any point.
        assertTrue(listOf("预约升级执行失败，请重试", "取消预约执行失败，请重试").none { ShadowToast.showedToast(it) })
    }

    @Test
    fun customerServiceOpensTheSignedImPageAndTheHotlineCalls() {
        carTab()
        val expert = host.top().findViewById<View>(R.id.entry_service_expert)
        expert.findViewById<View>(R.id.action_message_service).performClick()
        host.run(1000)
        val src = host.top().intent.getStringExtra("src")!!
        // The IM page must open in WebActivity with a URL under the IM client path that carries a
        // signature parameter.
        assertTrue(host.top() is WebActivity && src.startsWith("https://im.support-chat.example/im_client/") && "signature=" in src)
        // Finishing the web page returns to the Car tab, so the same expert card's second action
        // can be used.
        host.top().finish()
        host.run(500)
        expert.findViewById<View>(R.id.action_call_service).performClick()
        host.run(500)
        host.tapText("确定")
        // host.external is read as the intents sent out of the app; the last call or dial intent
        // must carry the hotline number.
        assertEquals("tel:4000555000", host.external.last { it.action == Intent.ACTION_CALL || it.action == Intent.ACTION_DIAL }.data.toString())
    }

    @Test
    fun aPageUploadOpensTheAlbumOrVideoThatItsPermissionPromptAllowed() {
        carTab().top().findViewById<View>(R.id.entry_service_expert).findViewById<View>(R.id.action_message_service).performClick()
        // The activity returned by run is cast to WebActivity, so the test fails at once if the
        // page did not open on top.
        val web = host.run(1000) as WebActivity
        // Replays the result of the last permission request, with camera and storage outcomes in
        // the order of the permission array passed.
        fun answer(camera: Int, storage: Int) = web.onRequestPermissionsResult(shadowOf(web).lastRequestedPermission.requestCode,
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(camera, storage))
        web.takePhoto()
        host.press("从手机相册选择")
        // With the camera denied but storage granted, the album pick still goes ahead and shows up
        // as ACTION_GET_CONTENT.
        answer(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED)
        host.run(500)
        assertEquals(Intent.ACTION_GET_CONTENT, host.external.last().action)
        web.takePhoto()
        host.press("视频选择")
        // With both granted, the video option launches the video capture intent.
        answer(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED)
        host.run(500)
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, host.external.last().action)
    }

    @Test
    fun dataMallOpensWithTheMallUrlAndItsBridgeAnswersFromTheUserAndVehicle() {
        carTab()
        host.tap(R.id.function_data_mall, 2000)
        assertTrue(host.top() is H5Activity)
        val web = find(host.top().window.decorView, WebView::class.java)!!
        assertTrue(web.url!!.endsWith("/traffic-mall/index"))
        val bridge = shadowOf(web).getJavascriptInterface("IsuzuNative")
        // Bridge methods are found by name through reflection and invoked with string arguments;
        // first throws if no method has that name.
        fun call(name: String, vararg args: String) = bridge.javaClass.methods.first { it.name == name }.also { it.isAccessible = true }.invoke(bridge, *args)
        val auth = call("getAuthInfo") as String
        assertTrue(vin in auth && "13800000001" in auth)
        // Once a page from another origin starts loading, getAuthInfo must leave out the VIN.
        // Starting the mall URL again restores the mall page before closePage is posted.
        shadowOf(web).webViewClient.onPageStarted(web, "https://outside.example/page", null)
        assertFalse(vin in call("getAuthInfo") as String)
        shadowOf(web).webViewClient.onPageStarted(web, web.url!!, null)
        // A closePage action sent through postMessage must close the H5 screen.
        call("postMessage", "{\"action\":\"closePage\"}")
        host.run(500)
        assertTrue(host.top() !is H5Activity)
    }

    /** The mall page with its file input opened; the page's answer goes to [picked]. */
    private fun mallFileInput(picked: (Uri?) -> Unit = {}): Activity {
        carTab().tap(R.id.function_data_mall, 2000)
        // The chooser is opened by calling the web chrome client's openFileChooser directly, as a
        // page's file input would. picked is wrapped as the ValueCallback that receives the chosen
        // Uri or null.
        val web = find(host.top().window.decorView, WebView::class.java)!!
        (shadowOf(web).webChromeClient as Html5WebView.BaseWebChromeClient).openFileChooser(ValueCallback(picked), "image/*", "")
        host.run(500)
        return host.top()
    }

    /** Taps the sheet's row that shows [text] (the row, not its label, takes the tap). */
    private fun pick(text: String) {
        (AppHost.find(host.dialog()!!.window!!.decorView, text)!!.parent as View).performClick()
        host.run(500)
    }

    @Test
    fun theMallsFileInputOpensTheAlbumWhenStorageIsAllowedButNotTheCamera() {
        val mall = mallFileInput()
        pick("从手机相册选择")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val asked = shadowOf(mall).lastRequestedPermission
        // Camera denied and storage granted; the album intent must still go out. The storage grant
        // made on the application just before agrees with this answer.
        mall.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED))
        host.run(500)
        // lastOrNull makes an empty intent list fail the equality check instead of throwing.
        assertEquals(Intent.ACTION_GET_CONTENT, host.external.lastOrNull()?.action)
    }

    @Test
    fun aRefusedCameraAnswersTheMallsFileInputWithNoFile() {
        // Starts at Uri.EMPTY rather than null, so the assert proves the callback was called with
        // null, not that it was never called.
        var picked: Uri? = Uri.EMPTY
        val mall = mallFileInput { picked = it }
        pick("拍照")
        val asked = shadowOf(mall).lastRequestedPermission
        mall.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertNull(picked)
    }

    @Test
    fun aWrongSecurityCodeStopsTheCommand() {
        // The user's code is set to 1357 before login, so the 1111 typed below is a wrong code.
        Store.userByPhone("13800000001")!!.securityCode = "1357"
        firstUsePin = true
        carTab().tapText("解锁")
        host.until { host.dialog()?.findViewById<EditText>(R.id.securityCodeInput) != null }
        val prompt = host.dialog()!!
        prompt.findViewById<EditText>(R.id.securityCodeInput).setText("1111")
        host.tapText("确定")
        // The error is searched only among the prompt's own views, so the prompt must still be
        // open.
        host.until { "输入错误，请输入正确的安全码" in AppHost.texts(prompt.window!!.decorView) }
        // The vehicle stays locked and no command row exists, so nothing was sent.
        assertTrue(vehicle().locked && Store.table("commands").isEmpty())
    }

    @Test
    fun onlyTheCommandsTheVehicleAllowsAreOffered() {
        val commands = vehicle().model.getAsJsonArray("commands")
        // These codes are removed from the model's allowed list before login; the named buttons
        // must then be hidden while the lock and window buttons stay.
        commands.removeAll { it.asString in setOf("00005", "00015", "00002") }
        carTab().until { host.shows("锁车") && host.shows("开窗") && listOf("启动发动机", "关闭发动机", "闪灯鸣笛", "寻车").none { host.shows(it) } }
    }
}
