/*
 * Registers two Robolectric activities with the AppManager singleton and checks that
 * finishAllActivity puts both of them into the finishing state.
 */
package com.nx.kv.commonutils

import android.app.Activity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppManagerTest {

    @Test
    fun logoutFinishesEveryOpenActivity() {
        val first = Robolectric.buildActivity(Activity::class.java).setup().get()
        val second = Robolectric.buildActivity(Activity::class.java).setup().get()
        AppManager.getAppManager().addActivity(first)
        AppManager.getAppManager().addActivity(second)
        // Both activities were added to the same singleton, so this one call has to reach each of
        // them, and isFinishing turns true once finish has been called on an activity.
        AppManager.getAppManager().finishAllActivity()
        assertTrue(first.isFinishing && second.isFinishing)
    }
}
