/*
 * Binds each fence record into a list row and forwards row actions to the screen. In convert, the
 * record's radius and address go into text views, and its entry and exit flags decide which tags
 * show and how far apart they sit. Its status sets the toggle. Toggle clicks are registered
 * through the holder. Delete-icon clicks go to a listener that setOnDeleteClickListener stores;
 * that listener is read at click time, so it can be set before or after rows are bound.
 */
package com.nx.isuzu.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.nx.isuzu.R
import com.nx.isuzu.widget.CommonToggleSwitchView
import com.nx.kv.mlocationinfo.model.FenceListPageData
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class ElectricFenceActivityAdapter(layoutResId: Int, data: List<FenceListPageData>?) :
    BaseQuickAdapter<FenceListPageData, BaseViewHolder>(layoutResId, data) {

    interface OnDeleteClickLister {
        fun onDeleteClick(view: View, position: Int)
    }

    /**
     * Stays null until setOnDeleteClickListener is called; until then, delete clicks do nothing.
     */
    private var deleteClickListener: OnDeleteClickLister? = null

    override fun convert(helper: BaseViewHolder?, item: FenceListPageData?) {
        if (helper == null || item == null) {
            return
        }

        // 动态赋值内容
        helper.setText(R.id.fence_radius_value, formatRadius(item.radius))
        // The address falls back in order: a non-blank centerAddr, then name, then "--". An empty
        // centerAddr therefore shows the name.
        helper.setText(R.id.fence_address, *arrayOf<Any>(item.centerAddr?.takeIf { it.isNotBlank() } ?: item.name ?: "--"))

        // Only a case-insensitive "true" counts, so "TRUE" shows the tag and "1" or "yes" hide it.
        val isOutValid = item.isOut.equals("true", ignoreCase = true)
        val isInValid = item.isIn.equals("true", ignoreCase = true)

        val outTag = helper.getView<TextView>(R.id.tag_drive_out)
        val inTag = helper.getView<TextView>(R.id.tag_drive_in)

        // 默认只有一个标签：显示在最前面，左边距为 0
        // 当同时存在时：驶出标签在最前，驶入标签在驶出标签后面，留出间距
        outTag.visibility = if (isOutValid) View.VISIBLE else View.GONE
        inTag.visibility = if (isInValid) View.VISIBLE else View.GONE

        // 间距（dp 转 px）
        val marginStartPx = helper.itemView.dp(12)
        // 驶出标签左边距恒为 0
        outTag.updateChipStartMargin(0)
        // 驶入标签根据是否存在驶出标签决定是否有左边距
        val inMargin = if (isOutValid && isInValid) marginStartPx else 0
        // The entry tag gets a gap only when both tags show. For example, at density 2.0 the 12 dp
        // gap becomes 24 px, and it drops back to 0 when the row is rebound with a single tag.
        inTag.updateChipStartMargin(inMargin)

        // 如果两个都没有，隐藏整个标签组
        helper.getView<View>(R.id.tag_group).visibility =
            if (isOutValid || isInValid) View.VISIBLE else View.GONE

        // 根据状态设置开关
        val toggleSwitch = helper.getView<CommonToggleSwitchView>(R.id.fence_toggle)
        // The toggle is on only when status is "VALID" in any letter case; every other value turns
        // it off.
        toggleSwitch.setChecked(item.status.equals("VALID", ignoreCase = true), false)
        helper.addOnClickListener(R.id.fence_toggle)

        // 设置图标的点击监听器，阻止事件传播到 item
        val deleteIconView = helper.getView<TextView>(R.id.tv_delete)
        // Recycled rows keep their listener, so it is attached once per view. It reads
        // adapterPosition at click time, so it reports the row's current position rather than the
        // one it had when first bound.
        if (!deleteIconView.hasOnClickListeners()) {
            deleteIconView.setOnClickListener { view ->
                deleteClickListener?.onDeleteClick(view, helper.adapterPosition)
            }
        }
    }

    fun setOnDeleteClickListener(listener: OnDeleteClickLister) {
        this.deleteClickListener = listener
    }

    /**
     * For example, "500.0" becomes "500", "12.5" stays as it is, and null or blank becomes "--".
     */
    private fun formatRadius(radius: Any?): String {
        val value = radius?.toString()?.trim().orEmpty()

        return when {
            // 去掉小数位 ".0"
            value.endsWith(".0") -> value.substringBefore(".0")
            // 如果为空就显示 "--"
            value.isBlank() -> "--"
            else -> value
        }
    }

    /** 修改标签左边距（px） */
    private fun View.updateChipStartMargin(startPx: Int) {
        (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            // This sets the left margin, not the start margin, and reassigns the params so the
            // change is laid out; views without margin params are left as they are.
            it.leftMargin = startPx
            layoutParams = it
        }
    }

    /** dp → px 转换 */
    private fun View.dp(value: Int): Int =
        (value * resources.displayMetrics.density).toInt()


}
