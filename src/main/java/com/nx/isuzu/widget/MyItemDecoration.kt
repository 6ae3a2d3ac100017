package com.nx.isuzu.widget

import android.content.Context
import android.support.v7.widget.DividerItemDecoration

/**
 * List divider drawn with the drawable given to setDrawable.
 */
class MyItemDecoration(context: Context?, orientation: Int) : DividerItemDecoration(context, orientation)
