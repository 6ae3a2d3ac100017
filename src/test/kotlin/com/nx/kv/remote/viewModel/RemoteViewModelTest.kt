/*
 * Sends remote commands for one VIN through RemoteViewModel against TestBackend and polls their
 * status. up logs in and sets security code 2468 through SaveCodeViewModel, and send uses that
 * code by default. Commands finish only after RemoteService.EXECUTION_MS, so the tests poll, sleep
 * that long and poll again. The command's effect on the vehicle is read through
 * CarsManageViewModel's real-time data.
 */
package com.nx.kv.remote.viewModel

import backend.RemoteService
import com.nx.isuzu.utils.ControlState
import com.nx.isuzu.utils.ControlStatus
import com.nx.isuzu.utils.VehicleControlStatusCenter
import com.nx.kv.TestBackend
import com.nx.kv.TestBackend.await
import com.nx.kv.muserinfo.viewModel.CarsManageViewModel
import com.nx.kv.muserinfo.viewModel.SaveCodeViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.nx.kv.remote.model.RemoteSendModel
import com.nx.kv.remote.model.RemoteStatusModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteViewModelTest {
    private val vin = "LDEMO0A1230000001"
    private val remote = RemoteViewModel()
    private var token: String? = null
    private var userId: String? = null
    private var hash: String? = null

    @Before
    fun up() {
        TestBackend.start()
        val (login, user) = TestBackend.login("13800000001")
        token = login.data?.token; userId = user.id; hash = login.data?.hash
        val codes = SaveCodeViewModel()
        codes.setSaveCode(ToJsonFactory.toJson(hashMapOf("securityCode" to "2468", "hash" to hash)))
        await { codes.setSafeCodebaseModel.value }
    }

    @After
    fun down() = TestBackend.stop()

    /**
     * Sends a command signed as "signed:" plus its code. The callback may hand over null, so a
     * separate answered flag tells await when the reply has come.
     */
    private fun send(cmdCode: String, securityCode: String = "2468"): RemoteSendModel? {
        var answer: RemoteSendModel? = null
        var answered = false
        remote.sendRemoteCommend(token, userId, ToJsonFactory.toJson(hashMapOf("cmdCode" to cmdCode, "deviceId" to vin,
            "deviceType" to "VEHICLE", "hash" to hash, "securityCode" to securityCode, "signCode" to "signed:$cmdCode"))) {
            answer = it; answered = true
        }
        await { answered.takeIf { it } }
        return answer
    }

    private fun status(sendId: String?): RemoteStatusModel {
        var model: RemoteStatusModel? = null
        // Polls once and returns the model that the callback handed over.
        remote.getRemoteStatusForPolling(sendId) { _, m -> model = m }
        return await { model }
    }

    @Test
    fun aCommandIsPolledToSuccessAndChangesTheVehiclesState() {
        val sendId = send("00001")!!.data.sendId
        assertEquals("CMD_PROCESSING", status(sendId).data.status)
        Thread.sleep(RemoteService.EXECUTION_MS)
        assertEquals("CMD_SUCCEED", status(sendId).data.status)

        val cars = CarsManageViewModel()
        cars.getCarRealTimeData(vin)
        // After 00001 succeeds, the real-time data must show the LOCK control as OPEN.
        assertEquals(ControlState.OPEN, VehicleControlStatusCenter.state(await { cars.carRealTimeModel.value }.data, ControlStatus.LOCK))
    }

    @Test
    fun aCommandTheVehicleCannotCarryOutFailsWithItsReasonAndAWrongCodeIsRefused() {
        // 00001 is sent first and polled once; after EXECUTION_MS, 00005 must fail with the
        // backend's reason text.
        status(send("00001")!!.data.sendId)
        val sendId = send("00005")!!.data.sendId
        Thread.sleep(RemoteService.EXECUTION_MS)
        val failed = status(sendId).data
        assertEquals("CMD_FAILED" to "请先锁车再启动发动机", failed.status to failed.failedReason)
        // A wrong security code gets a null answer.
        assertNull(send("00000", securityCode = "1111"))
    }
}
