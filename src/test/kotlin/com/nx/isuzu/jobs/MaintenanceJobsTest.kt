/*
 * Exercises the Service tab's maintenance booking, appointment history and detail, cancellation,
 * rating, schedule, repair progress and parts search through the UI, with a fresh AppHost for each
 * test. Most tests start through service or booking; booking waits until the car's station name is
 * shown. Outcomes are then checked in the Store's appointments, partClicks and dealers data. One
 * test creates an appointment directly through MaintenanceViewModel and waits for its id before
 * opening the history. The parts test feeds a generated QR image to the scanner through a system
 * property that is cleared afterwards.
 */
package com.nx.isuzu.jobs

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView
import backend.Store
import backend.arr
import backend.str
import com.nx.isuzu.AppHost
import com.nx.isuzu.R
import com.nx.isuzu.close
import com.nx.isuzu.activity.AppointDetailActivity
import com.nx.isuzu.activity.AppointHistoryActivity
import com.nx.isuzu.activity.AppointMaintenanceActivity
import com.nx.isuzu.activity.MaintenanceBookActivity
import com.nx.isuzu.activity.RepairProcessActivity
import com.nx.isuzu.activity.RepairProcessDetailActivity
import com.nx.isuzu.activity.SearchFittingActivity
import com.nx.isuzu.loggedIn
import com.nx.isuzu.type
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.viewModel.MaintenanceViewModel
import com.nx.isuzu.widget.CommonSearchInputView
import com.nx.kv.TestBackend
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.mylhyl.zxing.scanner.ScannerView
import com.nx.isuzu.shows
import com.nx.isuzu.spin
import com.nx.isuzu.tapRow
import com.nx.isuzu.tap
import com.nx.isuzu.tapText
import com.nx.isuzu.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The Service tab's maintenance, appointment, schedule, repair-progress and parts jobs. */
@RunWith(RobolectricTestRunner::class)
class MaintenanceJobsTest {
    @After
    fun close() = host.close()

    private val host = AppHost().boot()
    /**
     * Re-read from the Store on every access and filtered to the seed user's phone, so counts
     * taken before and after an action can differ.
     */
    private val appointments get() = Store.table("appointments").filter { it.str("userPhone") == "13800000001" }

    /** Logged in, on the Service tab. */
    private fun service() = host.run {
        loggedIn()
        tap(R.id.navigation_service)
    }

    /** Logged in, on the maintenance booking screen with the car's station loaded. */
    private fun booking() {
        service()
        host.tap(R.id.entry_maintenance)
        host.until { host.top() is AppointMaintenanceActivity && host.shows("示例汽车") }
    }

    @Test
    fun aBookingWithTheLastStationIsSubmittedAndListed() {
        booking()
        host.tap(R.id.go_appoint_time)
        host.spin(R.id.date_time_year_picker) // a later year: the wheel dragged to its end
        host.tapText("确定")
        host.tapText("确定预约")
        host.until { host.top() is AppointHistoryActivity && host.shows("待确认") }
        // The newest appointment by createTime is the one just submitted, and its status must be
        // WAIT.
        assertEquals("WAIT", appointments.maxByOrNull { it.get("createTime").asLong }!!.str("status"))
    }

    @Test
    fun aBookingWithoutATimeIsNotSubmitted() {
        booking()
        val before = appointments.size
        host.tapText("确定预约")
        // Without a time, tapping submit must leave the booking screen open and the appointment
        // count unchanged.
        assertTrue(host.top() is AppointMaintenanceActivity && appointments.size == before)
    }

    @Test
    fun theDetailShowsTheSettlementAndCallsTheStation() {
        booking()
        // The right title-bar icon opens the history, where a finished seeded appointment is
        // listed.
        host.tap(R.id.rightFirstIconContainer)
        host.until { host.top() is AppointHistoryActivity && host.shows("已完成") }
        host.tapRow("已完成")
        host.until { host.top() is AppointDetailActivity && host.shows("更换机油") }
        assertTrue(host.shows("448.00"))
        host.tap(R.id.service_phone)
        // CALL_PHONE is granted before the confirmation, so the confirm can place the call as
        // ACTION_CALL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        host.tapText("确定")
        // The expected number is the servicePhone of dealer D001 in the seed.
        val phone = Store.seed.getAsJsonArray("dealers").map { it.asJsonObject }.first { it.str("code") == "D001" }.str("servicePhone")
        assertEquals(Intent.ACTION_CALL to "tel:$phone", host.external.last().let { it.action to it.dataString })
    }

