/*
 * Provides an abstract full-screen QR scanner for vehicle codes. `initData` binds the views, makes
 * the header transparent, configures the `ScannerView` with no viewfinder and 1.5 zoom, and starts
 * a looping scan-band animation. The first decoded text goes through `VehicleQrScanParser` and
 * then to the subclass's `onScanResult`. The `scanResultLocked` flag, shared with subclasses,
 * gates every preview start, so after a result the camera stays paused until the subclass calls
 * `resumeScannerPreview`.
 */
package com.nx.isuzu.activity

import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.zxing.Result
import com.google.zxing.client.result.ParsedResult
import com.mylhyl.zxing.scanner.OnScannerCompletionListener
import com.mylhyl.zxing.scanner.ScannerOptions
import com.mylhyl.zxing.scanner.ScannerView
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.model.CarScanModel
import com.nx.isuzu.utils.VehicleQrScanParser
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper

abstract class BaseVehicleQrScanActivity : BaseActivity(), OnScannerCompletionListener {

    private lateinit var scannerView: ScannerView
    private var headerView: CommonLightHeaderView? = null
    private var flashActionButtonView: LinearLayout? = null
    private var flashIconView: ImageView? = null
    private var flashTextView: TextView? = null
    private var scanAnimationView: ImageView? = null
    private var scanPromptView: TextView? = null
    private var scanAnimator: ObjectAnimator? = null
    private var flashOn = false
    /**
     * Becomes true as soon as one result is accepted; while true, later scan callbacks are dropped
     * and `onResume` does not restart the camera.
     */
    protected var scanResultLocked = false

    override fun getLayoutId(): Int = R.layout.activity_vehicle_qr_scan

