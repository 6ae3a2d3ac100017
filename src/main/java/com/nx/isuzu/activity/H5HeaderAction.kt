/*
 * Holds a header icon button: its drawable, size (44 dp by default) and target page.
 */
package com.nx.isuzu.activity

import android.support.annotation.DrawableRes

data class H5HeaderAction(
    @DrawableRes val iconRes: Int,
    val iconSizeDp: Int = 44,
    val url: String,
    val title: String? = null,
    val showHeader: Boolean = true
)
