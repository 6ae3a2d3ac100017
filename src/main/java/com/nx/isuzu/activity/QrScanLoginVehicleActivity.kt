/*
 * Turns a vehicle QR scan into a login: a successful scan opens a confirmation overlay, and
 * confirming runs a real-name check and then a vehicle login through LoginViewModel. onScanResult
 * keeps the parsed CarScanModel in scannedModel. The overlay's confirm button reads that field
 * when it is clicked, so the most recent scan is the one submitted. The confirm click opens a
 * progress dialog, and each failure branch hides it again. Success arrives through loginState,
 * which dataObserver watches and answers by finishing the activity.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import com.nx.isuzu.R
import com.nx.isuzu.model.CarScanModel
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.widget.CommonBottomButtonBarView
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.kv.baselibrary.log.L
import com.nx.kv.muserinfo.viewModel.LoginViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import kotlin.LazyThreadSafetyMode

class QrScanLoginVehicleActivity : BaseVehicleQrScanActivity() {

    override fun pageTitleText(): String = getString(R.string.vehicle_scan_login_title)

    /**
     * Gets the activity-scoped LoginViewModel and passes this activity to setView on first access.
     * LazyThreadSafetyMode.NONE skips locking, so the property must only be touched from the main
     * thread.
     */
    private val loginViewModel: LoginViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(LoginViewModel::class.java).apply { setView(this@QrScanLoginVehicleActivity) }
    }

    /**
     * Holds the last non-null scan result and stays null until one arrives.
     */
    private var scannedModel: CarScanModel? = null
    /**
     * Guards the one-time inflation, because the ViewStub is replaced by its layout when inflated
     * and a second lookup of the stub would return null.
     */
    private var loginOverlayShown = false

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        "0201B".run(::setStatisticsId)
    }

    override fun dataObserver() {
        loginViewModel.loginState.observe(this, Observer<Boolean> {
            // Comparing with true also covers a null value posted to the LiveData, which is
            // treated like a failed login.
            if (it == true) {
                L.showShort("登录成功")
                finish()
            }
        })
    }

    override fun onScanResult(rawText: String, model: CarScanModel?) {
        // A null model means the scanned text gave no vehicle data, so the preview restarts to let
        // the user scan again without showing the overlay.
        if (model == null) {
            resumeScannerPreview()
            return
        }
        scannedModel = model
        showLoginConfirmOverlay()
    }

    private fun showLoginConfirmOverlay() {
        // The overlay is inflated from its stub only once; later scans just show it again
        if (!loginOverlayShown) {
            findViewById<ViewStub>(R.id.login_confirm_overlay_stub).inflate()
            loginOverlayShown = true
            val overlay = findViewById<View>(R.id.login_confirm_overlay)
            overlay.findViewById<CommonLightHeaderView>(R.id.loginConfirmHeader)
                .setOnBackActionClickListener { finish() }

            overlay.findViewById<CommonBottomButtonBarView>(R.id.loginConfirmBottomBar).apply {
                configure(2, -1)
                secondaryButtonView.apply {
                    text = "取消登录"
                    plain = true
                    disable = false
                }
                primaryButtonView.apply {
                    text = "确认登录"
                    plain = false
                    disable = false
                }
                // The listener is attached once but reads scannedModel on each click, so a later
                // scan changes which vin and deviceId are sent.
                primaryButtonView.setOnClickListener {
                    showDialog()
                    realNameCheckBeforeLogin(scannedModel?.vin, scannedModel?.deviceId)
                }
                secondaryButtonView.setOnClickListener { finish() }
            }
        }
        findViewById<View>(R.id.login_confirm_overlay)?.visibility = View.VISIBLE
    }

    private fun realNameCheckBeforeLogin(vin: String?, deviceId: String?) {
        // A null or empty vin stops before any request and closes the dialog opened by the confirm
        // click.
        if (vin.isNullOrEmpty()) {
            L.showShort("vin码为空")
            hideDialog()
            return
        }
        // Login is only attempted when the callback reports true; a false result ends the flow
        // with the dialog hidden.
        loginViewModel.jugeVehicleRealName(vin) { realName ->
            if (!realName) {
                L.showShort("该车辆未通过实名认证")
                hideDialog()
            } else {
                signInHU(vin, deviceId)
            }
        }
    }

    private fun signInHU(vin: String?, deviceId: String?) {
        // The hash and token come from DataManager's cached user and login data, so either may be
        // null if those beans are not loaded. The map is sent to vehicleLogin as a JSON string.
        val param = hashMapOf<String, Any?>(
            "deviceId" to deviceId,
            "hash" to DataManager.userInfoBean?.data?.hash,
            "loginFrom" to "HU",
            "systemType" to "APP_OWNER",
            "token" to DataManager.loginInfoBean?.data?.token,
            "vin" to vin
        )
        loginViewModel.vehicleLogin(ToJsonFactory.toJson(param))
    }
}
