/*
 * Makes a SwipeRefreshLayout give up gestures that are mostly horizontal, so a sideways-scrolling
 * child keeps them. ACTION_DOWN records the start point. Once a move goes past the touch slop
 * horizontally and is wider than it is tall, mIsVpDragger latches. Every later move in that
 * gesture then returns false without reaching the base class, until UP or CANCEL clears the flag.
 */
package com.nx.isuzu.widget

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

class VpSwipeRefreshLayout(context: Context, attrs: AttributeSet) : SwipeRefreshLayout(context, attrs) {
    private var startY: Float? = 0f
    private var startX: Float? = 0f
    private var mIsVpDragger = false
    private var mTouchSlop: Int

    init {
        val configuration = ViewConfiguration.get(context)
        mTouchSlop = configuration.scaledTouchSlop
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        val intercept: Boolean
        when (ev?.action) {
            MotionEvent.ACTION_MOVE -> {
                if (mIsVpDragger) {
                    return false
                }
                val endY = ev!!.y
                val endX = ev.x
                val disX = Math.abs(endX - startX!!)
                val disY = Math.abs(endY - startY!!)
                // With a slop of 8, a move of dx 20 and dy 5 latches as horizontal. A move of dx
                // 20 and dy 25 falls through to the base class, which may begin a pull-to-refresh.
                if (disX > mTouchSlop && disX > disY) {
                    mIsVpDragger = true
                    return false
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> mIsVpDragger = false
            MotionEvent.ACTION_DOWN -> {
                startY = ev!!.y
                startX = ev.x
                mIsVpDragger = false
            }
        }
        // Down, up, cancel and undecided moves still reach the base class so it can keep tracking
        // the pull.
        intercept = super.onInterceptTouchEvent(ev)
        return intercept
    }
}