    @Test
    fun aWaitingAppointmentIsCancelledWithAReason() {
        service()
        // A REPAIR appointment is created directly through the view model, one day ahead
        // (86_400_000 ms), at dealer D002, with the logged-in user's hash.
        val vm = MaintenanceViewModel()
        vm.uploadMaintenanceInfo(ToJsonFactory.toJson(hashMapOf("hash" to DataManager.loginInfoBean?.data?.hash, "vin" to "LDEMO0A1230000001",
            "type" to "REPAIR", "dealerCode" to "D002", "appointmentTime" to (System.currentTimeMillis() + 86_400_000).toString(),
            "userName" to "张三", "userPhone" to "13800000001")))
        // Waits for the upload's result; its id picks out the new record for the final check.
        val id = TestBackend.await { vm.uploadMaintenanceModel.value }.id
        host.tap(R.id.entry_maintenance) // an open appointment: the entry leads to the history
        host.until { host.top() is AppointHistoryActivity && host.shows("待确认") }
        host.tapRow("待确认")
        host.until { host.top() is AppointDetailActivity && host.shows("取消预约") }
        host.tap(R.id.detailActionText)
        host.type(R.id.etCancelReason, "行程有变")
        host.tapText("提交")
        // Both the cancelled status and the typed reason must show on the detail.
        host.until { host.top() is AppointDetailActivity && host.shows("已取消") && host.shows("行程有变") }
        val record = appointments.first { it.str("id") == id }
        assertEquals("CANCEL" to "行程有变", record.str("status") to record.str("cause"))
    }

    @Test
    fun aFinishedServiceIsRatedWithStarsAndWords() {
        booking()
        host.tap(R.id.rightFirstIconContainer)
        host.until { host.top() is AppointHistoryActivity && host.shows("已完成") }
        host.tapRow("已完成")
        host.until { host.top() is AppointDetailActivity && host.shows("去评价") }
        host.tapText("去评价")
        // The fourth star gives a score of 4, which the backend stores and the test compares as
        // the string "4".
        host.tap(R.id.starFour, 300)
        host.type(R.id.feedbackInput, "服务周到")
        host.tapText("提交")
        host.until { host.top() is AppointDetailActivity && host.shows("服务周到") }
        // The rating is read from the evaluate object of the first FINISH appointment.
        val evaluate = appointments.first { it.str("status") == "FINISH" }.getAsJsonObject("evaluate")
        assertEquals("4" to "服务周到", evaluate.str("score") to evaluate.str("content"))
    }

    @Test
    fun theScheduleMarksTheNextServiceAfterTheCarsMileage() {
        service()
        host.tap(R.id.entry_manual)
        host.until { host.top() is MaintenanceBookActivity && host.shows("下次保养") }
        // texts lists the screen's texts in order; the entry just before the next-service label
        // names that service.
        val texts = AppHost.texts(host.top().window.decorView)
        assertEquals("20000公里保养", texts[texts.indexOf("下次保养") - 1]) // the car has run 12860.5 km
    }

    @Test
    fun repairProgressShowsTheStagesOfTheService() {
        service()
        host.tap(R.id.entry_repair_progress)
        host.until { host.top() is RepairProcessActivity && host.shows("示例汽车北京东城服务站") }
        host.tapRow("示例汽车北京东城服务站")
        host.until { host.top() is RepairProcessDetailActivity }
        val info = host.top().findViewById<TextView>(R.id.stage_info).text.toString()
        assertTrue(info, "448.00" in info && "20000" in info) // the bill and the next service after 12860.5 km
        assertEquals("维保服务已完成", host.top().findViewById<TextView>(R.id.status_text).text.toString())
    }

    @Test
    fun aScannedPartCodeIsSearchedAndTheOpenedPartCounted() {
        service()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        host.tap(R.id.entry_parts)
        val matrix = QRCodeWriter().encode("8-98140266-0", BarcodeFormat.QR_CODE, 200, 200)
        val image = BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB)
        // The part code is drawn as a 200 by 200 QR image, black where the matrix bit is set and
        // white elsewhere. It is saved as a temporary PNG and handed to the scanner through
        // ScannerView.IMAGE_SETTING.
        for (x in 0 until 200) for (y in 0 until 200) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        val file = File.createTempFile("part", ".png").apply { ImageIO.write(image, "png", this) }
        System.setProperty(ScannerView.IMAGE_SETTING, file.path)
        try {
            host.tap(R.id.go_scan, 3000)
            host.until { host.top() is SearchFittingActivity && host.shows("空气滤清器") }
        } finally {
            // Cleared in finally so a failed wait cannot leave the image set for later tests in
            // the same JVM.
            System.clearProperty(ScannerView.IMAGE_SETTING)
        }
        host.tapRow("空气滤清器")
        assertTrue(host.shows("8-98140266-0"))
        // Opening the part must record exactly one click, with id 2.
        assertEquals(listOf("2"), Store.table("partClicks").map { it.str("id") })
    }

    @Test
    fun aPartNameTypedUpToItsBracketIsFound() {
        // A copy of the first seed part, with id 6 and a bracketed name, is added before login so
        // the search can find it; the query below stops at the open bracket.
        Store.seed.arr("parts").add(Store.seed.arr("parts")[0].deepCopy().asJsonObject.apply { addProperty("id", "6"); addProperty("name", "机油滤清器(原厂)") })
        service()
        host.tap(R.id.entry_parts)
        host.until { host.top() is SearchFittingActivity }
        host.top().findViewById<CommonSearchInputView>(R.id.search_input_view).setText("滤清器(")
        host.until { host.shows("机油滤清器(原厂)") }
    }
}
