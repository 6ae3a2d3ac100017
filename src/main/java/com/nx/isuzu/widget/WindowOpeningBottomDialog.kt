/*
 * Shows a bottom sheet for choosing how far to open the windows, with its content built in code.
 * onCreate hides the base dialog's title header and bottom button bar. It then stacks a title, a
 * hint line and three pill-shaped options in a vertical column and passes that column to
 * setDialogContentView. Clicking an option dismisses the dialog and then passes its command string
 * to onSelected. The cancel option has no command, so it only dismisses.
 */
package com.nx.isuzu.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.nx.kv.remote.R

class WindowOpeningBottomDialog(
    context: Context,
    private val onSelected: (String) -> Unit,
) : CommonBaseBottomDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hides the grandparent of tv_title, the whole header container. If that parent is null or
        // not a View, nothing is hidden.
        findViewById<View>(R.id.tv_title).parent?.parent.let { parent ->
            (parent as? View)?.visibility = View.GONE
        }
        bottomButtonBarView.visibility = View.GONE
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(18), dp(32), dp(18), dp(40))
        }

        // Title
        val titleBar = label("打开车窗", 16f, Color.BLACK).apply {
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        }
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        root.addView(titleBar, LinearLayout.LayoutParams(-1, -2))
        root.addView(label("将同时打开四扇车窗，请选择打开程度", 14f, Color.argb(191, 0, 0, 0)).apply {
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                topMargin = dp(12)
            }
        })

        // The command string is handed to onSelected unchanged.
        addOption(root, "完全打开(100%)", dp(24), "00051")
        addOption(root, "开缝透气（大约一指）", dp(12), "00052")
        addOption(root, "取消", dp(12), null)

        setDialogContentView(root)
    }

    private fun addOption(parent: LinearLayout, title: String, topMargin: Int, command: String?) {
        val button = label(title, 16f, Color.BLACK).apply {
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#F6F7F8"))
                // A 999dp radius is larger than half of any button height, so both ends round
                // fully into a pill.
                cornerRadius = dp(999).toFloat()
            }
            setPadding(dp(8), dp(16), dp(8), dp(16))
            setOnClickListener {
                dismiss()
                command?.let(onSelected)
            }
        }
        parent.addView(button, LinearLayout.LayoutParams(-1, -2).apply {
            this.topMargin = topMargin
        })
    }

    private fun label(text: String, textSize: Float, color: Int): TextView {
        return TextView(context).apply {
            this.text = text
            gravity = Gravity.CENTER
            setTextColor(color)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
            includeFontPadding = false
        }
    }

    private fun dp(value: Int): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 18dp at density
        // 2.75 gives 49.5, which becomes 50.
        return (value * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
