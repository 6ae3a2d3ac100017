/*
 * Bottom-anchored dialog that lists text actions above a cancel button, with an optional title.
 * Constructor arguments and setter values are kept in pending fields; onCreate binds the views and
 * applies them, and setters called later re-apply at once, checked through the lateinit views.
 * Tapping any action or the cancel button dismisses the dialog first and then runs that entry's
 * callback.
 */
package com.nx.kv.cc.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.nx.kv.cc.R

/**
 * 通用底部弹窗，用于承载文本操作项与取消按钮。
 * 弹窗固定展示在屏幕底部，并支持传入标题。
 *
 * @param context 上下文
 * @param actionItems 操作项数据源
 * @param cancelText 取消按钮文本
 * @param titleText 弹窗标题文案
 */
class CommonActionSheetDialog @JvmOverloads constructor(
    context: Context,
    actionItems: List<ActionItem> = emptyList(),
    cancelText: CharSequence = "取消",
    titleText: CharSequence? = null
) : Dialog(context) {

    private val inflater = LayoutInflater.from(context)
    /**
     * Pending values are held until onCreate, so setters may be called before show().
     */
    private var pendingActionItems: List<ActionItem> = actionItems
    private var pendingCancelText: CharSequence = cancelText
    private var pendingTitleText: CharSequence? = titleText
    /**
     * Only the cancel button runs this; back presses and outside touches dismiss without it.
     */
    private var cancelClickListener: (() -> Unit)? = null

    private lateinit var actionContainer: LinearLayout
    private lateinit var cancelTextView: TextView
    private lateinit var titleTextView: TextView
    private lateinit var titleDividerView: View

    /**
     * 初始化视图并设置底部弹出样式。
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_common_action_sheet)

        window?.apply {
            // Attributes are edited and then reassigned so the window applies them: bottom
            // gravity, full width, content height, background dimmed to 35%.
            val layoutParams = attributes?.apply {
                gravity = Gravity.BOTTOM
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                dimAmount = 0.35f
            }
            attributes = layoutParams
        }

        setCancelable(true)
        setCanceledOnTouchOutside(true)

        // 绑定容器与文本控件，初始化事件监听。
        actionContainer = findViewById(R.id.action_container)
        cancelTextView = findViewById(R.id.tv_cancel)
        titleTextView = findViewById(R.id.tv_title)
        titleDividerView = findViewById(R.id.view_title_divider)
        cancelTextView.setOnClickListener {
            dismiss()
            cancelClickListener?.invoke()
        }
        // Applied here because setters called before onCreate only stored their values.
        applyTitleText()
        renderActionItems()
        applyCancelText()
    }

    /**
     * 动态更新操作项数据，同时刷新展示列表。
     */
    fun setActionItems(actionItems: List<ActionItem>) {
        pendingActionItems = actionItems
        // Before onCreate the container is unset, so the list is only stored here and rendered
        // later by onCreate.
        if (::actionContainer.isInitialized) {
            renderActionItems()
        }
    }

    /**
     * 动态更新取消按钮文本。
     */
    fun setCancelText(cancelText: CharSequence) {
        pendingCancelText = cancelText
        if (::cancelTextView.isInitialized) {
            applyCancelText()
        }
    }

    /**
     * 动态更新弹窗标题。
     */
    fun setTitleText(titleText: CharSequence?) {
        pendingTitleText = titleText
        if (::titleTextView.isInitialized) {
            applyTitleText()
        }
    }

    /**
     * 设置取消按钮回调，点击后会自动关闭弹窗。
     */
    fun setOnCancelClickListener(listener: (() -> Unit)?) {
        cancelClickListener = listener
    }

    /**
     * 将当前数据源渲染为操作项列表，最后一项不显示分割线。
     */
    private fun renderActionItems() {
        // Clearing first keeps repeated calls from stacking old rows; an empty list leaves the
        // container empty.
        actionContainer.removeAllViews()
        pendingActionItems.forEachIndexed { index, item ->
            val itemView = inflater.inflate(R.layout.view_common_action_sheet_item, actionContainer, false)
            val actionText = itemView.findViewById<TextView>(R.id.tv_action_text)
            val dividerView = itemView.findViewById<View>(R.id.view_action_divider)

            actionText.text = item.text
            // With three items, indexes 0 and 1 show a divider and index 2, the lastIndex, hides
            // it.
            dividerView.visibility = if (index == pendingActionItems.lastIndex) View.GONE else View.VISIBLE

            itemView.setOnClickListener {
                dismiss()
                item.onClick?.invoke()
            }

            actionContainer.addView(itemView)
        }
    }

    /**
     * 更新取消文本内容，供初始化或动态修改时复用。
     */
    private fun applyCancelText() {
        cancelTextView.text = pendingCancelText
    }

    /**
     * 根据标题内容控制标题与分割线的展示状态。
     */
    private fun applyTitleText() {
        // Null, empty or whitespace-only titles hide both the title and its divider; for example "
        // " gives hasTitle false.
        val hasTitle = pendingTitleText?.isNotBlank() == true
        titleTextView.visibility = if (hasTitle) View.VISIBLE else View.GONE
        titleDividerView.visibility = if (hasTitle) View.VISIBLE else View.GONE
        titleTextView.text = pendingTitleText ?: ""
    }

    /**
     * 操作项数据模型，包含按钮文案与点击回调。
     */
    data class ActionItem(
        val text: CharSequence,
        val onClick: (() -> Unit)? = null
    )
}
