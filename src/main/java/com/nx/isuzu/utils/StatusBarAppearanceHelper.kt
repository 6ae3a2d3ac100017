/*
 * Sets the status bar's light-appearance flag for an activity through every mechanism it calls:
 * the legacy system UI flag, the insets controller, and the QMUI helpers. The public entry points
 * apply the setting once right away and again from a task posted to the decor view. The activity's
 * own setting comes from an optional owner.
 */
package com.nx.isuzu.utils

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowInsetsController
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper

object StatusBarAppearanceHelper {

    @JvmStatic
    fun apply(activity: Activity, owner: StatusBarAppearanceOwner?) {
        // A null owner falls back to true, so activities without an owner get the light-status-bar
        // setting.
        apply(activity, owner?.useLightStatusBarIcons() ?: true)
    }

    @JvmStatic
    fun apply(activity: Activity, useLightStatusBarIcons: Boolean) {
        // Returns early when there is no window or decor view yet, and then nothing is applied or
        // posted.
        val decorView = activity.window?.decorView ?: return
        applyNow(activity, decorView, useLightStatusBarIcons)

        // Runs a second time from a task posted to the decor view, after work already queued
        // there. The window is read again in case it has gone away by then.
        decorView.post {
            val currentDecorView = activity.window?.decorView ?: return@post
            applyNow(activity, currentDecorView, useLightStatusBarIcons)
        }
    }

    private fun applyNow(activity: Activity, decorView: View, useLightStatusBarIcons: Boolean) {
        // The flag is only changed on API 23 and above. OR sets the light-status-bar bit and AND
        // with its inverse clears it, leaving the other visibility bits as they were.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decorView.systemUiVisibility = if (useLightStatusBarIcons) {
                decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }

        // Both branches call the same helpers and differ only in the boolean passed.
        if (useLightStatusBarIcons) {
            applyInsetsControllerAppearance(activity, lightStatusBar = true)
            QMUIStatusBarHelper.MIUISetStatusBarLightMode(activity.window, true)
            QMUIStatusBarHelper.FlymeSetStatusBarLightMode(activity.window, true)
        } else {
            applyInsetsControllerAppearance(activity, lightStatusBar = false)
            QMUIStatusBarHelper.MIUISetStatusBarLightMode(activity.window, false)
            QMUIStatusBarHelper.FlymeSetStatusBarLightMode(activity.window, false)
        }
    }

    /**
     * Returns false below API 30 or when the window has no insets controller, and true once the
     * appearance is set.
     */
    private fun applyInsetsControllerAppearance(activity: Activity, lightStatusBar: Boolean): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return false

        val controller = activity.window.insetsController ?: return false
        val appearance = if (lightStatusBar) {
            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
        } else {
            0
        }
        // The mask limits the change to the light-status-bar bit, so passing 0 clears it without
        // touching other appearance bits.
        controller.setSystemBarsAppearance(
            appearance,
            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
        )
        return true
    }
}
