/*
 * Scans a QR code, takes the text after its first "?", decrypts it with AESUtils and rewrites it
 * so Gson can read it as a CarScanModel. When auth is set, the scanned vin is passed straight to
 * AddCarHMActivity; otherwise the login layout is shown and its login button checks the vehicle's
 * real-name status before sending a head-unit login. The login outcome comes back through
 * loginState, observed in dataObserver, which closes the host on success. isAuth must be called
 * before a scan completes, because the auth flag picks the branch.
 */
package com.nx.isuzu.fragment.scan

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import cn.com.welsavo.aifengxing.extensions.color
import com.google.gson.Gson
import com.google.zxing.Result
import com.google.zxing.client.result.ParsedResult
import com.mylhyl.zxing.scanner.OnScannerCompletionListener
import com.mylhyl.zxing.scanner.ScannerOptions
import com.nx.isuzu.R
import com.nx.isuzu.activity.AddCarHMActivity
import com.nx.isuzu.base.BaseLazyFragment
import com.nx.isuzu.model.CarScanModel
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.viewModel.AddCarViewModel
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonextensions.click
import com.nx.kv.commonutils.AESUtils
import com.nx.kv.muserinfo.viewModel.LoginViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import kotlinx.android.synthetic.main.fragment_login_addcar.*
import org.jetbrains.anko.internals.AnkoInternals
import kotlin.LazyThreadSafetyMode

class ScanLoginOrAddCarFragment : BaseLazyFragment(), OnScannerCompletionListener {

    override fun getLayoutId(): Int = R.layout.fragment_login_addcar
    private val gson = Gson()

    /**
     * Created on first use without synchronization, scoped to this fragment, and bound to it
     * through setView so the view model can act on the fragment.
     */
    private val loginViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(LoginViewModel::class.java).apply {
            setView(this@ScanLoginOrAddCarFragment)
        }
    }

    private val addCarViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(AddCarViewModel::class.java).apply {
            setView(this@ScanLoginOrAddCarFragment)
        }
    }

    /**
     * Defaults to false, so without a call to isAuth every scan takes the login path.
     */
    private var auth = false

    fun isAuth(auth: Boolean) {
        this.auth = auth
    }

    /**
     * Only initData calls this, passing true, so the area outside the frame uses the shadow
     * colour.
     */
    private fun setupScanner(shadow: Boolean) {
        scannerView.setOnScannerCompletionListener(this)
        val builder = ScannerOptions.Builder()
        builder.setFrameSize(200, 200)
            .setFrameCornerLength(22)
            .setLaserLineHeight(2)
            .setLaserLineColor(color(R.color.colorAccent))
            .setFrameTopMargin(96)
            .setFrameCornerWidth(2)
            .setFrameCornerColor(color(R.color.colorAccent))
            .setFrameCornerInside(true)
            .setFrameStrokeWidth(2f)
            .setFrameStrokeColor(color(R.color.colorAccent))
            .setTipText("")
            .setScanFullScreen(false)
            .setFrameCornerHide(false)
            .setCameraZoomRatio(1.5)

        builder.setFrameOutsideColor(color(if (shadow) R.color.shadow else R.color.bg))
        scannerView.setScannerOptions(builder.build())
    }

    /**
     * Scans with null raw text, or with no "?", leave scanModel null and end at the null check
     * below.
     */
    override fun onScannerCompletion(rawResult: Result?, parsedResult: ParsedResult?, barcode: Bitmap?) {
        if (rawResult == null) return
        var result = rawResult.text
        if (result != null) {
            var scanModel: CarScanModel? = null

            // Only the part after the first "?" is kept, so "x?y" becomes "y" before decryption.
            if (result.contains("?")) {
                result = result.substring(result.indexOf("?") + 1)
                L.i("signResult==" + result)  //签名字符串

                result = AESUtils.decrypt(result)
                // Inflated only in the login branch, where the login and cancel handlers are
                // attached below.
                if (!auth) {
                    login_layout.inflate()
                }
                Log.w("TAG", "yangcs onScannerCompletion:${result}")
                // formatResult turns pairs like "vin=A&deviceId=7" into "vin:A,deviceId:7" before
                // Gson parses them; a null result becomes "".
                result = formatResult(result) ?: ""
                scanModel = gson.fromJson(result, CarScanModel::class.java)
            }

            if (scanModel == null) return

            // A null or empty vin is replaced with "" so the extra passed to AddCarHMActivity is
            // never null.
            if (auth) {
                if (scanModel.vin.isNullOrEmpty()) {
                    scanModel.vin = ""
                }
                AnkoInternals.internalStartActivity(context!!, AddCarHMActivity::class.java, arrayOf("vin" to scanModel.vin))
                context!!.finish()
            } else {
                // Handlers capture this scan's vin and deviceId; showDialog is paired with
                // hideDialog on every failed check.
                login.click {
                    showDialog()
                    realNameCheckBeforeLogin(scanModel.vin, scanModel.deviceId)
                }
                cancel.click {
                    context!!.finish()
                }
            }
        }
    }

    /**
     * A null or empty vin shows a toast and closes the dialog without calling the view model.
     */
    internal fun realNameCheckBeforeLogin(vin: String?, deviceId: String?) {
        if (vin.isNullOrEmpty()) {
            L.showShort("vin码为空")
            hideDialog()
            return
        }
        // The callback receives whether the vehicle passed real-name checks; only true leads on to
        // the login request.
        loginViewModel.jugeVehicleRealName(vin) {
            if (!it) {
                L.showShort("该车辆未通过实名认证")
                hideDialog()
            } else {
                signInHU(vin, deviceId)
                Log.w("TAG", "yangcs login hu:${vin}")
            }
        }
    }

    /**
     * hash and token are read from DataManager and may be null when no user or login info is
     * stored.
     */
    private fun signInHU(vin: String, deviceId: String?) {
        val params = ToJsonFactory.toJson(
                hashMapOf(
                        "vin" to vin,
                        "deviceId" to deviceId,
                        "hash" to DataManager.userInfoBean?.data?.hash,
                        "token" to DataManager.loginInfoBean?.data?.token,
                        "loginFrom" to "HU",
                        "systemType" to "APP_OWNER"
                )
        )
        loginViewModel.vehicleLogin(params)
    }

    /**
     * An empty or null input returns "", which then reaches Gson as empty text.
     */
    private fun formatResult(result: String?): String? {
        return if (TextUtils.isEmpty(result)) "" else result?.replace("=", ":")?.replace("&", ",")
    }

    override fun bindEvent() {
    }

    override fun initRecyclerView() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        setupScanner(true)
    }

    /**
     * Only a true value reacts; false or null leaves the screen open.
     */
    override fun dataObserver() {
        loginViewModel.loginState.observe(this@ScanLoginOrAddCarFragment, Observer {
            if (it == true) {
                L.showShort("登录成功")
                context!!.finish()
            }
        })
    }

    override fun getNetData() {
    }

    /**
     * The scanner follows the fragment's resume and pause so the camera runs only while the
     * fragment is resumed.
     */
    override fun onResume() {
        super.onResume()
        scannerView.onResume()
    }

    override fun onPause() {
        super.onPause()
        scannerView.onPause()
    }

    override fun onDestoryLazy() {
        super.onDestoryLazy()
        hideDialog()
    }
}
