/*
 * Collects a one-to-five star rating and a text comment for one maintenance record, then submits
 * them through MaintenanceViewModel. initData wires up the header, the text watcher, the star
 * clicks and the submit button, and every input change recomputes whether submit is disabled.
 * submitEvaluation sends the score and content as JSON via commentMaintenance. dataObserver treats
 * a non-null commentBaseModel as success: it closes the progress dialog, sets a result and
 * finishes after a short delay. The header back action and the hardware back key share one routing
 * path.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.nx.isuzu.R
import com.nx.isuzu.base.BaseRecyclerActivity
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.viewModel.MaintenanceViewModel
import com.nx.isuzu.widget.CommonBottomButtonBarView
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory

class SatisfactionCenterActivity : BaseRecyclerActivity() {

    companion object {
        /**
         * Intent extra key for the maintenance id; a null or blank value stops submission with a
         * toast.
         */
        const val EXTRA_MAINTAIN_ID = "maintainId"
        /**
         * Boolean extra that only chooses which toast text is shown when the id is missing.
         */
        const val EXTRA_REQUIRE_MAINTAIN_ID = "requireMaintainId"
    }

    /**
     * Count of selected stars; 0 means none is chosen, and star clicks set it to 1 through 5.
     */
    private var rating: Int = 0
    /**
     * Built on first access, which also binds this activity as the view model's view; NONE mode
     * relies on access from the main thread only.
     */
    private val maintenanceViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(MaintenanceViewModel::class.java).also {
            it.setView(this)
        }
    }

    private val headerView: CommonLightHeaderView by lazy(LazyThreadSafetyMode.NONE) { find(R.id.header_view) }
    private val feedbackInput: EditText by lazy(LazyThreadSafetyMode.NONE) { find(R.id.et_feedback) }
    private val bottomBar: CommonBottomButtonBarView by lazy(LazyThreadSafetyMode.NONE) { find(R.id.bottom_bar) }
    /**
     * List order matters: index i is star i+1 for both click handling and rendering.
     */
    private val stars: List<ImageView> by lazy(LazyThreadSafetyMode.NONE) {
        listOf(
            find(R.id.iv_star_1),
            find(R.id.iv_star_2),
            find(R.id.iv_star_3),
            find(R.id.iv_star_4),
            find(R.id.iv_star_5)
        )
    }

    override fun getLayoutId(): Int = R.layout.satisfaction_center_list

    override fun initData(savedInstanceState: Bundle?) {
        applyLightPageStatusBar()

        headerView.setTitle("满意度调研")
        headerView.setOnBackActionClickListener { handleBackNavigation() }

        bindHintStyle()
        feedbackInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateSubmitState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })

        stars.forEachIndexed { index, star ->
            star.setOnClickListener {
                // For example, tapping the third star (index 2) sets rating to 3.
                rating = index + 1
                renderStars()
                updateSubmitState()
            }
        }

        bottomBar.getPrimaryButtonView().apply {
            setText("提交")
            setOnClickListener { submitEvaluation() }
        }

        // The first render, with rating 0, shows all default stars and leaves submit disabled.
        renderStars()
        updateSubmitState()
    }

    override fun initRecyclerView() = Unit

    override fun bindEvent() = Unit

    override fun dataObserver() {
        // Only a non-null value counts as success; a null emission leaves the progress dialog
        // showing.
        maintenanceViewModel.commentBaseModel.observe(this, Observer {
            if (it != null) {
                hideDialog()
                showSuccessAndFinish()
            }
        })
    }

    override fun getNetData() = Unit

    /**
     * Consumes the back key on release so it follows the same routing as the header back action.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackNavigation()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    private fun bindHintStyle() {
        val hintText = SpannableString("您的评价是我们改善的动力").apply {
            // The true flag makes the size 14 dip rather than 14 pixels; both spans cover the
            // whole hint.
            setSpan(AbsoluteSizeSpan(14, true), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(ForegroundColorSpan(0x40000000), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        feedbackInput.hint = hintText
    }

    private fun renderStars() {
        stars.forEachIndexed { index, star ->
            star.setImageResource(
                if (index < rating) R.mipmap.star_active else R.mipmap.star_default
            )
        }
    }

    private fun updateSubmitState() {
        // Disabled when no star is chosen or the trimmed text is empty, so whitespace-only input
        // counts as empty.
        bottomBar.getPrimaryButtonView().setDisable(rating <= 0 || feedbackInput.text?.toString()?.trim().isNullOrEmpty())
    }

    private fun submitEvaluation() {
        // Repeats the button's enable conditions as a guard before any network call.
        val feedback = feedbackInput.text?.toString().orEmpty()
        if (rating <= 0 || feedback.trim().isEmpty()) {
            return
        }
        val maintainId = intent.getStringExtra(EXTRA_MAINTAIN_ID)
        if (maintainId.isNullOrBlank()) {
            L.showShort(
                if (intent.getBooleanExtra(EXTRA_REQUIRE_MAINTAIN_ID, false)) "当前维修单缺少评价标识"
                else "暂无可评价的维修单"
            )
            return
        }
        showDialog("提交中")
        // The score is sent as a Float (rating 4 becomes 4.0), together with the untrimmed
        // feedback text.
        maintenanceViewModel.commentMaintenance(
            maintainId,
            ToJsonFactory.toJson(
                hashMapOf(
                    "score" to rating.toFloat(),
                    "content" to feedback
                )
            )
        )
    }

    private fun showSuccessAndFinish() {
        L.showShort("评价成功，感谢反馈")
        // Returns the incoming intent to the caller with result code 11.
        setResult(11, intent)
        // Waits 900 ms before finishing so the success toast can appear first.
        Handler(Looper.getMainLooper()).postDelayed({
            finish()
        }, 900)
    }

    private fun handleBackNavigation() {
        // With pushFlag "1", opens login when no login info is stored and the main tab otherwise;
        // every path then finishes this screen.
        if (intent.getStringExtra("pushFlag") == "1") {
            if (DataManager.loginInfoBean == null) {
                // Resets the IS_OUT preference to false before login is opened.
                PrefUtils.put("IS_OUT", false)
                val intentObj = Intent()
                intentObj.setClass(this, LoginActivity::class.java)
                startActivity(intentObj)
            } else {
                startActivity(Intent(this, MainTabActivity::class.java))
            }
        }
        finish()
    }

    /**
     * Generic wrapper so each lazy property infers its view type from the declared type.
     */
    private inline fun <reified T : View> find(id: Int): T {
        return findViewById(id)
    }
}
