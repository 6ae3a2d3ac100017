/*
 * Shows a modal confirm dialog with an optional title, an optional message, an optional cancel
 * button and a confirm button, drawn inside a transparent, dimmed full-screen window. Callers
 * configure it through the nested Builder, whose build() copies every setting onto a new dialog.
 * The dialog reads those fields only in onCreate, so they take effect when it is first shown. Each
 * button dismisses the dialog before running its listener, and a tap outside the card closes it
 * only when dismissOnMaskTap is set.
 */
package com.nx.isuzu.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.TextView
import com.nx.isuzu.R
import org.jetbrains.anko.matchParent

/**
 * The constructor is private, so instances come from Builder.build().
 */
class CommonAlertDialog private constructor(context: Context) : Dialog(context) {

    private var title: String = ""
    private var message: String = ""
    private var cancelText: String = "取消"
    private var confirmText: String = "确定"
    private var showCancelButton: Boolean = true
    private var dismissOnMaskTap: Boolean = false
    private var cancelClickListener: (() -> Unit)? = null
    private var confirmClickListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_common_confirm)
        // Width and height match the parent so the window covers the screen and the layout's mask
        // view receives outside taps.
        window?.attributes = window?.attributes?.apply {
            gravity = Gravity.CENTER
            width = matchParent
            height = matchParent
            dimAmount = 0.35f
        }
        // Outside taps are handled by the mask listener below rather than by the window.
        setCanceledOnTouchOutside(false)
        // The back key still cancels the dialog, and this path does not call cancelClickListener.
        setCancelable(true)

        val tvTitle = findViewById<TextView>(R.id.tv_dialog_title)
        val tvMessage = findViewById<TextView>(R.id.tv_dialog_message)
        // isNotBlank treats a whitespace-only title or message as absent, which hides its view.
        val hasTitle = title.isNotBlank()
        val hasMessage = message.isNotBlank()

        tvTitle.text = title
        tvTitle.visibility = if (hasTitle) View.VISIBLE else View.GONE
        // With a message below, the title keeps an 8dp bottom gap; a title shown alone gets 24dp.
        // At density 2.0 that is 16px versus 48px.
        tvTitle.setPadding(
            tvTitle.paddingLeft,
            tvTitle.paddingTop,
            tvTitle.paddingRight,
            if (hasMessage) 8.dp(tvTitle.context) else 24.dp(tvTitle.context)
        )
        tvMessage.text = message
        tvMessage.visibility = if (hasMessage) View.VISIBLE else View.GONE
        // When a title sits above, the title's own padding supplies the spacing, so the message's
        // top padding is 0; otherwise it is 24dp.
        tvMessage.setPadding(
            tvMessage.paddingLeft,
            if (hasTitle) 0 else 24.dp(tvMessage.context),
            tvMessage.paddingRight,
            24.dp(tvMessage.context)
        )

        val tvCancel = findViewById<TextView>(R.id.tv_dialog_cancel)
        tvCancel.text = cancelText
        tvCancel.visibility = if (showCancelButton) View.VISIBLE else View.GONE
        // dismiss() runs before the listener, so the listener sees an already dismissed dialog.
        tvCancel.setOnClickListener {
            dismiss()
            cancelClickListener?.invoke()
        }

        val tvConfirm = findViewById<TextView>(R.id.tv_dialog_confirm)
        tvConfirm.text = confirmText
        tvConfirm.setOnClickListener {
            dismiss()
            confirmClickListener?.invoke()
        }

        // The divider between the buttons is hidden together with the cancel button, leaving the
        // confirm button alone.
        findViewById<View>(R.id.view_dialog_vertical_divider).visibility =
            if (showCancelButton) View.VISIBLE else View.GONE

        // The divider above the buttons is hidden when neither the title nor the message is
        // visible.
        findViewById<View>(R.id.view_dialog_horizontal_divider).visibility =
            if (hasTitle || hasMessage) View.VISIBLE else View.GONE

        // Consume taps on the card so they don't fall through to the mask
        findViewById<View>(R.id.layout_dialog_card).setOnClickListener { }
        findViewById<View>(R.id.view_dialog_mask).setOnClickListener {
            if (dismissOnMaskTap) {
                dismiss()
            }
        }
    }

    /**
     * Converts dp to pixels and truncates toward zero. For example, 3 at density 1.5 gives 4.5,
     * which becomes 4.
     */
    private fun Int.dp(context: Context): Int {
        return (this * context.resources.displayMetrics.density).toInt()
    }

    /**
     * Holds the same defaults as the dialog, and each setter returns this so calls can be chained.
     */
    class Builder(private val context: Context) {
        private var title: String = ""
        private var message: String = ""
        private var cancelText: String = "取消"
        private var confirmText: String = "确定"
        private var showCancelButton: Boolean = true
        private var dismissOnMaskTap: Boolean = false
        private var cancelClickListener: (() -> Unit)? = null
        private var confirmClickListener: (() -> Unit)? = null

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setCancelText(text: String): Builder {
            this.cancelText = text
            return this
        }

        fun setConfirmText(text: String): Builder {
            this.confirmText = text
            return this
        }

        fun setShowCancelButton(showCancelButton: Boolean): Builder {
            this.showCancelButton = showCancelButton
            return this
        }

        fun setDismissOnMaskTap(dismissOnMaskTap: Boolean): Builder {
            this.dismissOnMaskTap = dismissOnMaskTap
            return this
        }

        fun setOnCancelClickListener(listener: () -> Unit): Builder {
            this.cancelClickListener = listener
            return this
        }

        fun setOnConfirmClickListener(listener: () -> Unit): Builder {
            this.confirmClickListener = listener
            return this
        }

        /**
         * Each call creates a new dialog, so one builder can produce several dialogs that share
         * the same listener lambdas.
         */
        fun build(): CommonAlertDialog {
            val dialog = CommonAlertDialog(context)
            dialog.title = title
            dialog.message = message
            dialog.cancelText = cancelText
            dialog.confirmText = confirmText
            dialog.showCancelButton = showCancelButton
            dialog.dismissOnMaskTap = dismissOnMaskTap
            dialog.cancelClickListener = cancelClickListener
            dialog.confirmClickListener = confirmClickListener
            return dialog
        }
    }
}
