package com.nx.kv

import android.os.Bundle
import android.os.Looper
import backend.BackendServer
import com.nx.kv.muserinfo.model.LoginBean
import com.nx.kv.muserinfo.model.UserInfoData
import com.nx.kv.muserinfo.http.ApiService
import com.nx.kv.muserinfo.viewModel.UserInfoViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.nx.kv.projectstructureutils.base.net.RetrofitManager
import com.nx.kv.projectstructureutils.base.structure.IView
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** The backend stand-in for tests: started on a free port with the isuzu.backend setting pointing at it. */
object TestBackend {
    fun start() {
        System.setProperty("isuzu.backend", BackendServer.start())
    }

    fun stop() {
        BackendServer.stop()
        System.clearProperty("isuzu.backend")
    }

    /** Runs the main looper until [value] is non-null (the app's calls answer on the main thread). */
    fun <T> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        fail("no answer from the backend")
        throw AssertionError()
    }

    /**
     * Logs a phone in as LoginActivity does: asks for the SMS code, reads it from the stand-in's outbox, logs in.
     * LoginViewModel needs the key SDK (PkiEvent), so the two login calls go through the net layer itself.
     */
    fun login(phone: String, deviceId: String = "device-1"): Pair<LoginBean, UserInfoData> {
        val api = RetrofitManager.getInstance().getApiService(RetrofitManager.PKI_API, ApiService::class)
        api.getVerify(phone, "LOGIN").blockingFirst()
        val bean = api.goPhoneLogin(ToJsonFactory.toJson(hashMapOf("phoneNumber" to phone,
            "verificationCode" to BackendServer.lastSmsCode(phone)!!, "deviceId" to deviceId, "loginFrom" to "APP_OWNER"))).blockingFirst()
        val users = UserInfoViewModel()
        users.getUserInfo(bean.data?.hash)
        return bean to await { users.userInfoBean.value }.data!!
    }
}

/** A view that records the view model's failure signal (hideDialog). */
class RecordingView : IView {
    var failures = 0
    override fun getLayoutId() = 0
    override fun initData(savedInstanceState: Bundle?) {}
    override fun bindEvent() {}
    override fun dataObserver() {}
    override fun setRetryView() {}
    override fun hideRetryView() {}
    override fun hideProgress() {}
    override fun showDialog(title: String) {}
    override fun hideDialog() {
        failures++
    }
}
