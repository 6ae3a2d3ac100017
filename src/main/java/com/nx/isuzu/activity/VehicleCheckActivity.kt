/*
 * Runs a vehicle check screen: the start button shows a loading dialog, sets mayTimeOut and asks
 * VehicleCheckViewModel to start a check for the default car's vin. The view model's LiveData then
 * drives renderCheckState, the two metric texts, the last check date and the result list. A bus
 * event tagged "EXAM_UPDATE" clears mayTimeOut and reloads the last check data with the stored
 * task id. State 4 posts that event itself after one second. After a successful send, a three
 * minute timer asks the view model for timeout handling if no event has arrived by then.
 */
package com.nx.isuzu.activity

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.android.icore.ALog
import com.blankj.rxbus.RxBus
import com.nx.isuzu.R
import com.nx.isuzu.adapter.VehicleCheckResultAdapter
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.push.PushModel
import com.nx.isuzu.utils.CarAutoHelper
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.viewModel.VehicleCheckViewModel
import com.nx.isuzu.widget.CommonBottomButtonBarView
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.isuzu.widget.RingCheckingBar
import com.nx.kv.baselibrary.log.L
import com.nx.kv.baselibrary.widget.CommonToast
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.commonextensions.click
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.hide
import com.nx.kv.commonextensions.show
import com.nx.kv.commonutils.PrefUtils

class VehicleCheckActivity : BaseActivity() {


    override fun getLayoutId(): Int = R.layout.activity_vehicle_check

