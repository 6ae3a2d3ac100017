/*
 * Extension functions for Android views: keyboard control, padding and size changes, chainable
 * visibility changes, throttled clicks built on RxBinding click streams, ValueAnimator-driven size
 * and translation animations, view lookup, text setters and unit conversion. Most visibility and
 * click helpers return the receiver so calls can be chained on one view. Every animation helper
 * takes DURATION and INTERPOLATOR as defaults and returns an AnimatePropsWrapper, which holds null
 * when there is nothing to animate. Each "By" variant adds its offset to the current value and
 * delegates to the absolute form.
 */
package com.nx.kv.commonextensions

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.annotation.ColorRes
import android.support.annotation.IdRes
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Interpolator
import android.view.inputmethod.InputMethodManager
import android.widget.SeekBar
import android.widget.TextView

import cn.com.welsavo.aifengxing.extensions.AnimatePropsWrapper

import com.jakewharton.rxbinding2.view.clicks
import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.baselibrary.log.L

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.internals.AnkoInternals

/**
 * Default animation length in milliseconds for every animate helper below.
 */
const val DURATION = 500L
/**
 * One interpolator instance, created once, is shared as the default by all animations in this
 * file.
 */
val INTERPOLATOR = AccelerateInterpolator()

fun View.getString(stringResId: Int): String {
    return this.resources.getString(stringResId)
}

fun View.showKeyboard() {
    // requestFocus comes before showSoftInput because the input method is shown for the focused
    // view.
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    requestFocus()
    imm.showSoftInput(this, 0)
}

/**
 * Returns true only when the input method reports it hid the keyboard; a RuntimeException from the
 * lookup or call is swallowed and yields false.
 */
fun View.hideKeyboard(): Boolean {
    try {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        return imm.hideSoftInputFromWindow(windowToken, 0)
    } catch (ignored: RuntimeException) {
    }
    return false
}

/**
 * The listener stays attached and runs on every layout pass until the lambda returns true, which
 * detaches it from inside its own callback.
 */
fun View.doOnLayout(onLayout: (view: View) -> Boolean) {
    this.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            if (onLayout(v)) {
                v.removeOnLayoutChangeListener(this)
            }
        }
    })
}

fun View.setPaddingLeft(value: Int) {
    setPadding(value, paddingTop, paddingRight, paddingBottom)
}

fun View.setPaddingTop(value: Int) {
    setPadding(paddingLeft, value, paddingRight, paddingBottom)
}

fun View.setPaddingRight(value: Int) {
    setPadding(paddingLeft, paddingTop, value, paddingBottom)
}

fun View.setPaddingBottom(value: Int) {
    setPadding(paddingLeft, paddingTop, paddingRight, value)
}

fun View.setHeight(value: Int) {
    // With no layout params yet, for example before the view is attached, the call does nothing;
    // reassigning layoutParams is what makes the view request a new layout.
    if (layoutParams != null) {
        layoutParams.let {
            it.height = value
            layoutParams = it
        }
    }
}

fun View.setWidth(value: Int) {
    if (layoutParams != null) {
        layoutParams.let {
            it.width = value
            layoutParams = it
        }
    }
}

fun View.resize(width: Int, height: Int) {
    if (layoutParams != null) {
        layoutParams.let {
            it.width = width
            it.height = height
            layoutParams = it
        }
    }
}

/**
 * Builds a new list on each access, so it is a snapshot and later add or remove calls on the group
 * do not change it.
 */
val ViewGroup.children: List<View>
    get() {
        val list = ArrayList<View>()
        for (i in 0 until this.childCount) {
            list.add(this.getChildAt(i))
        }
        return list
    }

fun View.animateWidth(toValue: Int, duration: Long = DURATION, interpolator: Interpolator = INTERPOLATOR): AnimatePropsWrapper {
    // No animation runs when the width already equals the target or there are no layout params,
    // and a wrapper holding null is returned; otherwise the animator starts at once, for example
    // stepping 100 to 300 px over 500 ms.
    if (toValue != this.width && layoutParams != null) {
        val valueAnimator = ValueAnimator()
        valueAnimator.setIntValues(this.width, toValue)
        valueAnimator.duration = duration
        valueAnimator.interpolator = interpolator
        valueAnimator.addUpdateListener { updateAnimator ->
            val lp = layoutParams
            // The layout params are written back on every frame so each intermediate width
            // triggers a relayout.
            lp.width = updateAnimator.animatedValue as Int
            layoutParams = lp
        }
        valueAnimator.start()
        return AnimatePropsWrapper(valueAnimator)
    } else {
        return AnimatePropsWrapper(null)

    }
}