    override fun initData(savedInstanceState: Bundle?) {
        QMUIStatusBarHelper.translucent(this, Color.TRANSPARENT)
        window.statusBarColor = Color.TRANSPARENT
        keepStatusBarDarkMode()
        bindViews()
        headerView?.apply {
            setHeaderBackgroundColor(Color.TRANSPARENT)
            setTitleTextColor(Color.WHITE)
            setTitle(pageTitleText())
            setOnBackActionClickListener { finish() }
        }
        scanPromptView?.apply {
            text = scanPromptText()
            // The default `scanPromptText` is empty, which hides the prompt entirely.
            visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        setupScanner()
        renderFlashState()
        flashActionButtonView?.setOnClickListener {
            toggleFlash()
        }
        // Posting waits until the view is attached; `startScanAnimation` still retries if layout
        // has not produced sizes yet.
        scanAnimationView?.post {
            startScanAnimation()
        }
    }

    override fun bindEvent() {
        // no-op
    }

    override fun dataObserver() {
        // no-op
    }

    override fun getNetData() {
        // no-op
    }

    override fun useLightStatusBarIcons(): Boolean = false

    override fun onResume() {
        super.onResume()
        if (!scanResultLocked) {
            startScannerPreview()
        }
    }

    override fun onPause() {
        super.onPause()
        scanAnimator?.cancel()
        scanAnimator = null
        // Forcing the light off and resetting `flashOn` makes the button show the off state when
        // the screen comes back.
        scannerView.toggleLight(false)
        flashOn = false
        renderFlashState()
        scannerView.onPause()
    }

    override fun onScannerCompletion(rawResult: Result?, parsedResult: ParsedResult?, barcode: Bitmap?) {
        // Results arriving after the first one are ignored until `resumeScannerPreview` clears the
        // lock.
        if (scanResultLocked) return

        // A missing result or text leaves the lock unset, so scanning simply continues.
        val rawText = rawResult?.text ?: return
        // The parsed model may be null, as `onScanResult`'s nullable parameter allows; the lock is
        // set either way and the subclass decides how to handle unparsable text.
        val carScanModel = VehicleQrScanParser.parse(rawText)
        scanResultLocked = true
        pauseScannerPreview()
        onScanResult(rawText, carScanModel)
    }

    protected abstract fun pageTitleText(): String

    protected open fun scanPromptText(): String = ""

    protected abstract fun onScanResult(rawText: String, carScanModel: CarScanModel?)

    protected fun pauseScannerPreview() {
        scannerView.onPause()
    }

    protected fun resumeScannerPreview() {
        // The lock must be cleared first, because `startScannerPreview` returns immediately while
        // it is set.
        scanResultLocked = false
        startScannerPreview()
    }

    /**
     * Starts the preview now and once more on the next view message pass, rechecking the lock each
     * time so a result that arrives in between is not followed by a restarted camera.
     */
    private fun startScannerPreview() {
        if (scanResultLocked) return
        startScannerPreviewInternal()
        scannerView.post {
            if (!scanResultLocked) {
                startScannerPreviewInternal()
            }
        }
    }

    /**
     * Each start also restarts the scan animation, which cancels any running animator before
     * creating a new one.
     */
    private fun startScannerPreviewInternal() {
        if (scanResultLocked) return
        scannerView.onResume()
        scanAnimationView?.post {
            startScanAnimation()
        }
    }

    private fun bindViews() {
        scannerView = findViewById(R.id.scannerView)
        headerView = findViewById(R.id.header_container)
        flashActionButtonView = findViewById(R.id.flash_action_button)
        flashIconView = findViewById(R.id.flash_icon)
        flashTextView = findViewById(R.id.flash_text)
        scanAnimationView = findViewById(R.id.scan_animation)
        scanPromptView = findViewById(R.id.scan_prompt)
    }

    /**
     * A zero-height, colourless laser line, an empty tip and a hidden viewfinder leave only the
     * layout's own scan band visible.
     */
    private fun setupScanner() {
        scannerView.setOnScannerCompletionListener(this)
        scannerView.setScannerOptions(
            ScannerOptions.Builder()
                .setLaserLineHeight(0)
                .setLaserLineColor(0)
                .setTipText("")
                .setScanFullScreen(true)
                .setViewfinderHide(true)
                .setCameraZoomRatio(1.5)
                .build()
        )
    }

    /**
     * Moves the band between a start offset of 100 dp minus its height and an end point where its
     * bottom sits 100 dp above the flash button, looping every 2 s. For example, at 100 dp = 300
     * px, band height 60, band top 0 and button top 2000, it runs from 240 to 1640. After 8
     * retries 60 ms apart, it proceeds with whatever sizes exist.
     */
    private fun startScanAnimation(retryCount: Int = 0) {
        val animationView = scanAnimationView ?: return
        val buttonView = flashActionButtonView ?: return
        // Wait until the views are laid out, giving up after a few retries
        if ((animationView.height <= 0 || buttonView.top <= 0) && retryCount < 8) {
            animationView.postDelayed({
                startScanAnimation(retryCount + 1)
            }, 60L)
            return
        }

        val bottomMargin = 100.dpToPx()
        val bandHeight = animationView.height
        val startY = bottomMargin - bandHeight
        val endY = buttonView.top - bottomMargin - (animationView.top + animationView.height)
        // With unsized or overlapping views the range is empty or reversed, so no animation
        // starts.
        if (endY <= startY) return

        // Cancelling first keeps a single animator, since this runs from `initData` and on every
        // preview start.
        scanAnimator?.cancel()
        animationView.translationY = startY.toFloat()
        scanAnimator = ObjectAnimator.ofFloat(animationView, "translationY", startY.toFloat(), endY.toFloat()).apply {
            duration = 2000L
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
    }

    /**
     * The result is truncated toward zero; for example, 100 dp at density 2.75 gives 275 px.
     */
    private fun Int.dpToPx(): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            this.toFloat(),
            resources.displayMetrics
        ).toInt()
    }

    private fun toggleFlash() {
        flashOn = !flashOn
        scannerView.toggleLight(flashOn)
        renderFlashState()
    }

    /**
     * The icon and label show the action the next tap will perform: when the light is on, they
     * offer to turn it off.
     */
    private fun renderFlashState() {
        if (flashOn) {
            flashIconView?.setImageResource(R.mipmap.close_light)
            flashTextView?.text = getString(R.string.scan_flash_off)
        } else {
            flashIconView?.setImageResource(R.mipmap.open_light)
            flashTextView?.text = getString(R.string.scan_flash_on)
        }
    }
}
