/*
 * Shows a search-result count above a list, in a panel the user drags vertically by changing its
 * own translationY. Touch events are read in dispatchTouchEvent before the children get them. On
 * release, the panel animates to 0, centerYMark or bottomYMark. Every translation change, whether
 * dragged or animated, goes through the setTranslationY override. That override moves and fades
 * aboveView1 and aboveView2 with the panel and stretches the header near the bottom.
 */
package com.nx.isuzu.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.nx.isuzu.R
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView

/**
 * 查找结果的展示
 */
class SearchResultViewOne(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * Header line above the list; its height grows from 38dp to 50dp as the panel is dragged
     * toward bottomYMark.
     */
    private val resultTv: TextView

    // start down y mark
    private var downY = 0f
    /**
     * Previous rawY of the gesture, so each move applies only the change since the last event.
     */
    private var lastY = 0f

    // resting translation of the panel when it is shown
    val centerYMark = context.dip(285).toFloat()

    /**
     * Lowest allowed translation, set once from the list height minus 12dp; while it is 0, drags
     * are clamped to 0 and the header never stretches.
     */
    private var bottomYMark = 0f

    /**
     * Views outside this panel that follow its translation and fade near the top; both must be
     * non-null or neither is touched.
     */
    var aboveView1: View? = null
    var aboveView2: View? = null

    val rv: RecyclerView

    private val duration = 150L

    /**
     * Running snap animation, cancelled on a new touch so the finger takes over.
     */
    private var animator: ValueAnimator? = null

    init {
        orientation = LinearLayout.VERTICAL
        // Clickable so the panel keeps receiving the gesture after ACTION_DOWN even where no child
        // consumes it.
        isClickable = true

        backgroundDrawable = GradientDrawable().apply {
            setColor(0xff303745.toInt())
            val radius = context.dip(4).toFloat()
            // Rounds only the top two corners, since the pairs run top-left, top-right,
            // bottom-right, bottom-left.
            cornerRadii =
                floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
        }

        resultTv = textView {
            textSize = 12f
            textColorResource = R.color.white
            gravity = Gravity.CENTER_VERTICAL
            leftPadding = dip(20)
            layoutParams = LinearLayout.LayoutParams(matchParent, dip(38))
        }

        rv = RecyclerView(context)
        rv.setHasFixedSize(true)
        rv.layoutManager = LinearLayoutManager(context)
        addView(rv, LinearLayout.LayoutParams(matchParent, matchParent))

        // Shows the zero-count text until real results arrive.
        updateCount(0)
    }

    fun updateCount(count: Int) {
        val span = SpannableStringBuilder("共搜索到").append(count.toString()).append("个相关结果")

        resultTv.text = span
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Computed once; rv.measuredHeight may still be 0 here, in which case the check repeats on
        // the next size change.
        if (bottomYMark == 0f) {
            bottomYMark =
                    rv.measuredHeight.toFloat() - context.dip(12)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                animator?.cancel()
                downY = ev.rawY
                lastY = ev.rawY
            }
            // Snaps to the nearest of three bands: with centerYMark 285 and bottomYMark 600,
            // middleY is 442.5, so a release at 100 goes to 0, at 300 to 285 and at 500 to 600.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (translationY < centerYMark / 2) {
                    translationYAnimate(0f)
                } else {
                    val middleY =
                        (bottomYMark - centerYMark) / 2f + centerYMark
                    if (translationY >= centerYMark / 2 && translationY <= middleY) {
                        translationYAnimate(centerYMark)
                    } else {
                        translationYAnimate(bottomYMark)
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (canDrag(ev)) {
                    var moveY = ev.rawY - lastY
                    // Clamps the step so translation stays within 0..bottomYMark.
                    if (translationY + moveY < 0) {
                        moveY = -translationY
                    } else if (translationY + moveY > bottomYMark) {
                        moveY = bottomYMark - translationY
                    }
                    translationY += moveY
                }
                // Updated even when dragging is refused, so a later drag starts from the current
                // finger position without a jump.
                lastY = ev.rawY
            }
        }
        // Events still reach the children, so the list may scroll while the panel moves.
        return super.dispatchTouchEvent(ev)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        if (isShown) {
            // Each time the panel becomes visible, it starts at the middle resting position.
            translationY = centerYMark
        } else {
            if (aboveView1 != null && aboveView2 != null) {
                aboveView1!!.translationY = 0f
                aboveView2!!.translationY = 0f
                aboveView1!!.alpha = 1f
                aboveView2!!.alpha = 1f

                aboveView1!!.animate().translationY(0f).alpha(1f).setDuration(duration).start()
                aboveView2!!.animate().translationY(0f).alpha(1f).setDuration(duration).start()
            }
        }
    }

    override fun setTranslationY(translationY: Float) {
        super.setTranslationY(translationY)
        if (aboveView1 != null && aboveView2 != null) {
            this@SearchResultViewOne.aboveView1!!.translationY = translationY
            this@SearchResultViewOne.aboveView2!!.translationY = translationY

            // Fades the above views over the first half of the range up to centerYMark: with
            // centerYMark 285, translation 71.25 gives alpha 0.5 and 0 hides them.
            if (translationY < centerYMark / 2) {
                this@SearchResultViewOne.aboveView1!!.alpha = translationY / (centerYMark / 2)
                this@SearchResultViewOne.aboveView2!!.alpha = translationY / (centerYMark / 2)
            } else {
                this@SearchResultViewOne.aboveView1!!.alpha = 1f
                this@SearchResultViewOne.aboveView2!!.alpha = 1f

                var changeHeightProgressRate = 0f
                if (bottomYMark > 0) {
                    val middleY =
                        (bottomYMark - centerYMark) / 2f + centerYMark
                    if (translationY > middleY) {
                        // Stretch progress is 0 up to middleY and 1 at bottomYMark; with the
                        // numbers above, 521.25 gives 0.5 and a 44dp header.
                        changeHeightProgressRate =
                            (translationY - middleY) / ((bottomYMark - centerYMark) / 2f)
                    }
                }

                val tvHeight = dip(38) + dip(12) * changeHeightProgressRate
                val params = resultTv.layoutParams
                params.height = tvHeight.toInt()
                resultTv.layoutParams = params
            }
        }
    }

    /**
     * The panel is not dragged while it sits at the top, the touch is outside
     * the header and the list can still scroll up.
     */
    private fun canDrag(ev: MotionEvent): Boolean {
        if (!(translationY > 0f || (ev.y >= translationY && ev.y <= translationY + resultTv.height) || !rv.canScrollVertically(
                -1
            ))
        ) {
            return false
        }
        return true
    }

    private fun translationYAnimate(toValue: Float) {

        animator?.cancel()
        animator = ValueAnimator.ofFloat(translationY, toValue).setDuration(duration).apply {
            // Animates through setTranslationY, so the above views and the header track each
            // frame.
            addUpdateListener { translationY = it.animatedValue as Float }
        }
        animator?.start()
    }
}
