/*
 * Shows a non-cancelable dialog at the bottom of the screen that moves from a spinning loading
 * state to a success or failure icon and then closes itself after a delay. Every public state
 * method first cancels any pending auto-dismiss and shows the dialog if needed, so states can
 * follow one another in any order on the same instance. A handler on the main looper holds at most
 * one pending close task, and dismiss clears it along with the spinner animation.
 */
package com.nx.isuzu.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import com.nx.isuzu.R

class BluetoothActivationStatusDialog(context: Context) : Dialog(context) {

    private var autoDismissRunnable: Runnable? = null
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var titleView: TextView
    private lateinit var loadingCircleView: ImageView
    private lateinit var bleTagView: ImageView
    private lateinit var resultView: ImageView

    /**
     * Runs on the first show(), so the lateinit views exist once ensureDialogShown returns inside
     * the state methods.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_bluetooth_activation_status)

        window?.attributes = window?.attributes?.apply {
            gravity = Gravity.BOTTOM
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            dimAmount = 0.35f
        }

        // Back presses and outside taps do nothing, so the dialog closes only through dismiss or
        // the result timer.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        titleView = findViewById(com.nx.kv.remote.R.id.tv_title)
        loadingCircleView = findViewById(R.id.iv_loading_circle)
        bleTagView = findViewById(R.id.iv_ble_tag)
        resultView = findViewById(R.id.iv_result)
    }

    fun showLoading(title: CharSequence = "蓝牙激活中") {
        // Drops a close task left by an earlier result, so a loading state shown 1000 ms into a
        // 2000 ms success stays open.
        clearAutoDismiss()
        ensureDialogShown()
        updateTitle(title)
        loadingCircleView.visibility = View.VISIBLE
        bleTagView.visibility = View.VISIBLE
        resultView.visibility = View.GONE
        loadingCircleView.clearAnimation()
        // Spins about its own center at one turn per 1500 ms and repeats until cleared. The
        // clearAnimation call above restarts it from 0 degrees on repeated calls.
        loadingCircleView.startAnimation(
            RotateAnimation(
                0f,
                360f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            ).apply {
                interpolator = LinearInterpolator()
                duration = 1500L
                repeatCount = Animation.INFINITE
                repeatMode = Animation.RESTART
            }
        )
    }

    fun showSuccess(
        title: CharSequence = "激活成功",
        closeDelay: Long = 2000L,
        onDismiss: (() -> Unit)? = null
    ) {
        showResultState(title, R.mipmap.ble_enable, closeDelay, onDismiss)
    }

    fun showFailure(
        title: CharSequence = "激活失败",
        closeDelay: Long = 2000L,
        onDismiss: (() -> Unit)? = null
    ) {
        showResultState(title, R.mipmap.ble_disable, closeDelay, onDismiss)
    }

    override fun dismiss() {
        clearAutoDismiss()
        // dismiss can be called before onCreate has run, and then the view does not exist yet.
        if (::loadingCircleView.isInitialized) {
            loadingCircleView.clearAnimation()
        }
        super.dismiss()
    }

    private fun showResultState(
        title: CharSequence,
        iconRes: Int,
        closeDelay: Long,
        onDismiss: (() -> Unit)?
    ) {
        clearAutoDismiss()
        ensureDialogShown()
        updateTitle(title)
        loadingCircleView.clearAnimation()
        loadingCircleView.visibility = View.GONE
        bleTagView.visibility = View.GONE
        resultView.visibility = View.VISIBLE
        resultView.setImageResource(iconRes)

        // onDismiss runs only when this timer fires, not on a direct dismiss, and it runs even if
        // the dialog was already closed.
        val dismissTask = Runnable {
            if (isShowing) {
                dismiss()
            }
            onDismiss?.invoke()
        }
        autoDismissRunnable = dismissTask
        handler.postDelayed(dismissTask, closeDelay)
    }

    private fun ensureDialogShown() {
        if (!isShowing) {
            show()
        }
    }

    private fun updateTitle(title: CharSequence) {
        if (::titleView.isInitialized) {
            titleView.text = title
        }
    }

    private fun clearAutoDismiss() {
        // removeCallbacks matches the exact Runnable instance, which is why the task is kept in a
        // field.
        autoDismissRunnable?.let { handler.removeCallbacks(it) }
        autoDismissRunnable = null
    }
}
