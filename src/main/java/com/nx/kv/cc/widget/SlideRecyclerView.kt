package com.nx.kv.cc.widget

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import kotlin.math.abs

/**
 * RecyclerView whose rows slide left to show a menu: a row whose last child (the fence list's
 * delete button) lies past its right edge scrolls by that overhang. Rows laid out within their
 * width, such as the message list's (deleted by long press), never slide.
 */
class SlideRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var touchedRow: View? = null
    private var openRow: View? = null
    private var sliding = false

    /** Slides the open row back, hiding its menu. */
    fun closeMenu() {
        openRow?.scrollTo(0, 0)
        openRow = null
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
                lastX = e.x
                sliding = false
                touchedRow = findChildViewUnder(e.x, e.y)
                // A touch on another row closes the open one first.
                if (openRow != null && openRow != touchedRow) closeMenu()
            }
            MotionEvent.ACTION_MOVE -> if (startsSlide(e)) return true
        }
        return super.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // Rows that take no touches send the drag here without onInterceptTouchEvent.
        if (e.actionMasked == MotionEvent.ACTION_MOVE && startsSlide(e)) return true
        val row = touchedRow
        if (!sliding || row == null) return super.onTouchEvent(e)
        val menuWidth = menuWidth(row)
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                row.scrollTo((row.scrollX + lastX - e.x).toInt().coerceIn(0, menuWidth), 0)
                lastX = e.x
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Released past half the menu width the row stays open, otherwise it slides back.
                val open = row.scrollX > menuWidth / 2
                row.scrollTo(if (open) menuWidth else 0, 0)
                openRow = if (open) row else null
                sliding = false
            }
        }
        return true
    }

    /** A mainly horizontal drag past the touch slop on a row with a menu starts sliding it. */
    private fun startsSlide(e: MotionEvent): Boolean {
        val dx = e.x - downX
        if (sliding || abs(dx) <= touchSlop || abs(dx) <= abs(e.y - downY) || menuWidth(touchedRow) <= 0) return false
        sliding = true
        lastX = e.x
        return true
    }

    private fun menuWidth(row: View?): Int {
        val group = row as? ViewGroup ?: return 0
        if (group.childCount == 0) return 0
        return maxOf(0, group.getChildAt(group.childCount - 1).right - group.width)
    }
}
