/*
 * Shows the privacy notice with two tappable document titles, and each title opens a bundled HTML
 * page in WebActivity. Agreeing runs the two ThirdSdkHelper calls, then opens the login screen and
 * closes this one. Disagreeing ends the process. The light status bar is applied again on every
 * resume.
 */
package com.nx.isuzu.launcher

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.nx.isuzu.R
import com.nx.isuzu.activity.LoginActivity
import com.nx.isuzu.activity.WebActivity
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.ThirdSdkHelper
import kotlinx.android.synthetic.main.activity_privacy_agreement.*
import org.jetbrains.anko.startActivity

class PrivacyAgreementActivity : BaseActivity(){

    override fun getLayoutId(): Int = R.layout.activity_privacy_agreement

    override fun getNetData() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        applyLightPageStatusBar()
        setupContent()
        // System.exit stops the whole process, not just this activity, so nothing runs after a
        // refusal.
        tv_disagree.setOnClickListener { System.exit(0) }
        tv_agree.setOnClickListener {
            // afterAgreePrivacy runs before initSdkAfterPrivacy. Calling finish() after starting
            // the login screen keeps this screen off the back stack.
            ThirdSdkHelper.afterAgreePrivacy()
            ThirdSdkHelper.initSdkAfterPrivacy()
            startActivity<LoginActivity>()
            finish()
        }
    }

    private fun setupContent() {
        tv_title.text = "示例汽车用户隐私政策"
        // LinkMovementMethod is what lets taps reach the ClickableSpans set below. Without it, the
        // spans are drawn but do nothing.
        tv_content.movementMethod = LinkMovementMethod.getInstance()
        val spannableStringBuilder = SpannableStringBuilder()

        val text = "欢迎使用\"示例汽车 App\"。我们非常重视您的个人信息和隐私保护。在使用我们的产品/服务之前，请您仔细阅读《隐私协议》，点击\"同意\"代表您接受隐私政策内容，如您不同意隐私政策的全部或部分内容，请您不要点击\"同意\"或进行下一步操作。为帮助您快速了解我们处理您个人信息的情况，我们同时向您提供《隐私政策（简要版）》，具体内容包括：\n" +
                "1. 为向您提供试乘试驾、车辆定购、远程车控、客服售后、车主服务、商城购物等服务，我们会收集和使用您相关服务所必要的个人信息；\n" +
                "2. 我们会根据您的使用场景，申请获取您的设备系统权限，系统将通过弹窗征得您的授权，您有权拒绝或撤回这些授权；\n" +
                "3. 未经您的同意或无其他合法性基础，我们不会将您的个人信息共享给第三方；\n" +
                "4. 您可以对您的个人信息行使查询、复制、更正、补充、删除、撤回同意等权利以及注销您的账号。"
        spannableStringBuilder.append(text)
        // The first 《 and the first 》 bound the first link, brackets included. The end is i + 1
        // because setSpan's end is exclusive, so a title at indices 50..55 gets the span [50, 56).
        val s = text.indexOf(("《"))
        val i = text.indexOf(("》"))
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val spmPrivacy = "file:///android_asset/privacy_policy.html"
                startActivity<WebActivity>("src" to spmPrivacy)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.red_1313)
                ds.isUnderlineText = false // 设置是否有下划线
            }
        }, s, i + 1, 0)
        // lastIndexOf picks the second bracketed title. With exactly two titles in the text, the
        // two spans do not overlap.
        val e = text.lastIndexOf("《")
        val i1 = text.lastIndexOf("》")
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val spmPrivacy = "file:///android_asset/person_collect.html"
                startActivity<WebActivity>("src" to spmPrivacy)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.red_1313)
                ds.isUnderlineText = false // 设置是否有下划线
            }
        }, e, i1 + 1, 0)
        // The SPANNABLE buffer type keeps the clickable spans attached to the shown text.
        tv_content.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)
    }

    override fun dataObserver() {
    }

    override fun onResume() {
        super.onResume()
        applyLightPageStatusBar()
    }

    override fun bindEvent() {

    }
}
