/*
 * Collects a one-to-five star rating and a text comment for a maintenance order, then submits them
 * through MaintenanceViewModel. initData wires the star images, the text watcher and the bottom
 * button, and each of these calls updateSubmitState, so the button is enabled only while rating is
 * above zero and the trimmed text is not empty. submitComment checks both again, reads maintainId
 * from the launching intent, shows a progress dialog and sends a JSON body with score and content.
 * The observer in dataObserver reacts to a non-null commentBaseModel by hiding the dialog, setting
 * a result and finishing after 900 ms.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import android.widget.ImageView

import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.viewModel.MaintenanceViewModel
import com.nx.isuzu.widget.CommonBottomButtonBarView
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.kv.baselibrary.log.L
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory

import kotlin.LazyThreadSafetyMode

class CommentAppointActivity : BaseActivity() {

    /**
     * No locking is used, so this should only be touched from one thread; setView runs once, when
     * the instance is first obtained.
     */
    private val maintenanceViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(MaintenanceViewModel::class.java)
            .apply {
                setView(this@CommentAppointActivity)
            }
    }

    /**
     * Count of stars currently lit, with 0 meaning none chosen yet; renderStars and both submit
     * checks read it.
     */
    private var rating = 0
    /**
     * List order matters, because index i maps to rating i + 1.
     */
    private val stars by lazy {
        listOf(
            findViewById<ImageView>(R.id.starOne),
            findViewById<ImageView>(R.id.starTwo),
            findViewById<ImageView>(R.id.starThree),
            findViewById<ImageView>(R.id.starFour),
            findViewById<ImageView>(R.id.starFive)
        )
    }

    override fun getLayoutId(): Int = R.layout.comment_appoint_layout

    override fun initData(savedInstanceState: Bundle?) {
        applyLightPageStatusBar()
        findViewById<CommonLightHeaderView>(R.id.headerView).setOnBackActionClickListener {
            finish()
        }
        bindHintStyle()
        findViewById<EditText>(R.id.feedbackInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                updateSubmitState()
            }
        })
        stars.forEachIndexed { index, imageView ->
            imageView.setOnClickListener {
                // Tapping starThree (index 2) sets rating to 3, no matter what the rating was
                // before.
                rating = index + 1
                renderStars()
                updateSubmitState()
            }
        }
        findViewById<CommonBottomButtonBarView>(R.id.bottomBar).primaryButtonView.text = "提交"
        findViewById<CommonBottomButtonBarView>(R.id.bottomBar).primaryButtonView.setOnClickListener {
            submitComment()
        }
        // With rating still 0, this first pass shows every star as default and leaves the button
        // disabled until both a rating and text are present.
        renderStars()
        updateSubmitState()
    }

    override fun getNetData() = Unit

    override fun bindEvent() = Unit

    override fun dataObserver() {
        maintenanceViewModel.commentBaseModel.observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            hideDialog()
            L.showShort("评价成功，感谢反馈")
            // Result code 11 goes back to the caller together with the unchanged launching intent.
            setResult(11, intent)
            Handler(Looper.getMainLooper()).postDelayed({
                finish()
            }, 900)
        })
    }

    private fun bindHintStyle() {
        val feedbackInput = findViewById<EditText>(R.id.feedbackInput)
        val hintText = SpannableString("您的评价是我们改善的动力")
        // Both spans cover the whole hint: the size is 14 in dp because the second argument is
        // true, and the color is black with alpha 0x40.
        hintText.setSpan(AbsoluteSizeSpan(14, true), 0, hintText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        hintText.setSpan(ForegroundColorSpan(0x40000000), 0, hintText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        feedbackInput.hint = hintText
    }

    private fun renderStars() {
        stars.forEachIndexed { index, imageView ->
            imageView.setImageResource(
                if (index < rating) {
                    R.mipmap.star_active
                } else {
                    R.mipmap.star_default
                }
            )
        }
    }

    private fun updateSubmitState() {
        val button = findViewById<CommonBottomButtonBarView>(R.id.bottomBar).primaryButtonView
        val content = findViewById<EditText>(R.id.feedbackInput).text?.toString()?.trim()
        // Text is trimmed, so input made only of whitespace keeps the button disabled, and null
        // text also counts as empty.
        button.setDisable(rating <= 0 || content.isNullOrEmpty())
    }

    private fun submitComment() {
        val maintainId = intent.getStringExtra("maintainId")
        val content = findViewById<EditText>(R.id.feedbackInput).text?.toString().orEmpty()
        // Checks both conditions again, so a request is never sent without a rating and non-blank
        // text.
        if (rating <= 0 || content.trim().isEmpty()) {
            L.showShort("请完善评价内容")
            return
        }
        // A missing or empty maintainId extra stops here, before the dialog is shown, so no
        // request starts.
        if (maintainId.isNullOrEmpty()) {
            L.showShort("暂无可评价的维修单")
            return
        }
        showDialog("提交中")
        // The rating is sent as a Float under score, and the content is sent untrimmed under
        // content.
        maintenanceViewModel.commentMaintenance(
            maintainId,
            ToJsonFactory.toJson(
                hashMapOf(
                    "score" to rating.toFloat(),
                    "content" to content
                )
            )
        )
    }
}
