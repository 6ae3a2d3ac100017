/*
 * Checks MaintenanceViewModel's booking, cancelling, rating and parts search against TestBackend,
 * logging one phone in before each test for its hash. A RecordingView is attached as the view
 * model's view, and its failures count is how a test sees a request the backend refused. Helpers
 * clear the LiveData value they await before asking, so each answer belongs to its own request.
 */
package com.nx.isuzu.viewModel

import com.nx.kv.RecordingView
import com.nx.kv.TestBackend
import com.nx.kv.TestBackend.await
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MaintenanceViewModelTest {
    private val vm = MaintenanceViewModel()
    private val view = RecordingView().also { vm.setView(it) }
    private var hash: String? = null

    @Before
    fun up() {
        TestBackend.start()
        hash = TestBackend.login("13800000001").first.data?.hash
    }

    @After
    fun down() = TestBackend.stop()

    private fun history(status: String?) = vm.run {
        maintenanceHistoryListModel.value = null
        getMaintenanceHistoryList(hash, status, null, 1, 100)
        await { maintenanceHistoryListModel.value }.data.pageData.orEmpty()
    }

    @Test
    fun aBookedAppointmentIsListedAsOpenUntilCancelled() {
        vm.uploadMaintenanceInfo(ToJsonFactory.toJson(hashMapOf("hash" to hash, "vin" to "LDEMO0A1230000001", "type" to "MAINTAIN",
            "appointmentTime" to (System.currentTimeMillis() + 86_400_000).toString(), "userName" to "张三", "userGender" to "M",
            "userPhone" to "13800000001", "license" to "京A12345", "dealerCode" to "D002", "remark" to "")))
        val id = await { vm.uploadMaintenanceModel.value }.id
        // The open statuses go as one comma-separated filter, and the new booking must be the only
        // one, with WAIT.
        assertEquals(listOf(id to "WAIT"), history("WAIT,CONFIRMED,UNDERWAY,WAITING").map { it.id to it.status })

        vm.cancelMaintenance(id, ToJsonFactory.toJson(hashMapOf("remark" to "行程有变")))
        await { vm.cancelBaseModel.value }
        vm.getMaintenanceDetail(id)
        val detail = await { vm.maintainDetailModel.value }.data
        assertEquals("CANCEL" to "行程有变", detail.status to detail.cause)
        // CANCEL is not in the filter, so after cancelling the same query returns nothing.
        assertEquals(emptyList<Any>(), history("WAIT,CONFIRMED,UNDERWAY,WAITING"))
    }

    @Test
    fun onlyAFinishedServiceIsRatedAndOnlyOnce() {
        // single requires exactly one finished and one cancelled appointment in this user's
        // history.
        val finished = history("FINISH").single().id
        val cancelled = history("CANCEL").single().id
        fun rate(id: String?) = vm.commentMaintenance(id, ToJsonFactory.toJson(hashMapOf("score" to 4.0f, "content" to "服务很好")))
        // The count is read before rating; each refused rating must raise it by one, and takeIf
        // turns false into null, so await gets null until the count rises.
        val failures = view.failures
        rate(cancelled)
        await { (view.failures > failures).takeIf { it } }
        rate(finished)
        await { vm.commentBaseModel.value }
        // A second rating of the finished appointment must be refused as well.
        rate(finished)
        await { (view.failures > failures + 1).takeIf { it } }
        vm.getMaintenanceDetail(finished)
        // The score sent as 4.0f comes back as the string 4.
        assertEquals("4", await { vm.maintainDetailModel.value }.data.evaluate?.score)
    }

    @Test
    fun partsComeAPageAtATimeAndOnlyForTheCarsModel() {
        fun page(index: Int, vin: String) = vm.run {
            fittingModel.value = null
            // Page size 3 with the keyword 滤清器: for vin(1) the first page holds three parts and
            // totalPage is 2, and the second page holds the fourth.
            getMaintenanceFitting("滤清器", index, 3, vin)
            await { fittingModel.value }
        }
        val first = page(1, "LDEMO0A1230000001").model!!.data!!
        assertEquals(listOf("机油滤清器", "空气滤清器", "燃油滤清器") to "2", first.pageData!!.map { it.name } to first.totalPage)
        val second = page(2, "LDEMO0A1230000001")
        assertEquals(Triple("滤清器", 2, listOf("空调滤清器")), Triple(second.keyword, second.pageIndex, second.model!!.data!!.pageData!!.map { it.name }))
        assertEquals(listOf("空调滤清器"), page(1, "LDEMO0A1230000002").model!!.data!!.pageData!!.map { it.name }) // the EV fits one
    }
}
