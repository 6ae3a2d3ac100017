/*
 * Activity base whose coroutines run on the main dispatcher under a SupervisorJob. That job is
 * cancelled in onDestroy, so launched work ends with the activity, and one failing child does not
 * cancel the others. The status bar appearance is reapplied each time the window gains focus,
 * asking for light icons.
 */
package com.nx.isuzu.base

import android.support.v7.app.AppCompatActivity
import com.nx.isuzu.utils.StatusBarAppearanceHelper
import com.nx.isuzu.utils.StatusBarAppearanceOwner
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

open class ScopedActivity : AppCompatActivity(), CoroutineScope, StatusBarAppearanceOwner {
    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            StatusBarAppearanceHelper.apply(this, this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    override fun useLightStatusBarIcons() = true
}