// Click listener that ignores repeated clicks within the given number of milliseconds.
fun <T : View> T.click(mills: Long = 700L, block: (T) -> Unit): T {
    // throttleFirst lets the first click of each window through: with 700 ms, clicks at 0, 300 and
    // 800 ms run the block at 0 and 800 only.
    clicks().throttleFirst(mills, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeBy (onNext = {block.invoke(this)})
    return this
}

/**
 * Adapts a classic OnClickListener to the throttled path; note the interval comes second here.
 */
fun <T : View> T.click(onClickListener: View.OnClickListener, mills: Long = 700L): T {
    return click(mills) {
        onClickListener.onClick(this)
    }
}


// Throttled click that only shows a hint instead of running the block while in experience mode.
fun <T : View> T.clickExperienceMode(mills: Long = 700L, block: (T) -> Unit): T {
    // The mode flag is read on each click, not at subscription time, so switching it later takes
    // effect at once.
    clicks().throttleFirst(mills, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeBy (onNext = {
        if(BaseApplication.experienceMode) showExperienceMode() else block.invoke(this)
    })
    return this
}

/**
 * Shows a short fixed message through L instead of running the click block.
 */
private fun showExperienceMode() {
    L.showShort("请先登录，体验模式不可用")
}

/**
 * The lambda's Boolean is returned to the framework as whether the long click was consumed.
 */
fun <T : View> T.longClick(block: (T) -> Boolean) {
    setOnLongClickListener { view ->
        @Suppress("UNCHECKED_CAST")
        (block(view as T))
    }
}
fun <T : View> T.show(): T {
    visibility = View.VISIBLE
    return this
}

// Plain forms of show/hide/gone for callers that pass the view; a null view is left alone.
fun show(v: View?) {
    v?.visibility = View.VISIBLE
}

fun hide(v: View?) {
    v?.visibility = View.INVISIBLE
}

fun gone(v: View?) {
    v?.visibility = View.GONE
}

// Write-only: sets the text, or hides the view with GONE when the text is empty.
var TextView.textOrGone: CharSequence?
    @Deprecated(message = "Property does not have a getter", level = DeprecationLevel.ERROR)
    get() = AnkoInternals.noGetter()
    set(str) {
        this.textOrHide(str, View.GONE)
    }

inline fun <T : View> T.showIf(condition: () -> Boolean): T {
    // The condition is evaluated only when the view is not already visible.
    if (visibility != View.VISIBLE && condition()) visibility = View.VISIBLE
    return this
}

inline fun <T : View> T.hide(): T {
    visibility = View.INVISIBLE
    return this
}

inline fun <T : View> T.hideIf(predicate: () -> Boolean): T {
    if (visibility != View.INVISIBLE && predicate()) visibility = View.INVISIBLE
    return this
}

inline fun <T : View> T.gone(): T {
    visibility = View.GONE
    return this
}

inline fun <T : View> T.goneIf(predicate: () -> Boolean): T {
    if (visibility != View.GONE && predicate()) visibility = View.GONE
    return this
}

inline fun <T : View> T.toggleVisibility(): T {
    // Both INVISIBLE and GONE become VISIBLE; only VISIBLE flips, and it goes to INVISIBLE, never
    // to GONE.
    visibility = when (visibility) {
        View.VISIBLE -> View.INVISIBLE
        else -> View.VISIBLE
    }
    return this
}



fun View.animateWidthBy(byValue: Int, duration: Long = DURATION, interpolator: Interpolator = INTERPOLATOR): AnimatePropsWrapper {
    // Target is the current width plus the offset, for example width 200 and byValue -50 animate
    // to 150.
    return animateWidth(width + byValue, duration, interpolator);
}

fun View.animateHeight(toValue: Int, duration: Long = DURATION, interpolator: Interpolator = INTERPOLATOR): AnimatePropsWrapper {
    if (toValue != this.height && layoutParams != null) {
        val valueAnimator = ValueAnimator()
        valueAnimator.setIntValues(this.height, toValue)
        valueAnimator.duration = duration
        valueAnimator.interpolator = interpolator
        valueAnimator.addUpdateListener { updateAnimator ->
            val lp = layoutParams
            lp.height = updateAnimator.animatedValue as Int
            layoutParams = lp
        }
        valueAnimator.start()
        return AnimatePropsWrapper(valueAnimator)
    } else {
        return AnimatePropsWrapper(null)
    }
}

fun View.animateHeightBy(byValue: Int, duration: Long = DURATION, interpolator: Interpolator = INTERPOLATOR): AnimatePropsWrapper {
    return animateHeight(height + byValue, duration, interpolator)
}

fun View.animateX(toValue: Float, duration: Long = DURATION, interpolator: Interpolator = INTERPOLATOR): AnimatePropsWrapper {
    // Equal target and current translation returns a wrapper holding null without creating an
    // animator.
    if (toValue == this.translationX) {
        return AnimatePropsWrapper(null)
    } else {
        val valueAnimator = ValueAnimator()
        valueAnimator.setFloatValues(this.translationX, toValue)
        valueAnimator.duration = duration
        valueAnimator.interpolator = interpolator
        // Only translationX changes, so layout is untouched and the move is purely visual.
        valueAnimator.addUpdateListener { updateAnimator -> translationX = updateAnimator.animatedValue as Float }
        valueAnimator.start()
        return AnimatePropsWrapper(valueAnimator)
    }
}

fun View.animateXBy(toValue: Float, duration: Long = DURATION, interpolator: Interpolator = INTERPOLATOR): AnimatePropsWrapper {
    return animateX(translationX + toValue, duration, interpolator)
}

fun View.animateY(toValue: Float, duration: Long = DURATION, interpolator: Interpolator = INTERPOLATOR): AnimatePropsWrapper {
    if (toValue == this.translationY) {

        return AnimatePropsWrapper(null)
    } else {
        val valueAnimator = ValueAnimator()
        valueAnimator.setFloatValues(this.translationY, toValue)
        valueAnimator.duration = duration
        valueAnimator.interpolator = interpolator
        valueAnimator.addUpdateListener { updateAnimator -> translationY = updateAnimator.animatedValue as Float }
        valueAnimator.start()
        return AnimatePropsWrapper(valueAnimator)
    }
}

fun View.animateYBy(toValue: Float, duration: Long = DURATION, interpolator: Interpolator = INTERPOLATOR): AnimatePropsWrapper {
    return animateY(translationY + toValue, duration, interpolator)
}

fun      View.getBitmap():Bitmap{
    // Captures the view at its current size in ARGB_8888; a zero width or height makes
    // Bitmap.createBitmap throw IllegalArgumentException, so call after layout.
    val  bitmap=Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888)
    var  canvas= Canvas(bitmap)
    this.draw(canvas)
    canvas.save()
    return bitmap
}

/**
 * Climbs the ancestors until one whose exact class equals parentType is found; a subclass of
 * parentType does not match the equality test.
 */
fun <T : View> View.findParent(parentType: Class<T>): T {
    var parent = this
    while (true) {
        if (parent.parent.javaClass == parentType) break
        parent = parent.parent as View
    }
    return parent.parent as T
}

fun <T : View> View.find(@IdRes id: Int): T {
    // The cast is unchecked because T is erased, so a wrong type surfaces as ClassCastException
    // where the result is used.
    return findViewById(id) as T
}

inline fun <reified T : View> View.findOptional(@IdRes id: Int): T? {
    // Reified T with as? yields null both for a missing id and for a view of another type.
    return findViewById(id) as? T
}

val View.parentAs: ViewGroup?
    get() {
        val parent = this.parent;
        // Returns null when the parent is not a ViewGroup or when there is no parent.
        return if (parent is ViewGroup) parent else null;
    }


@Suppress("NOTHING_TO_INLINE")
inline fun Context.colorRes(@ColorRes id: Int) = ContextCompat.getColor(this, id)

@Suppress("NOTHING_TO_INLINE")
inline fun View.colorRes(@ColorRes id: Int) = ContextCompat.getColor(context, id)

/**
 * A null or empty string hides the view using the given visibility (INVISIBLE or GONE) and leaves
 * the previous text in place; any other string makes it visible and sets it.
 */
fun TextView.textOrHide(str: CharSequence?, v: Int) {
    if (str.isNullOrEmpty()) {
        this.visibility = v
    } else {
        this.visibility = View.VISIBLE
        this.text = str
    }
}

fun TextView.textAndAppend(str: String, append: String?) {
    this.visibility = View.VISIBLE
    // A single space joins the two parts, for example "Price" and "10" give "Price 10"; a null or
    // empty append shows str alone.
    this.text = if (append.isNullOrEmpty()) str else "$str $append"
}

fun <T : View> T.onClick(l: (v: View) -> Unit): T {
    setOnClickListener(l)
    return this
}

fun <T : View> T.onClick(l: View.OnClickListener): T {
    setOnClickListener(l)
    return this
}

fun View.dp2px(value: Int): Int {
    val scale = this.resources.displayMetrics.density
    // Adding 0.5 before truncation rounds to nearest, for example 10 dp at density 2.75 gives 27.5
    // + 0.5 = 28 px.
    return (value * scale + 0.5f).toInt()
}

fun View.sp2px(value: Int): Int {
    // Uses scaledDensity so the user's font scale is included, with the same rounding as dp2px.
    val scale = this.resources.displayMetrics.scaledDensity
    return (value * scale + 0.5f).toInt()
}

fun View.screenWidth(): Int {
    return this.resources.displayMetrics.widthPixels
}

fun View.screenHeight(): Int {
    return this.resources.displayMetrics.heightPixels
}

/**
 * TextView gets the string or empty text for null; SeekBar gets the parsed progress; any other
 * view is left unchanged.
 */
fun View.setEText(s: String?): View {
    if (this is TextView) {
        text = s ?: ""
    } else if (this is SeekBar) {
        // Integer.parseInt throws NumberFormatException for a non-numeric string.
        progress = if (s != null) Integer.parseInt(s) else 0
    }
    return this
}

/**
 * Null values are skipped and the rest are joined with no separator, for example ("a", null, 3)
 * gives "a3"; views that are not TextViews are left alone.
 */
fun View.setEText(vararg values: Any?): View {
    if (this is TextView) {
        val sb = StringBuilder()
        for (i in values) {
            if (i != null)
                sb.append(i.toString())
        }
        text = sb.toString()
    }
    return this
}

fun ViewGroup.forEach(action: (View) -> Unit) {
    // Reads childCount once at the start of the range, so adding or removing children inside the
    // action can skip children or read past the end.
    for (i in 0 until childCount) action(getChildAt(i))
}
