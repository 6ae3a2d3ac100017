/*
 * Shows a Bluetooth agreement page from a bundled HTML asset and returns result 101 to the caller
 * once the user accepts. initData builds the WebView in code and adds it to the layout's frame.
 * bindEvent wires the bottom button. When online, it uploads an acceptance record through
 * BlueToothManager and finishes only if the upload succeeds. When offline, it finishes at once.
 * onDestroy tears the WebView down and clears its reference.
 */
package com.nx.isuzu.activity

import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.ble.BlueToothManager
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.widget.CommonBottomButtonBarView
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.web.Html5WebView
import com.nx.kv.commonutils.AppVersionInfoUtil
import com.nx.kv.commonutils.DeviceInfoUtil
import com.nx.kv.commonutils.NetWorkUtils

class BAgreeWebActivity : BaseActivity() {
    private var mWebView: Html5WebView? =null
    /**
     * Comes from the "extra_vin" intent extra; when it is null, the default car's vin is sent
     * instead.
     */
    var targetVin: String? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_b_html_web
    }

    override fun initData(savedInstanceState: Bundle?) {
        applyLightPageStatusBar()
        targetVin = intent.getStringExtra("extra_vin")
        findViewById<CommonLightHeaderView>(R.id.agreementHeader).setOnBackActionClickListener {
            finish()
        }
        val agreementBottomBar = findViewById<CommonBottomButtonBarView>(R.id.agreementBottomBar)
        val primaryButtonView = agreementBottomBar.getPrimaryButtonView()
        primaryButtonView.setText("我已阅读并同意")
        // The button is enabled from the start, so the user can accept without scrolling through
        // the page.
        primaryButtonView.setDisable(false)
        primaryButtonView.setPlain(false)
        primaryButtonView.setEnabledTextColor(ContextCompat.getColor(this, R.color.white))
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        //WebView加入容器
        mWebView = Html5WebView(this)
        mWebView?.layoutParams = layoutParams
        mWebView?.setBackgroundColor(ContextCompat.getColor(this,R.color.white))
        val web_layout = findViewById<FrameLayout>(R.id.web_layout)
        web_layout?.addView(mWebView)
        // Loads the page from the app's assets folder.
        mWebView?.loadUrl("file:///android_asset/agreement_bluetooth.html")
    }

    override fun onResume() {
        super.onResume()
        // Applied again on resume so the light status bar comes back after returning from another
        // screen.
        applyLightPageStatusBar()
    }

    private fun continueAfterAgreement() {
        // The caller sees result code 101 whether the acceptance was uploaded or skipped because
        // the device was offline.
        setResult(101)
        finish()
    }

    override fun onDestroy() {
        if (mWebView != null) {
            // Blanks the page and clears history, then detaches the view from its parent before
            // destroy.
            mWebView?.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            mWebView?.clearHistory()
            (mWebView?.getParent() as? ViewGroup)?.removeView(mWebView)
            mWebView?.destroy()
            mWebView = null
        }
        super.onDestroy()
    }

    override fun getNetData() {

    }
    override fun bindEvent() {
        findViewById<CommonBottomButtonBarView>(R.id.agreementBottomBar).getPrimaryButtonView()
            .setOnClickListener {
                // Each branch below hides this dialog: the online branch does so in the upload
                // callback, the offline branch immediately.
                showDialog("")
                if (NetWorkUtils.isConnected(this)) {
                    val hash = DataManager.userInfoBean?.data?.hash
                    val vin = targetVin ?: DataManager.defaultCarInfoBean?.vin
                    // userHash and vin may be null here, which is why the map's value type is
                    // Any?.
                    val model = hashMapOf<String, Any?>(
                        "agreementTime" to System.currentTimeMillis(),// 当前时间戳
                        "appVersion" to AppVersionInfoUtil.getVersionName(), // App版本号
                        "deviceId" to DeviceInfoUtil.getDeviceId(this),
                        "deviceOsVersion" to Build.VERSION.SDK_INT,
                        "deviceType" to "Android",
                        "userHash" to hash,
                        "vin" to vin
                    )
                    BlueToothManager.commitBlueAgreement(model) {
                        hideDialog()
                        if (it) {
                            continueAfterAgreement()
                        } else {
                            // On failure the page stays open, so the user can tap again to retry.
                            L.showShort("蓝牙协议上传失败")
                        }
                    }
                } else {
                    hideDialog()
                    continueAfterAgreement()
                }
            }
    }

    override fun dataObserver() {

    }

}
