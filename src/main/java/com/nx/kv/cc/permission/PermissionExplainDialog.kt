/*
 * Shows a non-cancelable text panel at the top of the screen while a permission request is
 * pending. showAt puts the title and content in the fragment's arguments and adds it by a fragment
 * transaction; onCreateView reads them back into two TextViews. onStart then styles the dialog's
 * window: transparent, pinned to the top, full width, with no dimming, not touch-modal and not
 * focusable, so the window below stays usable.
 */
package com.nx.kv.cc.permission

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.nx.kv.cc.R

/**
 * 权限说明弹窗：系统权限请求弹出时，在屏幕顶部说明申请该权限的用途。
 * It does not take touches away from the system's permission dialog below it.
 */
class PermissionExplainDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_permission_explain, container, false)
        // A missing argument sets null, which leaves the TextView empty.
        view.findViewById<TextView>(R.id.permission_explain_title).text = arguments?.getString(KEY_TITLE)
        view.findViewById<TextView>(R.id.permission_explain_content).text = arguments?.getString(KEY_CONTENT)
        return view
    }

    override fun onStart() {
        super.onStart()
        // The dialog's window exists by onStart, and these settings are applied again on every
        // start.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.TOP)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Clearing the dim flag keeps the screen below at full brightness.
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it, and
            // NOT_FOCUSABLE keeps key input from coming here.
            addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    companion object {
        /**
         * Tag under which the fragment is added to the activity's fragment manager.
         */
        private const val TAG = "PermissionExplainDialog"
        private const val KEY_TITLE = "title"
        private const val KEY_CONTENT = "content"

        /**
         * Shows the explanation over the activity and returns the dialog, which the caller dismisses once the
         * permission request has been answered.
         */
        @JvmStatic
        fun showAt(activity: FragmentActivity, title: String, content: String): PermissionExplainDialog {
            val dialog = PermissionExplainDialog()
            dialog.arguments = Bundle().apply {
                putString(KEY_TITLE, title)
                putString(KEY_CONTENT, content)
            }
            // Back presses and outside touches do not close it; only an explicit dismiss does.
            dialog.isCancelable = false
            // commitAllowingStateLoss commits even after the activity has saved its state, at the
            // cost that the add may not be restored with that state.
            activity.supportFragmentManager.beginTransaction().add(dialog, TAG).commitAllowingStateLoss()
            return dialog
        }
    }
}
