/*
 * Collects a four-digit security code twice, once to enter it and once to confirm it, and saves it
 * through SaveCodeViewModel once both entries match. A single EditText receives the typing; its
 * watcher keeps only digits, cuts them to four, stores them in currentCode and redraws the four
 * digit boxes. The bottom button first copies currentCode into firstCode and switches to the
 * confirm step, then on a matching second entry shows a dialog and posts the code with the login
 * hash as JSON. When the view model emits a result, the code is stored in preferences, RxBus
 * events are posted and the activity finishes.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.rxbus.RxBus
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.widget.CommonBottomButtonBarView
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.commonextensions.click
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.muserinfo.viewModel.SaveCodeViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.nx.kv.projectstructureutils.base.model.BaseModel

class CommitResetSafeActivity : BaseActivity() {

    /**
     * Read from the launching intent; it stays empty when the extra is absent, and then no
     * tag-specific event is posted after saving.
     */
    private var resetEventTag:String=""
    override fun getLayoutId(): Int = R.layout.activity_commit_reset

    override fun initData(savedInstanceState: Bundle?) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        applyLightStatusBar()
        resetEventTag = intent.getStringExtra("extra_reset_event_tag").orEmpty()
        findViewById<CommonLightHeaderView>(R.id.resetSafeHeader)
            .setOnBackActionClickListener { finish() }
        findViewById<CommonBottomButtonBarView>(R.id.bottomBar).primaryButtonView.text = "下一步"
        findViewById<EditText>(R.id.securityCodeInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Ignore changes made by this watcher itself
                if (isSyncingInput) {
                    return
                }
                // Keeps digits only, at most CODE_LENGTH of them; for example "1a2b345" becomes
                // "1234".
                val numericCode = s?.toString().orEmpty()
                    .filter(Char::isDigit)
                    .take(CODE_LENGTH)
                // When filtering changed the text, the cleaned value is written back and the
                // cursor is moved to its end so typing continues after the last digit.
                if (numericCode != s?.toString().orEmpty()) {
                    isSyncingInput = true
                    findViewById<EditText>(R.id.securityCodeInput).setText(numericCode)
                    findViewById<EditText>(R.id.securityCodeInput).setSelection(
                        findViewById<EditText>(R.id.securityCodeInput).text?.length ?: 0
                    )
                    isSyncingInput = false
                }
                currentCode = numericCode
                renderCodeState()
            }
        })
        renderStep()
    }

    /**
     * Box i frames digit i, so the order here must match codeDigits and the character positions of
     * currentCode.
     */
    private val codeBoxes: List<FrameLayout> by lazy(LazyThreadSafetyMode.NONE) {
        listOf(
            findViewById(R.id.codeBoxOne),
            findViewById(R.id.codeBoxTwo),
            findViewById(R.id.codeBoxThree),
            findViewById(R.id.codeBoxFour)
        )
    }

    private val codeDigits: List<TextView> by lazy(LazyThreadSafetyMode.NONE) {
        listOf(
            findViewById(R.id.codeDigitOne),
            findViewById(R.id.codeDigitTwo),
            findViewById(R.id.codeDigitThree),
            findViewById(R.id.codeDigitFour)
        )
    }

    /**
     * Obtained from ViewModelProviders for this activity on first access; setView hands the
     * activity to the view model before any use.
     */
    private val saveCodeViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(SaveCodeViewModel::class.java).also { viewModel ->
            viewModel.setView(this)
        }
    }

    /**
     * currentStep is either STEP_INPUT or STEP_CONFIRM, firstCode holds the first entry once the
     * step advances, and currentCode mirrors the filtered field text.
     */
    private var currentStep = STEP_INPUT
    private var firstCode = ""
    private var currentCode = ""
    private var isSyncingInput = false

    override fun onResume() {
        super.onResume()
        applyLightStatusBar()
        // Focuses the field and asks for the keyboard each time the activity returns to the
        // foreground.
        focusCodeInput()
    }

    override fun getNetData() = Unit

    override fun bindEvent() {
        findViewById<ConstraintLayout>(R.id.resetSafeRoot).click {
            focusCodeInput()
        }
        findViewById<LinearLayout>(R.id.codeCard).click {
            focusCodeInput()
        }
        findViewById<CommonBottomButtonBarView>(R.id.bottomBar).primaryButtonView.click {
            // In the first step a click with fewer than CODE_LENGTH digits does nothing; a full
            // code is copied to firstCode and the field is cleared for the confirming entry.
            if (currentStep == STEP_INPUT) {
                if (currentCode.length != CODE_LENGTH) {
                    return@click
                }
                firstCode = currentCode
                currentStep = STEP_CONFIRM
                clearCodeInput()
                renderStep()
                focusCodeInput()
                return@click
            }

            // In the confirm step saving needs four digits equal to firstCode, the same rule
            // renderCodeState uses to enable the button.
            if (currentCode.length != CODE_LENGTH || currentCode != firstCode) {
                return@click
            }
            showDialog()
            // The request body is a JSON map of firstCode and the login hash, which is null when
            // no login info is held.
            saveCodeViewModel.setSaveCode(
                ToJsonFactory.toJson(
                    hashMapOf(
                        "securityCode" to firstCode,
                        "hash" to DataManager.loginInfoBean?.data?.hash
                    )
                )
            )
        }
    }

    override fun dataObserver() {
        // Each emitted model is handled the same way without being inspected: the dialog is
        // hidden, the code is stored under "securityCode", and events are posted.
        saveCodeViewModel.setSafeCodebaseModel.observe(this, Observer<BaseModel> {
            hideDialog()
            PrefUtils.put("securityCode", firstCode)
            L.showShort("安全码重置成功")
            if (resetEventTag.isNotEmpty()) {
                RxBus.getDefault().post("", resetEventTag)
            }
            // Posted on every save, in addition to the optional event under resetEventTag.
            RxBus.getDefault().post("", "ConfirmSafeCodeDialogActivity")
            finish()
        })
    }

    private fun renderStep() {
        findViewById<TextView>(R.id.codeStepTitle).text = if (currentStep == STEP_INPUT) {
            "请输入4位安全码"
        } else {
            "再次输入安全码以确认"
        }
        findViewById<CommonBottomButtonBarView>(R.id.bottomBar).primaryButtonView.text =
            if (currentStep == STEP_INPUT) "下一步" else "完成"
        renderCodeState()
    }

    /**
     * For example, in the confirm step with firstCode "1234" and currentCode "13", box 0 gets the
     * confirm background, box 1 the error background, and boxes 2 and 3 the input background.
     */
    private fun renderCodeState() {
        codeDigits.forEachIndexed { index, digitView ->
            digitView.text = currentCode.getOrNull(index)?.toString().orEmpty()
        }
        codeBoxes.forEachIndexed { index, boxView ->
            val hasInput = currentCode.getOrNull(index) != null
            val mismatch = isMismatchAt(index)
            val background = when {
                !hasInput || currentStep == STEP_INPUT -> R.drawable.bg_reset_safe_box_input
                mismatch -> R.drawable.bg_reset_safe_box_error
                else -> R.drawable.bg_reset_safe_box_confirm
            }
            boxView.setBackgroundResource(background)
        }
        findViewById<CommonBottomButtonBarView>(R.id.bottomBar).primaryButtonView.setDisable(
            if (currentStep == STEP_INPUT) {
                currentCode.length != CODE_LENGTH
            } else {
                currentCode.length != CODE_LENGTH || currentCode != firstCode
            }
        )
    }

    /**
     * Returns false outside the confirm step or past the end of either code, so only typed
     * positions can be marked wrong.
     */
    private fun isMismatchAt(index: Int): Boolean {
        if (currentStep != STEP_CONFIRM || index >= currentCode.length || index >= firstCode.length) {
            return false
        }
        return currentCode[index] != firstCode[index]
    }

    /**
     * The watcher returns early while isSyncingInput is set, so currentCode is reset here rather
     * than by the watcher; callers redraw afterwards through renderStep.
     */
    private fun clearCodeInput() {
        currentCode = ""
        isSyncingInput = true
        findViewById<EditText>(R.id.securityCodeInput).setText("")
        isSyncingInput = false
    }

    private fun focusCodeInput() {
        findViewById<EditText>(R.id.securityCodeInput).requestFocus()
        // Posting defers the cursor move and keyboard request until the view has handled its
        // pending work, after the focus request.
        findViewById<EditText>(R.id.securityCodeInput).post {
            findViewById<EditText>(R.id.securityCodeInput).setSelection(
                findViewById<EditText>(R.id.securityCodeInput).text?.length ?: 0
            )
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputMethodManager?.showSoftInput(findViewById<EditText>(R.id.securityCodeInput), InputMethodManager.SHOW_IMPLICIT)
        }
    }


    /**
     * Called from both initData and onResume, so the status bar colour and light mode are applied
     * again whenever the activity resumes.
     */
    private fun applyLightStatusBar() {
        window.statusBarColor = ContextCompat.getColor(this, R.color.trip_page_bg)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    companion object {
        /**
         * Sets the number of digits, the number of characters the watcher keeps and the length
         * both steps require.
         */
        private const val CODE_LENGTH = 4
        private const val STEP_INPUT = 0
        private const val STEP_CONFIRM = 1
    }
}
