/*
 * Hides the fragment's dialog, passes a fixed message to L.showShort, then saves the permission
 * state for the activity through PermissionHelper.
 */
package com.nx.isuzu.fragment.main

import android.support.v4.app.FragmentActivity
import com.nx.isuzu.utils.PermissionHelper
import com.nx.kv.baselibrary.log.L

class PermissionDeniedAction(private val activity: FragmentActivity,private val fragment:FirstFragment) : () -> Unit{
    override fun invoke() {
        fragment.hideDialog()
        L.showShort("未授权权限，部分功能不能使用!")
        PermissionHelper.savePermissionState(activity)
    }
}
