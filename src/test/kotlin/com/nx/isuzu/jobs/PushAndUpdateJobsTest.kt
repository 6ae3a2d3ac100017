package com.nx.isuzu.jobs

import android.app.NotificationManager
import android.content.Context
import android.view.View
import backend.Store
import backend.str
import cn.jpush.android.api.JPushDelivery
import com.nx.isuzu.AppHost
import com.nx.isuzu.R
import com.nx.isuzu.activity.InfoCenterActivity
import com.nx.isuzu.activity.MainTabActivity
import com.nx.isuzu.close
import com.nx.isuzu.loggedIn
import com.nx.isuzu.shows
import com.nx.isuzu.tap
import com.nx.isuzu.until
import com.nx.kv.commonutils.PrefUtils
import com.tencent.mmkv.MMKV
import com.tencent.upgrade.core.UpgradeManager
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.zip.ZipInputStream

/** Push, the background log upload, the update check: from the start, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class PushAndUpdateJobsTest {
    private val host = AppHost().boot()

    @After
    fun close() {
        System.clearProperty(UpgradeManager.VERSION_SETTING)
        host.close()
    }

    @Test
    fun aPushToTheBoundDeviceShowsItsAlertAndItsTappedNotificationOpensItsPage() {
        host.loggedIn()
        val userId = Store.userByPhone("13800000001")!!.id
        fun pushId() = synchronized(Store) { Store.table("pushBindings").lastOrNull { it.get("userId").asLong == userId }?.str("devicePushId") }
        host.until { pushId() != null }
        assertTrue(JPushDelivery.sendMessage(pushId(), "保养提醒", "您的车辆已到保养时间", """{"action":"maintenanceMaunal","alert":"true"}"""))
        // the alert, wherever it stands among the dialogs (the location permission's may open over it)
        fun alert() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && AppHost.find(it.window!!.decorView, "您的车辆已到保养时间") != null }
        host.until { host.top() is MainTabActivity && alert() != null }
        AppHost.find(alert()!!.window!!.decorView, "知道了")!!.performClick()
        host.run(1500)
        assertTrue(alert() == null)
        assertTrue(JPushDelivery.sendNotification(pushId(), "异常消息", "车身控制模块故障", """{"action":"messageCenter","messageType":"2"}"""))
        val manager = host.top().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        shadowOf(manager).allNotifications.last().contentIntent.send() // the person taps the notification
        host.until { host.top() is InfoCenterActivity && host.shows("车辆异常提醒") }
        assertTrue(host.top().intent.getStringExtra("pushFlag") == "1")
    }

    private fun feedback() = synchronized(Store) { Store.table("feedback").lastOrNull { it.get("isUploadLog")?.asBoolean == true } }

    /** Waits up to 30 s for the uploaded logs' feedback: the app's own timer, in real time. */
    private fun awaitFeedback() {
        val end = System.currentTimeMillis() + 30_000
        while (feedback() == null && System.currentTimeMillis() < end) { host.run(100); Thread.sleep(100) }
    }

    @Test
    fun theLogsAreZippedUploadedAndSubmittedAsFeedback() {
        MMKV.defaultMMKV().remove("K_AUTO_UPLOAD") // a fresh install: no upload yet, the first runs 10 s after the main screen opens
        host.loggedIn()
        awaitFeedback()
        val log = synchronized(Store) { Store.files[feedback()!!.str("logUrl")]!!.first }
        val entry = ZipInputStream(log.inputStream()).nextEntry!!
        val vehicle = synchronized(Store) { Store.vehicles.first { it.vin == feedback()!!.str("vin") } }
        assertTrue(entry.name.endsWith(".csv") && feedback()!!.str("modelName") == vehicle.model.str("modelName"))
    }

    @Test
    fun aStartBeforeTheTwoDaysAreOverLeavesTheLogUploadDueAtTheNextStart() {
        val due = System.currentTimeMillis() + 20_000
        PrefUtils.put("K_AUTO_UPLOAD", due - 172_800_000L) // the last upload two days less 20 s ago
        host.loggedIn() // too early: no upload yet
        while (System.currentTimeMillis() < due) { host.run(100); Thread.sleep(100) }
        assertTrue(feedback() == null)
        host.launch() // the next start, the two days over: the upload runs 10 s after the main screen opens
        awaitFeedback()
        assertTrue(feedback() != null)
    }

    @Test
    fun theAboutCheckReportsANewerVersionOnlyWhileTheUpdateServiceHoldsOne() {
        host.loggedIn()
        host.tap(R.id.navigation_mine)
        host.tap(R.id.about_entry)
        System.setProperty(UpgradeManager.VERSION_SETTING, "99.0.0")
        host.tap(R.id.check_update)
        host.until { host.shows("发现新版本") && host.dialog() != null }
        assertTrue(host.top().findViewById<View>(R.id.updateRedDot).isShown)
        host.dialog()!!.dismiss()
        System.clearProperty(UpgradeManager.VERSION_SETTING)
        Thread.sleep(800) // the row drops a second tap within 700 ms of real time
        host.tap(R.id.check_update)
        host.until { host.shows("已是最新版本") }
        assertTrue(host.dialog() == null && !host.top().findViewById<View>(R.id.updateRedDot).isShown)
    }
}
