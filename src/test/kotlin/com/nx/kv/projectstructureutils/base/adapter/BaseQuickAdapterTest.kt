/*
 * Tests BaseQuickAdapter in a RecyclerView hosted by a Robolectric activity: showing and changing
 * data, item, child and long clicks, and the load-more footer. TextAdapter binds each string into
 * android's two-line row. layout() measures and lays out at 1080 by 1920 and then idles the main
 * looper, so every data change is followed by layout() before any row is read.
 */
package com.nx.kv.projectstructureutils.base.adapter

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Rows of android's two-line item: text1 shows the item, text2 is a clickable child. */
class TextAdapter(data: MutableList<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_2, data) {
    /**
     * setText receives the item and "!", and the tests read "a!" back from text1; text2 is
     * registered for child clicks.
     */
    override fun convert(helper: BaseViewHolder?, item: String?) {
        helper?.setText(android.R.id.text1, item, "!")?.addOnClickListener(android.R.id.text2)
    }
}

@RunWith(RobolectricTestRunner::class)
class BaseQuickAdapterTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val recyclerView = RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(activity)
        // With no item animator, changes take effect at the next layout without any animation.
        itemAnimator = null
        activity.setContentView(this)
    }

    private fun show(adapter: TextAdapter) {
        recyclerView.adapter = adapter
        layout()
    }

    private fun layout() {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recyclerView.layout(0, 0, 1080, 1920)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun row(position: Int) = recyclerView.findViewHolderForAdapterPosition(position)!!.itemView

    private fun text1(position: Int) =
        (recyclerView.findViewHolderForAdapterPosition(position) as BaseViewHolder).getView<TextView>(android.R.id.text1).text.toString()

    @Test
    fun dataChangesAreShown() {
        val adapter = TextAdapter(mutableListOf("a", "b"))
        show(adapter)
        assertEquals("a!", text1(0))
        adapter.addData("c")
        adapter.addData(listOf("d"))
        adapter.remove(0)
        layout()
        assertEquals(listOf("b", "c", "d"), adapter.data)
        assertEquals("d!", text1(2))
        adapter.setNewData(mutableListOf("x"))
        layout()
        // With no load-more listener there is no footer row, so the single new item is the only
        // child.
        assertEquals(1, recyclerView.childCount)
    }

    @Test
    fun itemChildAndLongClicksGiveThePosition() {
        val adapter = TextAdapter(mutableListOf("a", "b"))
        val clicks = mutableListOf<String>()
        // Each listener appends a text to clicks, so the list's order also records the order of
        // the clicks.
        adapter.setOnItemClickListener { a, _, position -> clicks.add("item ${a.data[position]}") }
        adapter.setOnItemChildClickListener { _, view, position -> clicks.add("child ${view.id == android.R.id.text2} $position") }
        adapter.setOnItemLongClickListener { _, _, position -> clicks.add("long $position") }
        show(adapter)
        row(1).performClick()
        (recyclerView.findViewHolderForAdapterPosition(1) as BaseViewHolder).getView<View>(android.R.id.text2).performClick()
        // performLongClick returns true, which means the long click was handled.
        assertTrue(row(0).performLongClick())
        assertEquals(listOf("item b", "child true 1", "long 0"), clicks)
    }

    @Test
    fun loadMoreAsksOncePerPageUntilTheEnd() {
        val adapter = TextAdapter(mutableListOf("a"))
        var requests = 0
        adapter.setOnLoadMoreListener({ requests++ }, recyclerView)
        show(adapter)
        // One item plus the load-more footer makes two rows, and laying out the visible footer
        // asks for more once; a second layout while that request is still loading does not ask
        // again.
        assertEquals(2, adapter.itemCount)
        assertEquals(1, requests)
        layout()
        assertEquals(1, requests)

        // After loadMoreComplete, the footer, which now sits at position 2 after a and b, asks
        // again.
        adapter.addData("b")
        adapter.loadMoreComplete()
        layout()
        assertEquals(2, requests)

        // After a failure, the footer asks again only when it is clicked.
        adapter.loadMoreFail()
        layout()
        (row(2) as TextView).performClick()
        layout()
        assertEquals(3, requests)

        // loadMoreEnd shows the end text and stops further requests. With true, the footer is
        // hidden, and setEnableLoadMore(true) does not bring it back, which leaves the two data
        // rows.
        adapter.loadMoreEnd()
        layout()
        assertEquals("没有更多数据了", (row(2) as TextView).text.toString())
        assertEquals(3, requests)

        adapter.loadMoreEnd(true)
        adapter.setEnableLoadMore(true)
        assertEquals(2, adapter.itemCount)
    }
}
