/*
 * Exercises login against TestBackend. An SMS code requested through LoginViewModel is read back
 * from BackendServer and must be the code that logs in. A second login of the same phone from
 * another device displaces the first session. HTTP error codes from the net layer are captured by
 * subscribing to the RxBus tag "http_error".
 */
package com.nx.kv.muserinfo.viewModel

import backend.BackendServer
import com.blankj.rxbus.RxBus
import com.nx.kv.RecordingView
import com.nx.kv.TestBackend
import com.nx.kv.TestBackend.await
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginViewModelTest {
    @Before
    fun up() = TestBackend.start()

    @After
    fun down() = TestBackend.stop()

    /** The HTTP error codes the net layer posts on RxBus "http_error". */
    private fun httpErrors(): MutableList<Int> = mutableListOf<Int>().also { codes ->
        RxBus.getDefault().subscribe(this, "http_error", object : RxBus.Callback<Int>() {
            override fun onEvent(code: Int) {
                codes += code
            }
        })
    }

    /**
     * Turns key-value pairs into a JSON request body through ToJsonFactory.
     */
    private fun body(vararg pairs: Pair<String, Any?>) = ToJsonFactory.toJson(hashMapOf(*pairs))

    @Test
    fun theSmsCodeSentIsTheOneCheckedAndAWrongOneIsRefused() {
        val vm = LoginViewModel()
        val view = RecordingView().also { vm.setView(it) }
        vm.getVerify("13900000001", "LOGIN")
        await { vm.getVerifybaseModel.value }
        val code = BackendServer.lastSmsCode("13900000001")!!
        val failures = view.failures
        // The wrong code is the real one plus one, padded to six digits and cut back to the last
        // six, so 999999 becomes 000000 instead of a seven-digit value.
        vm.goPhoneLogin(body("phoneNumber" to "13900000001", "verificationCode" to (code.toInt() + 1).toString().padStart(6, '0').takeLast(6), "deviceId" to "d1"))
        await { (view.failures > failures).takeIf { it } }
        // A refused code adds a failure on the view and leaves loginBean empty.
        assertNull(vm.loginBean.value)

        vm.goPhoneLogin(body("phoneNumber" to "13900000001", "verificationCode" to code, "deviceId" to "d1"))
        val login = await { vm.loginBean.value }
        val users = UserInfoViewModel()
        users.getUserInfo(login.data?.hash)
        assertEquals("13900000001", await { users.userInfoBean.value }.data?.phoneNumber)
    }

    @Test
    fun aDisplacedSessionGets402AndAnEndedOne401() {
        val (first, _) = TestBackend.login("13900000002", "phone-a")
        val errors = httpErrors()
        val (second, _) = TestBackend.login("13900000002", "phone-b")
        val vm = LoginViewModel()
        // Logging out with the first, displaced session's token is answered with HTTP 402 on the
        // bus.
        vm.exitLogin(body("token" to first.data?.token, "hash" to first.data?.hash, "deviceId" to "phone-a"))
        await { errors.takeIf { it.isNotEmpty() } }
        assertEquals(listOf(402), errors)

        vm.exitLogin(body("token" to second.data?.token, "hash" to second.data?.hash, "deviceId" to "phone-b"))
        // The current session logs out with code 000000, and after that its hash gets HTTP 401.
        assertEquals("000000", await { vm.exitbaseModel.value }.code)
        UserInfoViewModel().getUserInfo(second.data?.hash)
        await { errors.takeIf { it.size == 2 } }
        assertTrue(errors.last() == 401)
    }
}
