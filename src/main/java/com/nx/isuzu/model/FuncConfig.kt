/*
 * Describes one function entry: an optional name, an icon id, an image flag, and a callback that
 * takes a View.
 */
package com.nx.isuzu.model

import android.view.View

data class FuncConfig(
    val funcName: String?,
    val iconId: Int?,
    val imageFix: Boolean = false,
    val callback: ((View) -> Unit)?
)
