/*
 * Builds a QMUI tip dialog with the given word, shows it, allows back-key cancel, and returns it
 * so the caller can dismiss it.
 */
package com.nx.kv.cc.widget

import android.content.Context
import com.nx.kv.cc.qmui.widget.dialog.QMUITipDialog

//加载提示弹窗工具类
object DialogUtil {
    //显示可取消的加载提示弹窗
    fun showDialog(
        context: Context,
        title: String? = "加载中..."
    ): QMUITipDialog {
        val tipDialog = QMUITipDialog.Builder(context)
            .setTipWord(title)
            .setIconType(1)
            .create()
        tipDialog.show()
        tipDialog.setCancelable(true)
        return tipDialog
    }
}
