/*
 * Shows the dialog_cmd_time layout in a title-less dialog with a transparent window background,
 * pinned to the bottom of the screen at full width and content height.
 */
package com.nx.isuzu.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import com.nx.isuzu.R
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class SelectActimeDialog(
        context: Context
) :
        Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requested before initView sets the content view, because window features must be set
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        initView()

        window?.attributes?.also {
            it.gravity = Gravity.BOTTOM
            it.width = matchParent
            it.height = wrapContent
        }
    }

    private fun initView() {
        setContentView(R.layout.dialog_cmd_time)
    }
}
