/*
 * Shows a list of check groups, each row holding a nested RecyclerView of its child items, either
 * all at once or revealed step by step. updateDataSource fills groups and children straight away
 * with only status-1 items, all expanded. updateDataSourceWithAnimation copies the input into
 * temp_groups and temp_children, then a main-thread Handler runs loadItemTask every 300 ms, adding
 * one child or one group per tick. When the cursor passes the last group, handleAnimateEnd
 * rebuilds the same status-1 view. Each item's animating value drives its row's status icon and
 * spin, and isAnimating blocks a second animated load while one runs.
 */
package com.nx.isuzu.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import com.nx.isuzu.R
import com.nx.isuzu.model.CheckItem
import com.nx.kv.baselibrary.log.L

class ExpandableAdapter : RecyclerView.Adapter<ExpandableAdapter.ExViewHolder>() {

    /**
     * groups and children are parallel by index: children[i] holds the rows shown under groups[i],
     * and onBindViewHolder falls back to an empty list when children is shorter.
     */
    private val groups: ArrayList<CheckItem> = ArrayList()
    private val children: ArrayList<ArrayList<CheckItem>> = ArrayList()

    /**
     * cIndex is the next child to reveal within temp_children[pIndex], and pIndex is the group
     * being filled; an animated load resets both to 0.
     */
    private var cIndex: Int = 0
    private val ANIM_PERIOD = 300L

    /**
     * Holds one rotate animation per row position, looked up by adapter position in
     * configImageAnimation, so it needs at least as many entries as groups.
     */
    private var animationPool = ArrayList<Animation>(4)

    private val animHandler = Handler(Looper.getMainLooper())

    private var itemClickListener: OnItemClickListener? = null

    /**
     * Snapshot of the full input for an animated load; handleAnimateEnd reads it again to build
     * the final list.
     */
    private val temp_groups = ArrayList<CheckItem>()
    private val temp_children = ArrayList<ArrayList<CheckItem>>()

    private var pIndex = 1

    private var isAnimating = false

    private var mContext: Context? = null

