/*
 * Scans a vehicle QR code. When the parsed model has a VIN, it opens AddCarHMActivity with that
 * VIN and closes the scanner.
 */
package com.nx.isuzu.activity

import android.os.Bundle
import com.nx.isuzu.R
import com.nx.isuzu.model.CarScanModel
import org.jetbrains.anko.startActivity

/**
 * 扫描添加车辆
 */
class QrScanAddCarActivity : BaseVehicleQrScanActivity() {

    override fun pageTitleText(): String = getString(R.string.vehicle_scan_add_car_title)

    override fun scanPromptText(): String = getString(R.string.vehicle_scan_add_car_tip)

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setStatisticsId("0202P")
    }

    override fun onScanResult(rawText: String, model: CarScanModel?) {
        // A null model or an empty VIN resumes the preview, so the user can scan again without
        // leaving the screen.
        if (model == null) {
            resumeScannerPreview()
            return
        }
        if (model.vin.isNullOrEmpty()) {
            resumeScannerPreview()
            return
        }
        startActivity<AddCarHMActivity>(Pair("vin", model.vin))
        finish()
    }
}
