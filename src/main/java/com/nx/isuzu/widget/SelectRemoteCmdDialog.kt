package com.nx.isuzu.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.nx.isuzu.R
import com.nx.kv.remote.model.CmdListData

/**
 * Picks the level of a seat or steering wheel command: its child commands (off, then level 1 up),
 * with the current level checked. Confirm hands on the picked child and its command number, which
 * is the parent's number plus the child's offset from the parent code (00044 is 15, so 00046 is 17).
 */
class SelectRemoteCmdDialog(context: Context, private val item: CmdListData?) : Dialog(context) {

    interface OnClickConfirmListener {
        fun onClickConfirm(data: CmdListData?, cmd: Int)
    }

    private var onClickConfirmListener: OnClickConfirmListener? = null

    fun setOnClickConfirmListener(listener: OnClickConfirmListener): SelectRemoteCmdDialog {
        onClickConfirmListener = listener
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_select_remote_cmd)
        findViewById<TextView>(R.id.remote_cmd_title).text = item?.cmdName

        val levelGroup = findViewById<RadioGroup>(R.id.remote_cmd_levels)
        val levels = item?.child.orEmpty().sortedBy { it.cmdCode }
        // "LEVEL_2" checks the third row; "OFF" or no level checks the first.
        val current = item?.level?.removePrefix("LEVEL_")?.toIntOrNull() ?: 0
        levels.forEachIndexed { index, level ->
            val button = RadioButton(context)
            button.id = View.generateViewId()
            button.text = level.cmdName
            button.tag = level
            levelGroup.addView(button)
            if (index == current) levelGroup.check(button.id)
        }

        findViewById<View>(R.id.remote_cmd_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.remote_cmd_confirm).setOnClickListener {
            val picked = levelGroup.findViewById<RadioButton>(levelGroup.checkedRadioButtonId)?.tag as? CmdListData
            val base = PARENT_CMDS[item?.cmdCode]
            val offset = picked?.cmdCode?.toIntOrNull()?.minus(item?.cmdCode?.toIntOrNull() ?: 0)
            if (base != null && offset != null) {
                onClickConfirmListener?.onClickConfirm(picked, base + offset)
            }
            dismiss()
        }
    }

    companion object {
        /** The command numbers the remote-control list gives these parent codes. */
        private val PARENT_CMDS = mapOf("00044" to 15, "00034" to 19, "00039" to 24, "00024" to 29, "00029" to 34)
    }
}
