package com.nx.isuzu.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.Window
import android.widget.TextView
import com.nx.isuzu.R

/**
 * Privacy consent asked for on the login screen until the user agrees. Agreeing dismisses the
 * dialog, then calls the confirm listener; declining ends the process, as on the launch privacy
 * screen. The 《…》 titles open their documents from assets.
 */
class AgreementDialog(context: Context) : Dialog(context) {

    interface OnConfirmClickListener {
        fun handleConfirmBtnClick()
    }

    private var confirmClickListener: OnConfirmClickListener? = null

    fun setConfirmClickListener1(listener: OnConfirmClickListener?) {
        confirmClickListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_agreement)
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        val content = findViewById<TextView>(R.id.tv_agreement_content)
        val text = context.getString(R.string.widgets_agreement_content)
        val builder = SpannableStringBuilder(text)
        linkDocument(builder, text, "《隐私政策》", "privacy_policy.html")
        linkDocument(builder, text, "《个人信息收集清单》", "person_collect.html")
        content.text = builder
        // Without LinkMovementMethod the spans are drawn but never receive taps.
        content.movementMethod = LinkMovementMethod.getInstance()

        findViewById<View>(R.id.tv_agreement_disagree).setOnClickListener { System.exit(0) }
        findViewById<View>(R.id.tv_agreement_agree).setOnClickListener {
            dismiss()
            confirmClickListener?.handleConfirmBtnClick()
        }
    }

    private fun linkDocument(builder: SpannableStringBuilder, text: String, title: String, assetFileName: String) {
        val start = text.indexOf(title)
        if (start < 0) return
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AboutDocumentBottomDialog(context, assetFileName).show()
            }
        }, start, start + title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
