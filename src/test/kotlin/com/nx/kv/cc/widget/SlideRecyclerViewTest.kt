/*
 * Checks swipe-to-reveal rows in SlideRecyclerView. A row whose content fills the list and whose
 * 100 px menu lies past the right edge opens with a long enough left drag and can be closed again.
 * A row that fits within the list width does not slide. listWithRow builds a one-row list laid out
 * at 400 by 800, and drag feeds it a synthetic gesture. The open state is read from the row's
 * scrollX.
 */
package com.nx.kv.cc.widget

import android.app.Activity
import android.os.SystemClock
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SlideRecyclerViewTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** One row: content as wide as the list, then a 100 px menu past its edge (or inside it). */
    private fun listWithRow(menuPastEdge: Boolean): SlideRecyclerView {
        val list = SlideRecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 1
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val row = LinearLayout(activity)
                row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80)
                // With menuPastEdge, the content is 400 wide and the menu starts beyond it.
                // Otherwise, zero width with weight 1 shrinks the content to 300, so the menu fits
                // inside the row.
                row.addView(TextView(activity), if (menuPastEdge) LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80) else LinearLayout.LayoutParams(0, 80, 1f))
                row.addView(TextView(activity), LinearLayout.LayoutParams(100, 80))
                return object : RecyclerView.ViewHolder(row) {}
            }
        }
        // Measuring and laying out at 400 by 800 creates the single row as child 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 400, 800)
        return list
    }

    /**
     * All events share one down time and are 16 ms apart. The first is a down, the last an up and
     * the rest moves, all at y 40 inside the 80 px row. At least two xs are needed to get an up.
     */
    private fun drag(list: SlideRecyclerView, vararg xs: Float) {
        val time = SystemClock.uptimeMillis()
        xs.forEachIndexed { i, x ->
            val action = when (i) {
                0 -> MotionEvent.ACTION_DOWN
                xs.size - 1 -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 16L, action, x, 40f, 0))
        }
    }

    @Test
    fun dragLeftOpensTheMenuAndCloseMenuSlidesItBack() {
        val list = listWithRow(menuPastEdge = true)
        val row = list.getChildAt(0)
        // The drag from 300 to 180 travels 120 px left, more than the 100 px menu, and leaves
        // scrollX at 100. closeMenu brings it back to 0 with no looper idling.
        drag(list, 300f, 250f, 180f, 180f)
        assertEquals(100, row.scrollX)
        list.closeMenu()
        assertEquals(0, row.scrollX)
        // A short drag, under half the menu, springs back.
        drag(list, 300f, 280f, 260f, 260f)
        assertEquals(0, row.scrollX)
    }

    @Test
    fun rowLaidOutWithinItsWidthNeverSlides() {
        val list = listWithRow(menuPastEdge = false)
        // The same 120 px drag leaves scrollX at 0, since nothing lies past the row's width.
        drag(list, 300f, 250f, 180f, 180f)
        assertEquals(0, list.getChildAt(0).scrollX)
    }
}
