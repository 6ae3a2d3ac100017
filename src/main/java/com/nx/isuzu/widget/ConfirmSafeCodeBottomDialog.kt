/*
 * Shows a one-button bottom dialog whose typed code is mirrored into four digit boxes, with a tip
 * line and a reset link. onCreate inflates the layout into the base container, binds the views and
 * then wires them in initViews. After that, callers drive the display through renderCodeState,
 * showTip and setConfirmEnabled, and react through the two click callbacks. Apart from
 * setConfirmEnabled, the methods that touch views return early or skip the view change while the
 * lateinit views are still unbound.
 */
package com.nx.isuzu.widget

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.nx.isuzu.R

/** Bottom sheet that asks the user for the four-digit safe code. */
class ConfirmSafeCodeBottomDialog(
    context: Context,
    titleText: CharSequence = "请输入安全码"
) : CommonBaseBottomDialog(
    context = context,
    titleText = titleText,
    buttonCount = 1
) {
    lateinit var securityCodeInput: EditText
        private set
    lateinit var resetSafeCodeView: TextView
        private set
    private lateinit var tipView: TextView

    var onConfirmClick: (() -> Unit)? = null
        /**
         * The JvmName on each setter keeps it from clashing with the explicit setOnConfirmClick or
         * setOnResetClick function, which would otherwise have the same JVM signature.
         */
        @JvmName("assignOnConfirmClick") set
    var onResetClick: (() -> Unit)? = null
        @JvmName("assignOnResetClick") set

    fun setOnConfirmClick(listener: () -> Unit) {
        onConfirmClick = listener
    }

    fun setOnResetClick(listener: () -> Unit) {
        onResetClick = listener
    }

    private lateinit var contentTapView: View
    private lateinit var codeDigits: List<TextView>
    private lateinit var codeBoxes: List<FrameLayout>
    /**
     * Stored so that calling hideResetAction before onCreate still takes effect when initViews
     * sets the link's visibility.
     */
    private var showsResetAction = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contentView = LayoutInflater.from(context).inflate(
            R.layout.confirm_safe_code_dialog_layout,
            contentContainer,
            false
        )
        setDialogContentView(contentView)
        bindViews(contentView)
        initViews()
    }

    override fun show() {
        super.show()
        // Clear the digits and the tip each time the dialog is shown.
        renderCodeState(code = "", isErrorState = false)
        showTip(null)
    }

    /**
     * Each digit view shows the character at its index or nothing, so code "12" fills "1", "2",
     * "", "" and characters past the fourth are ignored. The error flag switches the background of
     * all four boxes together.
     */
    fun renderCodeState(code: String, isErrorState: Boolean) {
        if (!::codeBoxes.isInitialized || !::codeDigits.isInitialized) {
            return
        }

        codeDigits.forEachIndexed { index, digitView ->
            digitView.text = code.getOrNull(index)?.toString().orEmpty()
        }

        val backgroundRes = if (isErrorState) {
            R.drawable.bg_reset_safe_box_error
        } else {
            R.drawable.bg_reset_safe_box_input
        }
        codeBoxes.forEach { box ->
            box.setBackgroundResource(backgroundRes)
        }
    }

    fun showTip(message: CharSequence?) {
        if (!::tipView.isInitialized) {
            return
        }

        // A null or blank message hides the tip with GONE, so it takes no layout space.
        if (message.isNullOrBlank()) {
            tipView.text = ""
            tipView.visibility = View.GONE
        } else {
            tipView.text = message
            tipView.visibility = View.VISIBLE
        }
    }

    fun setConfirmEnabled(enabled: Boolean) {
        // The button takes a disable flag, hence the negation.
        bottomButtonBarView.primaryButtonView.setDisable(!enabled)
    }

    fun hideResetAction() {
        showsResetAction = false
        if (::resetSafeCodeView.isInitialized) {
            // INVISIBLE keeps the link's space, so the layout does not shift.
            resetSafeCodeView.visibility = View.INVISIBLE
        }
    }

    fun focusCodeInput() {
        if (!::securityCodeInput.isInitialized) {
            return
        }

        securityCodeInput.requestFocus()
        // Posted so the cursor move to the end of the text and the keyboard request run after the
        // focus change is handled.
        securityCodeInput.post {
            securityCodeInput.setSelection(securityCodeInput.text?.length ?: 0)
            val inputMethodManager =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputMethodManager?.showSoftInput(securityCodeInput, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun hideCodeInput() {
        if (!::securityCodeInput.isInitialized) {
            return
        }

        val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethodManager?.hideSoftInputFromWindow(securityCodeInput.windowToken, 0)
    }

    private fun bindViews(contentView: View) {
        securityCodeInput = contentView.findViewById(R.id.securityCodeInput)
        resetSafeCodeView = contentView.findViewById(R.id.reset_safecode)
        tipView = contentView.findViewById(R.id.tip)
        contentTapView = contentView.findViewById(R.id.codeContentContainer)
        // The list order must match the digit order, because renderCodeState pairs characters with
        // views by index.
        codeBoxes = listOf(
            contentView.findViewById(R.id.codeBoxOne),
            contentView.findViewById(R.id.codeBoxTwo),
            contentView.findViewById(R.id.codeBoxThree),
            contentView.findViewById(R.id.codeBoxFour)
        )
        codeDigits = listOf(
            contentView.findViewById(R.id.codeDigitOne),
            contentView.findViewById(R.id.codeDigitTwo),
            contentView.findViewById(R.id.codeDigitThree),
            contentView.findViewById(R.id.codeDigitFour)
        )
    }

    private fun initViews() {
        setTitleTextSizeSp(18f)
        bottomButtonBarView.apply {
            primaryButtonView.text = "确定"
            configure(1, -1, dp(16f))
        }
        // Confirm starts disabled until the caller enables it through setConfirmEnabled.
        bottomButtonBarView.primaryButtonView.setDisable(true)
        bottomButtonBarView.primaryButtonView.setOnClickListener { onConfirmClick?.invoke() }
        resetSafeCodeView.setOnClickListener { onResetClick?.invoke() }
        resetSafeCodeView.visibility =
            if (showsResetAction) android.view.View.VISIBLE else android.view.View.INVISIBLE
        // Tapping the code area focuses the input and asks for the keyboard.
        contentTapView.setOnClickListener { focusCodeInput() }
        // Resizes the window when the keyboard appears, so the boxes stay above it.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        renderCodeState(code = "", isErrorState = false)
        showTip(null)
    }

    private fun dp(value: Float): Int {
        // Converts dp to pixels and truncates the result, so 16 at density 2.75 gives 44.
        return (value * context.resources.displayMetrics.density).toInt()
    }
}
