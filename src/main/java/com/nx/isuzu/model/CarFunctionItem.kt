/*
 * Item with fixed id and title, whose icon, subtitle, visibility and click listener can change
 * after creation.
 */
package com.nx.isuzu.model

import android.view.View

/**
 * Generated equals and hashCode include the var fields and listener, so mutating them changes
 * comparisons.
 */
data class CarFunctionItem(
    val id: String,
    var iconRes: Int,
    val title: String,
    var subtitle: String? = null,
    var visible: Boolean = true,
    var onClickListener: View.OnClickListener? = null
)
