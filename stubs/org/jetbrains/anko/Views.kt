// Stand-in for the Anko library's sdk25 views and dimensions (org.jetbrains.anko, not served):
// the members the app calls.
package org.jetbrains.anko

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.jetbrains.anko.internals.AnkoInternals

val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

/** Density-independent pixels to pixels. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun View.dip(value: Int): Int = context.dip(value)

var View.backgroundColor: Int
    @Deprecated("Property does not have a getter", level = DeprecationLevel.ERROR)
    get() = AnkoInternals.noGetter()
    set(v) = setBackgroundColor(v)

var View.backgroundDrawable: Drawable?
    get() = background
    set(value) { background = value }

var View.leftPadding: Int
    get() = paddingLeft
    set(value) = setPadding(value, paddingTop, paddingRight, paddingBottom)

var TextView.textColor: Int
    @Deprecated("Property does not have a getter", level = DeprecationLevel.ERROR)
    get() = AnkoInternals.noGetter()
    set(v) = setTextColor(v)

var TextView.textColorResource: Int
    @Deprecated("Property does not have a getter", level = DeprecationLevel.ERROR)
    get() = AnkoInternals.noGetter()
    set(colorId) = setTextColor(ContextCompat.getColor(context, colorId))

var ImageView.imageResource: Int
    @Deprecated("Property does not have a getter", level = DeprecationLevel.ERROR)
    get() = AnkoInternals.noGetter()
    set(v) = setImageResource(v)

/** The context that views created in [this] manager use. */
fun ViewManager.dslContext(): Context = when (this) {
    is ViewGroup -> context
    else -> throw IllegalStateException("$this is not a ViewGroup")
}

/** Adds the new view to [this] manager, with the layout params it already has, if any. */
fun <T : View> ViewManager.addDslView(view: T): T {
    // Anko also accepts an AnkoContext and throws for any other manager that is not a ViewGroup;
    // this stub instead adds the view to such a manager, using the view's own layout params or
    // wrap-content ones.
    when (this) {
        is ViewGroup -> addView(view)
        else -> addView(view, view.layoutParams ?: ViewGroup.LayoutParams(wrapContent, wrapContent))
    }
    return view
}

inline fun ViewManager.textView(init: TextView.() -> Unit): TextView = addDslView(TextView(dslContext()).apply(init))

inline fun ViewManager.imageView(init: ImageView.() -> Unit): ImageView = addDslView(ImageView(dslContext()).apply(init))

open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {

    fun <T : View> T.lparams(
        width: Int = wrapContent,
        height: Int = wrapContent,
        init: LinearLayout.LayoutParams.() -> Unit = {}
    ): T {
        layoutParams = LinearLayout.LayoutParams(width, height).apply(init)
        return this
    }
}
