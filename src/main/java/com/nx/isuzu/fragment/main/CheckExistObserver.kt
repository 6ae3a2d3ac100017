/*
 * Reacts to the safe-code existence check: it hides the loading dialog, then continues to PIN
 * confirmation, a Bluetooth connect or a command send, or offers to set a code when none exists.
 */
package com.nx.isuzu.fragment.main

import android.arch.lifecycle.Observer
import android.content.Intent

import com.nx.isuzu.activity.ConfirmSafeCodeDialogActivity
import com.nx.isuzu.activity.firstUsePin
import com.nx.kv.muserinfo.model.CheckExistCode

class CheckExistObserver(private val fragment: FirstFragment) : Observer<CheckExistCode> {
    override fun onChanged(status: CheckExistCode?) {
        fragment!!.hideDialog()
        val result = status?.data?.result
        // Only the exact string "true" counts; a null status, data or result falls to the else
        // branch.
        if ("true".equals(result)) { //等于true为存在
            // blueSafeCode, set by BluetoothClick, picks the Bluetooth path with request code 15
            // over the command path with 11.
            if (fragment!!.blueSafeCode) {
                if (firstUsePin) {
                    val intent = Intent(fragment!!.activity, ConfirmSafeCodeDialogActivity::class.java)
                    intent.putExtra("tip", "FirstFragmentDialog")
                    fragment.startActivityForResult(intent, 15)
                } else {
                    fragment.connectBlue()
                }
            } else {
                if (firstUsePin) {
                    val intent = Intent(fragment!!.activity, ConfirmSafeCodeDialogActivity::class.java)
                    intent.putExtra("tip", "FirstFragmentDialog")
                    fragment.startActivityForResult(intent, 11)
                } else {
                    fragment.sendCmd()
                }
            }
        } else { // 不存在
            fragment!!.realName {
                if (it) {
                    fragment.showSafeCodeDialog("消息提示")
                }
            }
        }
    }
}
