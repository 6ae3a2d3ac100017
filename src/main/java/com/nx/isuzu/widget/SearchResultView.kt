/*
 * A panel that stacks a header text, an optional section title and a RecyclerView vertically; the
 * user drags it up and down, which changes its translationY. dispatchTouchEvent moves the panel
 * whenever canDrag allows it, and still passes every event on to the children. On release the
 * panel snaps, with a short animation, to one of three rests: 0 (fully open), centerYMark or
 * bottomYMark. Showing the view resets it to the middle rest.
 */
package com.nx.isuzu.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.nx.isuzu.R

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView

class SearchResultView(context: Context, attributeSet: AttributeSet? = null) :
    LinearLayout(context, attributeSet) {

    /**
     * Length of the snap animation in milliseconds.
     */
    private val duration = 150L
    /**
     * Offset of the middle rest: 285dp below the panel's unshifted top.
     */
    private val centerYMark = context.dip(285).toFloat()
    /**
     * Offset of the lowest rest; it stays 0 until onSizeChanged captures the list height.
     */
    private var bottomYMark = 0f

    private val resultTv: TextView
    private val sectionTitleTv: TextView
    val rv: RecyclerView

    init {
        orientation = VERTICAL
        isClickable = true
        background = GradientDrawable().apply {
            val r = context.dip(4).toFloat()
            // The first four values are the top-left and top-right radii, so only the top corners
            // are rounded.
            cornerRadii = floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f)
            setColor(0xff08223d.toInt())
        }

        resultTv = textView {
            textColorResource = R.color.white
            gravity = Gravity.CENTER_VERTICAL
            textSize = 12f
            leftPadding = dip(20)
            layoutParams = LinearLayout.LayoutParams(matchParent, dip(48))
        }

        sectionTitleTv = textView {
            visibility = GONE
            textSize = 16f
            textColor = 0xbf000000.toInt()
            gravity = Gravity.CENTER_VERTICAL
            includeFontPadding = false
            leftPadding = dip(20)
            backgroundColor = 0xffffffff.toInt()
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            layoutParams = LinearLayout.LayoutParams(matchParent, dip(56))
        }

        rv = RecyclerView(context).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
        }
        // Zero height with weight 1 lets the list take all the height left below the text rows.
        addView(rv, LinearLayout.LayoutParams(matchParent, 0, 1f))

        updateCount(0)

    }

    /**
     * The count is ignored; the header always shows the same prompt.
     */
    fun updateCount(count: Int) {
        resultTv.text = "上拉查看所有结果"
    }

    fun setSectionTitle(title: CharSequence?) {
        // A null or empty title hides the title row, which also makes canDrag use the header
        // text's height instead.
        if (title.isNullOrEmpty()) {
            sectionTitleTv.visibility = GONE
            sectionTitleTv.text = ""
        } else {
            sectionTitleTv.visibility = VISIBLE
            sectionTitleTv.text = title
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Set only while it is still 0, so the first nonzero list height is kept through later
        // size changes.
        if (bottomYMark == 0f) {
            bottomYMark = rv.measuredHeight.toFloat()
        }
    }

    private var downY = 0f
    private var lastY = 0f
    private var animator: ValueAnimator? = null

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // Cancelling a running snap lets a new touch take over the panel mid-animation.
                // rawY is in screen coordinates, which stay stable while the view itself moves
                // under the finger.
                animator?.cancel()
                downY = ev.rawY
                lastY = ev.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                if (canDrag(ev)) {
                    val dy = ev.rawY - lastY
                    // Downward moves always follow the finger. Upward moves only follow it while
                    // the panel is lowered; at or above 0 the panel is held at 0.
                    if (dy > 0) {
                        translationY += dy
                    } else {
                        if (translationY <= 0){
                            translationY = 0f
                        }else{
                            translationY += dy
                        }
                    }
                }
                // Updated even when dragging is refused, so a drag that starts later does not jump
                // by the distance the finger has already covered.
                lastY = ev.rawY
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // At density 3 the middle rest is 855 px. If bottomYMark is 1500, a release below
                // 427.5 opens the panel fully, a release up to 855 + 322.5 = 1177.5 snaps it to
                // the middle, and anything lower drops it to the bottom.
                if (translationY < centerYMark / 2) {
                    resultTv.text = "下拉查看地图"
                    translationYAnimate(0f)
                } else if (translationY >= centerYMark / 2 && translationY <= centerYMark + (bottomYMark - centerYMark) / 2) {
                    //中间状态
                    resultTv.text = "上拉查看所有结果"
                    translationYAnimate(centerYMark)
                } else {
                    resultTv.text = "上拉查看所有结果"
                    translationYAnimate(bottomYMark)
                }
            }
        }
        // Events go on to the children even during a drag, so the list sees them too.
        return super.dispatchTouchEvent(ev)
    }

    private fun canDrag(ev: MotionEvent): Boolean {
        val barHeight = if (sectionTitleTv.visibility == View.VISIBLE) {
            sectionTitleTv.height
        } else {
            resultTv.height
        }
        val barTop = translationY
        val barBottom = translationY + barHeight
        // Dragging is allowed while the panel is lowered, when the touch lies between translationY
        // and translationY plus the height of the visible header row, or when the list is already
        // scrolled to its top.
        if (translationY > 0 || (ev.y >= barTop && ev.y <= barBottom) || !rv.canScrollVertically(-1)) {
            return true
        }
        return false
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // isShown also requires every ancestor to be visible, so the reset runs only when the
        // panel actually appears.
        if (isShown) {
            translationY = centerYMark
            resultTv.text = "上拉查看所有结果"
        }
    }

    private fun translationYAnimate(target: Float) {
        // Stops any running snap so that two animators never write translationY at the same time.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(translationY, target)
            .setDuration(duration)
            .apply {
                addUpdateListener { translationY = animatedValue as Float }
                start()
            }
    }
}
