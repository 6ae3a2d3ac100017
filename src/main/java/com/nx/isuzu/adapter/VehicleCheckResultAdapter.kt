/*
 * Shows vehicle check results as a list of groups, each expandable to show its child items inline.
 * Data enters through updateDataSource or updateDataSourceWithAnimation, which both cancel any
 * running animation and copy the input into parallel group and child lists. The animated path
 * moves a processing index through the groups on a main-thread handler, so each group shows
 * loading and then its final status, and it calls the finished listener at the end. Expansion is
 * blocked during that run, and release cancels pending steps and drops the listener.
 */
package com.nx.isuzu.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.nx.isuzu.R
import com.nx.isuzu.model.CheckItem

class VehicleCheckResultAdapter : RecyclerView.Adapter<VehicleCheckResultAdapter.GroupViewHolder>() {

    /**
     * children[i] holds the child rows of groups[i], and expandStates maps a group position to
     * whether it is open; replaceData rebuilds all three together.
     */
    private val groups: MutableList<CheckItem> = mutableListOf()
    private val children: MutableList<MutableList<CheckItem>> = mutableListOf()
    private val expandStates: MutableMap<Int, Boolean> = mutableMapOf()

    private val animHandler = Handler(Looper.getMainLooper())
    /**
     * While true, groups before processingIndex show their final status, the group at it shows
     * loading, later groups show no icon, and expansion is suppressed.
     */
    private var processingMode = false
    private var processingIndex = -1
    private var animationFinishedListener: (() -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_vehicle_check_group, parent, false)
        return GroupViewHolder(view)
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        val group = groups[position]
        val childList = children.getOrElse(position) { mutableListOf() }
        val isExpanded = expandStates[position] == true && !processingMode

        holder.titleView.text = "${position + 1}. ${group.item.orEmpty()}"
        holder.arrowView.setImageResource(
            if (isExpanded) R.mipmap.arrow_up_icon else R.mipmap.arrow_down_icon
        )

        bindStatusIcon(holder.statusView, displayStatusFor(position, group))
        holder.childrenContainer.visibility = if (isExpanded) View.VISIBLE else View.GONE
        holder.expandedDividerView.visibility = if (isExpanded) View.VISIBLE else View.GONE
        // Rows are recycled, so the previous group's child views are cleared first and rebuilt
        // only when this group is open.
        holder.childrenContainer.removeAllViews()
        if (isExpanded) {
            bindChildren(holder.childrenContainer, childList)
        }
        // The bottom divider is hidden under an open group, where the expanded divider shows
        // instead, and under the last row.
        holder.dividerView.visibility = if (isExpanded || position == itemCount - 1) View.GONE else View.VISIBLE