    /**
     * Lazy without locking, so it must only be read on the main thread. ViewModelProviders returns
     * the same instance for this activity across configuration changes.
     */
    internal val viewModel: VehicleCheckViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(VehicleCheckViewModel::class.java)
    }
    /**
     * Created on first use. It is released in onDestroy.
     */
    private val checkingAdapter by lazy(LazyThreadSafetyMode.NONE) { VehicleCheckResultAdapter() }

    private var checkingAnimation: Animation? = null
    /**
     * Cached text of the last check date. An empty value keeps text_last_check_time gone.
     */
    private var latestLastCheckTime: String = ""
    /**
     * Becomes true the first time state 2 is rendered and is never reset. It selects the animated
     * result update and the "repeat" button label.
     */
    private var hasChecked: Boolean = false
    /**
     * True from the moment a check is started until a bus event arrives or the send fails. The
     * three minute timer reads it when it fires.
     */
    var mayTimeOut = false

    @SuppressLint("NewApi")
    override fun initData(savedInstanceState: Bundle?) {
        applyVehicleCheckStatusBar()
        findViewById<CommonLightHeaderView>(R.id.header_view).setOnBackActionClickListener {
            handleBackAction()
        }
        initAnimateBar()
        findViewById<RecyclerView>(R.id.list_checking).adapter = checkingAdapter
        // Once the adapter's result animation finishes, the view model is told the check has
        // ended. The non-animated path in the updateTag observer makes the same call directly.
        checkingAdapter.setAnimationFinishedListener {
            viewModel.handleCheckEnded()
        }
        findViewById<CommonBottomButtonBarView>(R.id.bottom_button_bar).primaryButtonView.text =
            getString(R.string.checking_start)
        findViewById<CommonBottomButtonBarView>(R.id.bottom_button_bar).primaryButtonView.click {
            startVehicleCheck()
        }
        renderCheckState(1)
    }

    @SuppressLint("NewApi")
    private fun initAnimateBar() {
        // The background ring is drawn as a full circle. The foreground bar is a 120 degree arc,
        // which state 2 rotates with checkingAnimation.
        findViewById<RingCheckingBar>(R.id.img_progress_background).sweepAngle = 360f
        findViewById<RingCheckingBar>(R.id.img_progress_bar).sweepAngle = 120f
    }

    private fun startVehicleCheck() {
        // The dialog stays up until sendCheckSucceed emits, or until onDestroy.
        showDialog(" ")
        mayTimeOut = true
        // A null vin is passed through when no default car is set.
        viewModel.startCheck(DataManager.defaultCarInfoBean?.vin)
    }


    @SuppressLint("NewApi")
    override fun dataObserver() {
        // A null state falls back to 1, which renders the idle look.
        viewModel.checkStatus.observe(this, Observer { state ->
            renderCheckState(state ?: 1)
        })
        // Both metric observers go through bindMetricText, so an empty or "--" value shows as "0".
        viewModel.systemExceptions.observe(this, Observer {
            findViewById<TextView>(R.id.text_system_exception).run {
                bindMetricText(this, it)
            }
        })
        viewModel.earlyWarnings.observe(this, Observer {
            findViewById<TextView>(R.id.text_alert_exception).run {
                bindMetricText(this, it)
            }
        })
        viewModel.lastCheckDate.observe(this, Observer {
            // A null date becomes empty, which hides the last check label.
            latestLastCheckTime = it.orEmpty()
            findViewById<TextView>(R.id.text_last_check_time).text = latestLastCheckTime
            updateLastCheckTimeVisibility()
        })
        viewModel.warningAlert.observe(this, Observer {
            // Null or empty messages are ignored, so no blank toast is shown.
            if (!TextUtils.isEmpty(it)) {
                CommonToast.show(this, it ?: "")
            }
        })
        viewModel.updateTag.observe(this, Observer {
            // Only a true tag triggers a refresh. False and null are ignored.
            if (it != true) return@Observer
            // With no results, the card is hidden and the adapter keeps its previous data.
            if (viewModel.resultSet.isEmpty()) {
                updateResultVisibility(false)
                updateLastCheckTimeVisibility()
                return@Observer
            }
            updateResultVisibility(true)
            // Results from a check started on this screen animate in, and the adapter listener
            // ends the check. Results loaded on opening are set at once, so the end is handled
            // here because no animation listener fires.
            if (hasChecked) {
                checkingAdapter.updateDataSourceWithAnimation(
                    viewModel.resultSet,
                    viewModel.resultChildSet
                )
            } else {
                checkingAdapter.updateDataSource(viewModel.resultSet, viewModel.resultChildSet)
                viewModel.handleCheckEnded()
            }
            updateLastCheckTimeVisibility()
        })
        // True starts the timeout timer. False clears the flag and shows the offline dialog. Null
        // only hides the loading dialog.
        viewModel.sendCheckSucceed.observe(this, Observer {
            hideDialog()
            if (it == true) {
                handleExceptionOnTimeOut()
            } else if (it == false) {
                mayTimeOut = false
                showOfflineDialog()
            }

        })
        // Subscribes this activity to the "EXAM_UPDATE" tag. btnStartSync posts to the same tag,
        // so state 4 also lands here.
        RxBus.getDefault().subscribe(
            this,
            "EXAM_UPDATE",
            object : RxBus.Callback<PushModel>() {
                override fun onEvent(t: PushModel?) {
                    // The handler is posted to the main thread, so views and LiveData are touched
                    // there whatever thread the event came from.
                    runOnUiThread {
                        mayTimeOut = false
                        Log.w(tagName, "fetch checking by jpush")
                        val vin = DataManager.defaultCarInfoBean?.vin
                        // The task id stored under "K_CHECKED_TASKID", or an empty string if none
                        // is stored. getNetData makes the same reload call.
                        val task = PrefUtils.get("K_CHECKED_TASKID", "")
                        viewModel.showLastCheckData(vin, task)

                        // A status of 4003 additionally shows the tip_checking_timeout message.
                        if (t?.otaRdsStates == 4003) {
                            L.showShort(resources.getString(R.string.tip_checking_timeout))
                        }
                        L.write("Vehicle checking status changed:${t?.otaRdsStates} with vin:${vin}")
                    }
                }
            })
        // A non-empty message opens an alert with only a confirm button. Empty or null messages
        // are ignored.
        viewModel.warningDialog.observe(this, Observer {
            if (!TextUtils.isEmpty(it)) {
                showCommonAlertDialog(
                    null,
                    it,
                    null,
                    getString(R.string.confirm),
                    false
                )
            }
        })
    }

    /**
     * Maps the status code to the ring, the status text and the button: 0 is good, 3 is exception,
     * 2 is checking, 4 is sync. Any other code, including 1, gives the idle view.
     */
    @SuppressLint("NewApi")
    private fun renderCheckState(state: Int) {
        when (state) {
            0 -> {
                stopCheckingAnimation()
                findViewById<RingCheckingBar>(R.id.img_progress_background).bgColor =
                    Color.parseColor("#2642B209")
                findViewById<TextView>(R.id.text_checking_statu).text =
                    getString(R.string.vehicle_check_state_good)
                findViewById<TextView>(R.id.text_checking_statu).setTextColor(Color.parseColor("#51A750"))
                findViewById<TextView>(R.id.text_checking_statu).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    32f
                )
                findViewById<CommonBottomButtonBarView>(R.id.bottom_button_bar).primaryButtonView.text =
                    if (hasChecked) getString(R.string.checking_repeat) else getString(R.string.checking_start)
                findViewById<CommonBottomButtonBarView>(R.id.bottom_button_bar).primaryButtonView.setDisable(
                    false
                )
                // The result card is shown only if the adapter already holds items.
                updateResultVisibility(checkingAdapter.hasItems())
                updateVinVisibility()
                updateLastCheckTimeVisibility()
            }
            3 -> {
                stopCheckingAnimation()
                findViewById<RingCheckingBar>(R.id.img_progress_background).bgColor =
                    Color.parseColor("#26DC1313")
                findViewById<TextView>(R.id.text_checking_statu).text =
                    getString(R.string.vehicle_check_state_exception)
                findViewById<TextView>(R.id.text_checking_statu).setTextColor(Color.parseColor("#E24747"))
                findViewById<TextView>(R.id.text_checking_statu).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    24f
                )
                findViewById<CommonBottomButtonBarView>(R.id.bottom_button_bar).primaryButtonView.text =
                    if (hasChecked)  getString(R.string.checking_repeat) else getString(R.string.checking_start)
                findViewById<CommonBottomButtonBarView>(R.id.bottom_button_bar).primaryButtonView.setDisable(
                    false
                )
                updateVinVisibility()
                updateResultVisibility(checkingAdapter.hasItems())
                updateLastCheckTimeVisibility()

            }
            2 -> {
                // Set here so that later results for this check take the animated path in the
                // updateTag observer.
                hasChecked = true
                // The animation is loaded once and reused for every later check.
                ensureCheckingAnimation()
                findViewById<RingCheckingBar>(R.id.img_progress_background).bgColor =
                    Color.parseColor("#14303233")
                findViewById<RingCheckingBar>(R.id.img_progress_bar).bgColor =
                    Color.parseColor("#005EFF")
                show(findViewById<RingCheckingBar>(R.id.img_progress_bar))
                checkingAnimation?.let {
                    findViewById<RingCheckingBar>(R.id.img_progress_bar).startAnimation(
                        it
                    )
                }
                findViewById<TextView>(R.id.text_checking_statu).text =
                    getString(R.string.vehicle_check_state_checking)
                findViewById<TextView>(R.id.text_checking_statu).setTextColor(Color.parseColor("#7586A6"))
                findViewById<TextView>(R.id.text_checking_statu).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    20f
                )
                // The VIN label is hidden for the whole check. States 0, 3 and idle restore it
                // through updateVinVisibility.
                gone(findViewById<TextView>(R.id.label_vin))
                findViewById<CommonBottomButtonBarView>(R.id.bottom_button_bar).primaryButtonView.text =
                    getString(R.string.vehicle_check_processing_button)
                findViewById<CommonBottomButtonBarView>(R.id.bottom_button_bar).primaryButtonView.setDisable(
                    true
                )
                // The last check label is hidden here, because updateLastCheckTimeVisibility hides
                // it while checkStatus is 2.
                updateResultVisibility(checkingAdapter.hasItems())
                updateLastCheckTimeVisibility()

            }
            4 -> {
                // The button stays disabled and the dialog stays up. The reload comes through the
                // bus event posted by btnStartSync.
                showDialog(" ")
                findViewById<CommonBottomButtonBarView>(R.id.bottom_button_bar).primaryButtonView.setDisable(
                    true
                )
                btnStartSync()
            }
            else -> {
                // Unlike states 0 and 3, the label is always "start" and the result card is always
                // hidden, whatever hasChecked is.
                stopCheckingAnimation()
                findViewById<RingCheckingBar>(R.id.img_progress_background).bgColor =
                    Color.parseColor("#2642B209")
                findViewById<TextView>(R.id.text_checking_statu).text =
                    getString(R.string.vehicle_check_state_good)
                findViewById<TextView>(R.id.text_checking_statu).setTextColor(Color.parseColor("#51A750"))
                findViewById<TextView>(R.id.text_checking_statu).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    32f
                )
                findViewById<CommonBottomButtonBarView>(R.id.bottom_button_bar).primaryButtonView.text =
                    getString(R.string.checking_start)
                findViewById<CommonBottomButtonBarView>(R.id.bottom_button_bar).primaryButtonView.setDisable(
                    false
                )
                updateResultVisibility(false)
                updateVinVisibility()
                updateLastCheckTimeVisibility()
            }
        }
    }

    private fun btnStartSync() {
        // The delay is run through the button view's handler, so it fires about one second later
        // on the main thread.
        findViewById<CommonBottomButtonBarView>(R.id.bottom_button_bar).primaryButtonView.postDelayed(
            {
                // Skips the post if the activity is closing or gone, so no reload is started for a
                // dead screen.
                if (!isFinishing && !isDestroyed) {
                    RxBus.getDefault().post(0, "EXAM_UPDATE")
                }
            },
            1000L
        )
    }

    @SuppressLint("NewApi")
    private fun ensureCheckingAnimation() {
        // The animation is created only once, with a linear interpolator so the ring spins at a
        // steady speed.
        if (checkingAnimation == null) {
            checkingAnimation = AnimationUtils.loadAnimation(this, R.anim.car_checking_anim)
            checkingAnimation?.interpolator = LinearInterpolator()
        }
    }

    @SuppressLint("NewApi")
    private fun stopCheckingAnimation() {
        // Clears the view's animation and cancels the shared Animation object, so state 2 can
        // start it again cleanly.
        hide(findViewById<RingCheckingBar>(R.id.img_progress_bar))
        findViewById<RingCheckingBar>(R.id.img_progress_bar).clearAnimation()
        checkingAnimation?.cancel()
    }

    private fun handleExceptionOnTimeOut() {
        // 3分钟内仍在等待检测结果则按超时处理
        findViewById<CommonBottomButtonBarView>(R.id.bottom_button_bar).primaryButtonView.postDelayed(
            {
                if (!isFinishing && !isDestroyed) {
                    // The flag is still true only if no bus event arrived and no failed send was
                    // reported within 180000 ms.
                    if (mayTimeOut) viewModel.updateUIAtTimeOut()
                    ALog.w(tagName, "checking wait is out of time:" + mayTimeOut)
                }
            },
            180 * 1000L
        )
    }

    @SuppressLint("NewApi")
    private fun bindMetricText(target: TextView, value: Pair<String, Boolean>?) {
        // For example, ("--", true) shows "0" in red, ("5", false) shows "5" in black, and a null
        // pair shows "0" in black.
        val text = value?.first
        target.text = when {
            text.isNullOrEmpty() -> "0"
            text == "--" -> "0"
            else -> text
        }
        target.setTextColor(
            if (value?.second == true) getColorCompat(R.color.trip_red) else Color.BLACK
        )
    }

    @SuppressLint("NewApi")
    private fun updateResultVisibility(visible: Boolean) {
        if (visible) show(findViewById<FrameLayout>(R.id.result_card_container)) else gone(findViewById<FrameLayout>(R.id.result_card_container))
    }

    @SuppressLint("NewApi")
    private fun updateVinVisibility() {
        // The VIN tail is shown only before any check has been run here and while the adapter is
        // empty.
        if (hasChecked || checkingAdapter.hasItems()) {
            gone(findViewById<TextView>(R.id.label_vin))
        } else {
            show(findViewById<TextView>(R.id.label_vin))
        }
    }

    @SuppressLint("NewApi")
    private fun updateLastCheckTimeVisibility() {
        val hasDate = latestLastCheckTime.isNotEmpty()
        // The date is hidden while a check runs, even when one is cached.
        val isChecking = viewModel.checkStatus.value == 2
        if (hasDate && !isChecking)
            show(findViewById<TextView>(R.id.text_last_check_time))
        else
            gone(findViewById<TextView>(R.id.text_last_check_time))
    }

    private fun showCarImage() {
        // The car picture is chosen from the default car's series name.
        val carImage = CarAutoHelper.carImageFrom(DataManager.defaultCarInfoBean?.seriesName)
        findViewById<ImageView>(R.id.img_checking_car).setImageResource(carImage)
    }

    /**
     * Fills the car image and the VIN tail, then loads the last check for the stored task id. The
     * bus handler makes the same load call.
     */
    override fun getNetData() {
        showCarImage()
        val vin = DataManager.defaultCarInfoBean?.vin
        val task = PrefUtils.get("K_CHECKED_TASKID", "")
        showVinSerial(vin)
        viewModel.showLastCheckData(vin, task)
    }

    @SuppressLint("NewApi")
    private fun showVinSerial(vin: String?) {
        // Vins shorter than 8 characters clear the label. For a 17 character vin, substring(9)
        // formats the last 8 characters.
        if (vin.isNullOrEmpty() || vin.length < 8) {
            findViewById<TextView>(R.id.label_vin).text = ""
            return
        }
        findViewById<TextView>(R.id.label_vin).text =
            getString(R.string.vehicle_check_vin_tail_format,vin.substring(vin.length-8))
    }


    private fun handleBackAction() {
        // When the extra equals "1", MainTabActivity is started before finishing. Otherwise the
        // activity only finishes and returns to the previous screen.
        val push = intent.getStringExtra("pushFlag")
        if (push == "1") {
            startActivity(Intent(this, MainTabActivity::class.java))
            finish()
        } else {
            finish()
        }
    }

    /**
     * Log tag used by the bus handler and the timeout timer.
     */
    private val tagName = "VehChecking"

    private fun showOfflineDialog() {
        // Shown when sendCheckSucceed reports false, with only a confirm button.
        showCommonAlertDialog(
            null,
            getString(R.string.vehicle_check_offline_message),
            null,
            getString(R.string.confirm),
            false
        )
    }

    @SuppressLint("NewApi")
    private fun getColorCompat(colorRes: Int): Int {
        return ContextCompat.getColor(this, colorRes)
    }

    @SuppressLint("NewApi")
    private fun applyVehicleCheckStatusBar() {
        // Sets the page background color on the status bar and switches it to light mode.
        window.statusBarColor = getColorCompat(R.color.trip_page_bg)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    override fun onResume() {
        super.onResume()
        // The status bar color and light mode are reapplied on every resume, not only in initData.
        applyVehicleCheckStatusBar()
    }

    override fun onDestroy() {
        // Releases the adapter before super.onDestroy(). It also dismisses a loading dialog still
        // open, for example after state 4 or a send that got no reply.
        checkingAdapter.release()
        hideDialog()
        super.onDestroy()
    }

    /**
     * Left empty, because all click wiring is done in initData.
     */
    override fun bindEvent() {
    }
}
