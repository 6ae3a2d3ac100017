/*
 * Turns plain message text into styled text after trimming it, and returns an empty string for
 * null or blank input.
 */
package com.nx.isuzu.utils

import android.os.Build
import android.text.Html
import android.text.Spanned

object MessageBodyRenderer {
    fun render(source: String?): CharSequence {
        val text = source.orEmpty().trim()
        if (text.isEmpty()) {
            return ""
        }
        // HTML parsing collapses newlines, so they become <br /> to keep the line breaks.
        val html = text.replace("\n", "<br />")
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(html)
        }
    }
}
