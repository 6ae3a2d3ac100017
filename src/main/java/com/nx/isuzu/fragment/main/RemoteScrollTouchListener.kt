/*
 * Lets a horizontally scrolling child keep its touch stream from the parent. The caller passes in
 * the downX and downY refs, which hold the touch-down point between events. Returning false leaves
 * the event to the view's own handling.
 */
package com.nx.isuzu.fragment.main

import android.view.MotionEvent
import android.view.View

import kotlin.jvm.internal.Ref
import kotlin.math.abs

internal class RemoteScrollTouchListener(
    private val downX: Ref.FloatRef,
    private val downY: Ref.FloatRef,
    private val touchSlop: Int
) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX.element = event.x
                downY.element = event.y
                // On touch-down the parent is blocked at once, because direction is not yet known.
                view.parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - downX.element
                val dy = event.y - downY.element
                // Example: with touchSlop 8, a move of dx 12 and dy 5 counts as horizontal, so the
                // parent stays blocked. A move of dx 6 or dy 15 releases the parent.
                val isScrollingH = abs(dx) > touchSlop && abs(dx) > abs(dy)
                // 横向滑动超过阈值时禁止父布局拦截，否则交由父布局处理
                view.parent?.requestDisallowInterceptTouchEvent(isScrollingH)
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // Lifting or cancelling always gives interception back to the parent.
                view.parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        return false
    }
}
