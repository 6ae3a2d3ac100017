/*
 * Scans a spare-part QR code and returns its raw text to the caller, ignoring the parsed model.
 */
package com.nx.isuzu.activity

import android.content.Intent
import android.os.Bundle
import com.nx.isuzu.R
import com.nx.isuzu.model.CarScanModel
import com.nx.kv.baselibrary.log.L

/**
 * 二维码扫描备件
 */
class QrScanFittingActivity : BaseVehicleQrScanActivity() {
    override fun pageTitleText(): String {
        return "扫码"
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
    }

    override fun onScanResult(rawText: String, model: CarScanModel?) {
        // The preview is paused first. The raw text then goes back under signResult with result
        // code 11, which the caller must match when it reads the result.
        pauseScannerPreview()
        L.i(rawText + "signResult")
        val intent = Intent()
        intent.putExtra("signResult", rawText)
        setResult(11, intent)
        finish()
    }

    override fun getNetData() {
    }

    override fun getLayoutId(): Int = R.layout.activity_qrscan

}