    /**
     * Each run advances one step and schedules the next through executeLoadItemByTerm, so the
     * chain continues until pIndex reaches temp_groups.size. Example: two groups with 3 and 0
     * children take six runs, about 1.8 s: three child steps and an advance for group 0, one run
     * that appends group 1 and advances, then the end.
     */
    private val loadItemTask = {
        L.i("execute animate:($pIndex,$cIndex)")
        if (pIndex < temp_groups.size) {
            val gItem = temp_groups[pIndex]
            // A group is appended only when the cursor sits one past the last shown group;
            // otherwise this tick adds a child to the current group.
            val groupAdd = if (groups.size == pIndex) {
                groups.add(gItem)
                true
            } else false

            // Marks the previous group -2 so its status icon is hidden once the next group
            // appears.
            if (groupAdd && groups.size > pIndex - 1 && pIndex - 1 >= 0) {
                groups[pIndex - 1].animating = -2
                notifyItemChanged(pIndex - 1)
            }

            // temp_children is padded to hold an entry for every group index, so a null or shorter
            // leaf reads as empty here.
            val children = temp_children[pIndex]
            val empty = if (children.size == 0) {
                true
            } else false

            if (cIndex < children.size) {
                //先放入一项
                if (this.children.size == pIndex) {
                    // The first child of a group creates that group's list; cIndex is 0 here, so
                    // first() is the same item as children[cIndex].
                    this.children.add(arrayListOf(children.first()))
                } else {
                    //直接取
                    val tempChildren = children[cIndex]
                    this.children[pIndex].add(tempChildren)
                }
                cIndex++
            } else {
                // A group with no children still gets an empty list, keeping children aligned with
                // groups by index.
                if (empty) this.children.add(ArrayList())
                pIndex++
                cIndex = 0
            }
            if (groupAdd) notifyItemInserted(groups.size - 1)
            else notifyItemChanged(pIndex)
            // Posts the next run, which forms the timed loop.
            executeLoadItemByTerm()
        } else {
            // The cursor has passed every group.
            handleAnimateEnd()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExViewHolder {
        this.mContext = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_checking_group, parent, false)
        return ExViewHolder(view)
    }

    override fun onBindViewHolder(holder: ExViewHolder, position: Int) {
        val model = groups[position]
        holder.textView?.text = model.item
        // The pull-down arrow is flipped 180 degrees for expanded groups.
        val rotation = if (model.expand) 180.0f else 0.0f
        holder.pullDownImg?.setRotation(rotation)
        holder.statusImg?.setImageDrawable(getImageForGroupByStatus(model.animating))

        //如果需要进行动画则添加动画效果,否则清空State
        configImageAnimation(holder, model.animating, position)

        //动画
        val v = if (model.animating == -2 || model.animating == -1) {
            // State -2 hides the status icon and -1 shows it; any other state shows it only while
            // the group is collapsed.
            if (model.animating == -2) {
                View.INVISIBLE
            } else View.VISIBLE
        } else {
            if (!model.expand) View.VISIBLE else View.INVISIBLE
        }
        holder.statusImg?.visibility = v

        L.i("x${position}:${model.animating} - ${model.expand}  => ${holder.statusImg?.visibility}")

        // During an animated load, groups can be bound before their children list exists.
        val data: ArrayList<CheckItem> = if (children.size > position) children[position] else ArrayList()


        //setup recycler
        val expandedAdapter = ExpandChildAdapter(data)
        holder.innerRecycler?.overScrollMode = View.OVER_SCROLL_NEVER
        holder.innerRecycler?.adapter = expandedAdapter
        // A new ExpandChildAdapter is made on every bind and kept on the holder.
        holder.innerAdapter = expandedAdapter

        //判断是否展开
        holder.innerRecycler?.visibility = if (!model.expand) View.GONE else View.VISIBLE

        //添加点击事件
        holder.sender?.setOnClickListener {
            // Passes the position captured at bind time.
            itemClickListener?.handleItemClick(model, position)
        }
    }

    override fun getItemCount(): Int {
        return groups.size
    }

    fun updateDataSource(items: ArrayList<CheckItem>, leaf: ArrayList<ArrayList<CheckItem>>?) {
        // Cancels pending steps and scroll callbacks before replacing the data, which also cuts
        // short a running animated load.
        animHandler.removeCallbacksAndMessages(null)
        isAnimating = false
        groups.clear()
        children.clear()
        animationPool.clear()
        for (i in items.indices) {
            val item = items[i]
            // The status becomes the icon state: 1 shows the error icon and -1 the spinning
            // progress icon.
            item.animating = item.status
            // Only status-1 groups are kept, each expanded with its status-1 children; with a null
            // leaf, children stays empty and rows bind with empty lists.
            if (item.status == 1) {
                item.expand = true
                groups.add(item)
                leaf?.get(i)?.let {
                    children.add(ArrayList(it.filter { it.status == 1 }))
                }
            }
        }
        for (i in groups.indices) {
            val a = buildARotateAnimation()
            animationPool.add(a)
        }
        notifyDataSetChanged()
    }

    fun updateDataSourceWithAnimation(items: ArrayList<CheckItem>, leaf: ArrayList<ArrayList<CheckItem>>?) {
        // Calls made while a load runs are dropped; the running load keeps its own snapshot.
        if (isAnimating) return
        isAnimating = true
        pIndex = 0
        cIndex = 0
        val count = items.size
        temp_groups.clear()
        temp_children.clear()
        temp_groups.addAll(items)
        leaf?.let { temp_children.addAll(leaf) }
        while (temp_children.size < items.size) temp_children.add(ArrayList())

        groups.clear()
        if (count > 0) {
            // The first group shows at once; loadItemTask starts at pIndex 0, so its first tick
            // fills this group's children instead of appending it.
            groups.add(items.first())
        }
        children.clear()
        animationPool.clear()

        // The pool is sized to the full input, which covers every row shown during and after the
        // animation.
        for (i in items.indices) {
            val a = buildARotateAnimation()
            animationPool.add(a)
        }
        notifyDataSetChanged()
        executeLoadItemByTerm()
    }

    private fun executeLoadItemByTerm() {
        // Each call also posts shouldScrollBy(0) 30 ms later, so the listener hears from every
        // step before the next one runs at 300 ms.
        animHandler.postDelayed({
            loadItemTask.invoke()
        }, ANIM_PERIOD)
        animHandler.postDelayed({
            itemClickListener?.shouldScrollBy(0)
        }, 30L)
    }

    private fun handleAnimateEnd() {
        // Applies the same status-1 filter as updateDataSource; the pool from the animated load is
        // kept and has one entry per input item, enough for the filtered groups.
        groups.clear()
        children.clear()
        for (i in temp_groups.indices) {
            val item = temp_groups[i]
            if (item.status == 1) {
                item.expand = true
                item.animating = item.status
                groups.add(item)
                val children = temp_children[i].filter { it.status == 1 }
                this.children.add(ArrayList(children))
            }
        }
        notifyDataSetChanged()
        // The flag is cleared only after the final data is in place, then the listener is told.
        isAnimating = false
        itemClickListener?.onAnimatingEnded()
        animHandler.postDelayed({
            itemClickListener?.shouldScrollBy(0)
        }, 60L)
    }

    /**
     * Status -1 gives the progress icon, 1 the error icon, and anything else no image; mContext is
     * set in onCreateViewHolder, which runs before any bind.
     */
    private fun getImageForGroupByStatus(status: Int): Drawable? {
        return when (status) {
            -1 -> {
                ContextCompat.getDrawable(mContext!!, R.mipmap.ota_checking_process)
            }
            1 -> {
                ContextCompat.getDrawable(mContext!!, R.mipmap.ota_checking_error)
            }
            else -> null
        }
    }

    private fun configImageAnimation(holder: ExViewHolder, status: Int, position: Int) {
        val animation: Animation = animationPool[position]
        // Starts this position's pooled animation only in state -1; any other state cancels it.
        if (status == -1) {
            holder.statusImg?.setAnimation(animation)
            animation.start()
        } else {
            animation.cancel()
        }
    }

    private fun buildARotateAnimation(): RotateAnimation {
        //前状态角度，置后角度 以image中心为中心旋转
        val animation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.fillAfter = true //动画执行完后，是否停留在执行完的状态
        animation.repeatCount = Animation.INFINITE //动画无限重复
        animation.duration = 3000 //动画持续时间
        animation.interpolator = LinearInterpolator() //匀速动画
        return animation
    }

    fun setItemClickListener(clickListener: OnItemClickListener) {
        this.itemClickListener = clickListener
    }

    /**
     * shouldScrollBy(0) is sent after each step and at the end; onAnimatingEnded fires once the
     * final list is shown.
     */
    interface OnItemClickListener {
        fun handleItemClick(model: CheckItem, position: Int)

        fun shouldScrollBy(delta: Int)

        fun onAnimatingEnded()
    }

    /**
     * Each view is null if the layout lacks its id, and every use goes through a safe call;
     * innerAdapter is filled during bind.
     */
    class ExViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textView: TextView? = itemView.findViewById(R.id.item_title)
        var pullDownImg: ImageView? = itemView.findViewById(R.id.img_pulldown)
        var statusImg: ImageView? = itemView.findViewById(R.id.img_status1)
        var innerRecycler: RecyclerView? = itemView.findViewById(R.id.expand_child_recycle)
        var innerAdapter: ExpandChildAdapter? = null
        var sender: View? = itemView.findViewById(R.id.view_sender)
        var placeHolder: View? = itemView.findViewById(R.id.view_place_hold)
    }
}
