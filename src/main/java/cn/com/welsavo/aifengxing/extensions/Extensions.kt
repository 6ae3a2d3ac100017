package cn.com.welsavo.aifengxing.extensions

import android.content.Context
import android.support.annotation.ColorRes
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.widget.TextView
import app.analytics.log.AnalyticsLogger

/**
 * Records an analytics event (a page "P" or button "B" id) under the event tag.
 */
fun Context.eventId(id: String) {
    AnalyticsLogger.logInfo("AnalyticsTagEvent", id)
}

fun Fragment.eventId(id: String) {
    AnalyticsLogger.logInfo("AnalyticsTagEvent", id)
}

// The plain forms share the JVM signatures of the extensions above, hence their own JVM names.
@JvmName("eventIdOf")
fun eventId(context: Context, id: String) = context.eventId(id)

@JvmName("eventIdOf")
fun eventId(fragment: Fragment, id: String) = fragment.eventId(id)

/**
 * Shows [value], or [default] when it is null or empty.
 */
fun TextView.textOrDefault(value: CharSequence?, default: CharSequence) {
    text = if (value.isNullOrEmpty()) default else value
}

fun Fragment.color(@ColorRes id: Int): Int = ContextCompat.getColor(requireContext(), id)

fun Fragment.dp2px(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()