        // Toggles the bound position and rebinds only that row; clicks during the animation, or on
        // a group with no children, do nothing.
        holder.headerView.setOnClickListener {
            if (processingMode || childList.isEmpty()) {
                return@setOnClickListener
            }
            expandStates[position] = expandStates[position] != true
            notifyItemChanged(position)
        }
    }

    override fun getItemCount(): Int = groups.size

    fun hasItems(): Boolean = groups.isNotEmpty()

    fun setAnimationFinishedListener(listener: (() -> Unit)?) {
        animationFinishedListener = listener
    }

    fun updateDataSource(items: List<CheckItem>, leaf: List<ArrayList<CheckItem>>?) {
        // Cancelling first keeps a pending step from rebinding against the new data.
        stopAnimation()
        replaceData(items, leaf)
        notifyDataSetChanged()
    }

    fun updateDataSourceWithAnimation(items: List<CheckItem>, leaf: List<ArrayList<CheckItem>>?) {
        stopAnimation()
        replaceData(items, leaf)
        // An empty list has nothing to step through, so the listener fires at once.
        if (groups.isEmpty()) {
            notifyDataSetChanged()
            animationFinishedListener?.invoke()
            return
        }
        // With 3 groups the index goes 0, 1, 2 at 650 ms intervals, and the step at 1950 ms ends
        // processing; a single group ends after one 650 ms step.
        processingMode = true
        processingIndex = 0
        notifyDataSetChanged()
        scheduleNextStep()
    }

    fun release() {
        stopAnimation()
        animationFinishedListener = null
    }

    /**
     * Builds new lists from copied items, so adding to or removing from the caller's lists later
     * does not affect the adapter; a missing or short leaf list gives that group an empty child
     * list, which also makes it non-expandable.
     */
    private fun replaceData(items: List<CheckItem>, leaf: List<MutableList<CheckItem>>?) {
        groups.clear()
        children.clear()
        expandStates.clear()
        items.forEachIndexed { index, item ->
            groups.add(item.copy())
            children.add(
                leaf?.getOrNull(index)
                    ?.map { child -> child.copy(operatingAdviseSet = child.operatingAdviseSet) }
                    ?.toMutableList()
                    ?: mutableListOf()
            )
            expandStates[index] = false
        }
    }

    /**
     * Pending hides the icon as INVISIBLE rather than GONE, so it still takes its space and the
     * row layout keeps its size when an icon appears.
     */
    private fun bindStatusIcon(view: ImageView, displayStatus: Int) {
        when (displayStatus) {
            DISPLAY_LOADING -> {
                view.visibility = View.VISIBLE
                view.setImageResource(R.mipmap.check_loading)
            }
            DISPLAY_SUCCESS -> {
                view.visibility = View.VISIBLE
                view.setImageResource(R.mipmap.check_success)
            }
            DISPLAY_ERROR -> {
                view.visibility = View.VISIBLE
                view.setImageResource(R.mipmap.exclamation_point_circle)
            }
            else -> {
                view.visibility = View.INVISIBLE
                view.setImageDrawable(null)
            }
        }
    }

    /**
     * Inflates one fresh view per child each time an expanded group binds; these views are not
     * recycled.
     */
    private fun bindChildren(container: LinearLayout, childItems: List<CheckItem>) {
        childItems.forEachIndexed { index, item ->
            val childView = LayoutInflater.from(container.context)
                .inflate(R.layout.item_vehicle_check_child, container, false)
            val dot = childView.findViewById<View>(R.id.view_dot)
            val title = childView.findViewById<TextView>(R.id.text_title)
            val status = childView.findViewById<ImageView>(R.id.image_status)
            val advice = childView.findViewById<TextView>(R.id.text_advice)

            // Status 1 marks an error, which gets the error dot colour, an exclamation icon and
            // visible advice; any other value shows as success with no advice.
            val isError = item.status == 1
            title.text = item.item.orEmpty()
            status.setImageResource(
                if (isError) R.mipmap.exclamation_point else R.mipmap.check_success
            )
            dot.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Color.parseColor(if (isError) "#DC1313" else "#51A750"))
            }

            val adviceText = buildAdviceText(item)
            if (isError && !TextUtils.isEmpty(adviceText)) {
                advice.visibility = View.VISIBLE
                advice.text = adviceText
            } else {
                advice.visibility = View.GONE
                advice.text = ""
            }

            (childView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin =
                if (index == childItems.lastIndex) 0 else container.dpToPx(16)

            container.addView(childView)
        }
    }

    /**
     * Prefers the advice set, joining its non-empty entries one per line, so ["a", "", "b"] gives
     * "a\nb"; if the set is null, empty or only empty strings, it falls back to operatingAdvise,
     * or "".
     */
    private fun buildAdviceText(item: CheckItem): String {
        val advises = item.operatingAdviseSet
        if (!advises.isNullOrEmpty()) {
            val filtered = advises.filter { !TextUtils.isEmpty(it) }
            if (filtered.isNotEmpty()) {
                return filtered.joinToString("\n")
            }
        }
        return item.operatingAdvise.orEmpty()
    }

    private fun displayStatusFor(position: Int, group: CheckItem): Int {
        if (!processingMode) {
            return finalStatus(group)
        }
        return when {
            position < processingIndex -> finalStatus(group)
            position == processingIndex -> DISPLAY_LOADING
            else -> DISPLAY_PENDING
        }
    }

    /**
     * Only status 1 counts as an error; every other value counts as success.
     */
    private fun finalStatus(group: CheckItem): Int {
        return if (group.status == 1) DISPLAY_ERROR else DISPLAY_SUCCESS
    }

    /**
     * Each step runs on the main looper after STEP_DURATION and either advances the index and
     * rebinds every row, or, once the index reaches the last group, leaves processing mode and
     * notifies the listener. The processingMode check drops a step that arrives after a stop.
     */
    private fun scheduleNextStep() {
        animHandler.postDelayed({
            if (!processingMode) return@postDelayed
            if (processingIndex >= groups.lastIndex) {
                processingMode = false
                processingIndex = -1
                notifyDataSetChanged()
                animationFinishedListener?.invoke()
                return@postDelayed
            }
            processingIndex += 1
            notifyDataSetChanged()
            scheduleNextStep()
        }, STEP_DURATION)
    }

    /**
     * removeCallbacksAndMessages(null) clears every step still queued on this handler.
     */
    private fun stopAnimation() {
        processingMode = false
        processingIndex = -1
        animHandler.removeCallbacksAndMessages(null)
    }

    private fun ViewGroup.dpToPx(dp: Int): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel: 16dp at density 1.33 is 21.28,
        // plus 0.5 is 21.78, which truncates to 21.
        return (dp * resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Looks up each row's views once when the holder is created, so binding reuses them.
     */
    class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headerView: View = itemView.findViewById(R.id.layout_header)
        val titleView: TextView = itemView.findViewById(R.id.text_title)
        val arrowView: ImageView = itemView.findViewById(R.id.image_arrow)
        val statusView: ImageView = itemView.findViewById(R.id.image_status)
        val expandedDividerView: View = itemView.findViewById(R.id.view_expanded_divider)
        val childrenContainer: LinearLayout = itemView.findViewById(R.id.layout_children)
        val dividerView: View = itemView.findViewById(R.id.view_divider)
    }

    companion object {
        /**
         * Milliseconds between steps; the DISPLAY_ values select the group status icon in
         * bindStatusIcon.
         */
        private const val STEP_DURATION = 650L
        private const val DISPLAY_PENDING = 0
        private const val DISPLAY_LOADING = 1
        private const val DISPLAY_SUCCESS = 2
        private const val DISPLAY_ERROR = 3
    }
}
