/*
 * Shows a bottom-anchored dialog with a title, an optional message and an icon for a loading,
 * success or failed state. initViews builds a white rounded card once, in the constructor. Each
 * public method rewrites those same three views through updateViews and then calls show, so one
 * instance can be reused across states. success and failed hand their delay to handleClose, which
 * either schedules a dismiss or makes the dialog cancelable. The callback overloads of success
 * schedule their own delayed close with a Handler.
 */
package com.nx.isuzu.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.nx.isuzu.R
import com.nx.kv.commonextensions.textOrHide

import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._LinearLayout

/**
 * 操作结果对话框
 * 用于显示操作中，操作成功，操作失败
 */
class OperationDialog(context: Context) : Dialog(context) {
    private lateinit var tvTitle: TextView
    private lateinit var tvMessage: TextView
    private lateinit var ivIcon: ImageView

    init {
        // Android requires this call before any content is set, so it must stay ahead of initViews
        // and its setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
        initViews()
        // Makes the window full width and 260dp tall at the bottom. The transparent background set
        // above lets the card's 10dp inset show as margin.
        window?.attributes?.apply {
            gravity = Gravity.BOTTOM
            width = matchParent
            height = context.dip(260)
        }
    }

    private fun initViews() {
        val layout = _LinearLayout(context).apply {
            // white rounded card inset from the dialog edges
            backgroundDrawable = InsetDrawable(GradientDrawable().apply {
                setColor(Color.WHITE)
                setCornerRadius(dip(4).toFloat())
            }, dip(10))
            gravity = Gravity.CENTER_HORIZONTAL
            orientation = LinearLayout.VERTICAL
            tvTitle = textView {
                textSize = 20f
                textColor = 0xff3b445a.toInt()
            }.lparams(wrapContent, wrapContent) {
                topMargin = dip(34)
                bottomMargin = dip(8)
            }
            tvMessage = textView {
                textSize = 14f
                // The literal is a Long because it exceeds Int range, so it is converted to an
                // ARGB Int.
                textColor = 0x80000000.toInt()
            }
            ivIcon = imageView {
                scaleType = ImageView.ScaleType.FIT_CENTER
            }.lparams(dip(96), dip(96)) {
                topMargin = dip(20)
            }
        }
        setContentView(layout)
    }

    /**
     * Does not change cancelability, so the dialog keeps whatever the constructor or an earlier
     * handleClose set.
     */
    fun loading(title: String? = null, message: String? = null, imgRes: Int = R.drawable.ic_loading_blue, rotate: Boolean = true) {
        updateViews(title, message, imgRes, rotate)
        show()
    }

    fun success(title: String? = null, message: String? = null, imgRes: Int = R.drawable.ic_good, closeDelay: Long = 0, closeActivity: Boolean = false) {
        updateViews(title, message, imgRes, false)
        handleClose(closeDelay, closeActivity)
        show()
    }

    fun failed(title: String? = null, message: String? = null, imgRes: Int = R.drawable.ic_loading_defeat, closeDelay: Long = 0, closeActivity: Boolean = false) {
        updateViews(title, message, imgRes, false)
        handleClose(closeDelay, closeActivity)
        show()
    }

    /**
     * The block runs once through one of two paths: the user cancels, or the timer fires while the
     * dialog is still showing. Handler() binds to the calling thread's Looper, so this must run on
     * such a thread. With closeDelay 0, the close still waits for the next message-loop pass.
     */
    fun success(title: String? = null, closeDelay: Long=0, block: () -> Unit) {
        updateViews(title, "", R.drawable.ic_good, false)
        setCancelable(true)
        setOnCancelListener {
            block()
        }
        show()
        Handler().postDelayed({
            if (isShowing) {
                dismiss()
                block.invoke()
            }
        }, closeDelay)
    }

    /**
     * Runs the block and then dismisses after the delay, whether or not the dialog is still
     * showing.
     */
    fun successUnCancel(title: String? = null, closeDelay: Long=0, block: () -> Unit) {
        updateViews(title, "", R.drawable.ic_good, false)
        show()
        Handler().postDelayed({
            block.invoke()
            dismiss()
        }, closeDelay)
    }

    /**
     * With closeDelay 1500, the dialog is locked open, dismissed after 1.5s, and the Activity is
     * finished if requested. With closeDelay 0, the dialog stays open until the user cancels it.
     */
    private fun handleClose(closeDelay: Long, closeActivity: Boolean) {
        if (closeDelay > 0) {
            setCancelable(false)
            tvTitle.postDelayed({
                dismiss()
                if (closeActivity) {
                    findActivity(context)?.finish()
                }
            }, closeDelay)
        } else {
            setCancelable(true)
        }
    }

    private fun updateViews(title: String? = null, message: String? = null, imgRes: Int = 0, rotate: Boolean = false) {
        tvTitle.text = title
        tvMessage.textOrHide(message, View.GONE)
        ivIcon.imageResource = imgRes
        // The icon turns a full circle about its centre every 1500ms, repeating forever.
        // clearAnimation stops a spinner left by loading once the state switches.
        if (rotate) {
            val ar = RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f).apply {
                interpolator = LinearInterpolator()
                duration = 1500
                repeatCount = -1
                repeatMode = Animation.RESTART
            }
            ivIcon.startAnimation(ar)
        } else {
            ivIcon.clearAnimation()
        }
    }

    /**
     * Follows the baseContext chain until it reaches an Activity. For example, a
     * ContextThemeWrapper around an Activity resolves in one step. A null context, or one that is
     * not a ContextWrapper, yields null.
     */
    fun findActivity(context: Context?): Activity? {
        var ctx = context
        while (ctx !is Activity) {
            ctx = if (ctx is ContextWrapper) {
                ctx.baseContext
            } else {
                return null
            }
        }
        return ctx
    }
}
