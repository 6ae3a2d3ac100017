/*
 * Hosts an adapter in a fixed-size RecyclerView so that every row these tests bind is laid out at
 * once, and finds row views by adapter position.
 */
package com.nx.isuzu.adapter

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A RecyclerView of an activity, laid out 5000 px high, to bind adapters as the screens do. */
class ListHost {
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val recyclerView = RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(activity)
        // With no item animator, a rebind after a change takes effect in one layout pass.
        itemAnimator = null
    }

    fun show(adapter: RecyclerView.Adapter<*>): ListHost {
        recyclerView.adapter = adapter
        layout()
        return this
    }

    /**
     * Call this after any data or state change. Measuring, laying out and idling the main looper
     * rebinds the rows and runs the work they posted.
     */
    fun layout() {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        recyclerView.layout(0, 0, 1080, 5000)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Throws when the position has no view holder, for example a row that is not laid out yet.
     */
    fun row(position: Int): View = recyclerView.findViewHolderForAdapterPosition(position)!!.itemView

    fun <T : View> view(position: Int, id: Int): T = row(position).findViewById(id)

    fun text(position: Int, id: Int): String = view<TextView>(position, id).text.toString()
}
