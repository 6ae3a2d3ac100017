package com.nx.isuzu.jobs

import com.nx.isuzu.AppHost
import com.nx.isuzu.R
import com.nx.isuzu.activity.LoginActivity
import com.nx.isuzu.activity.MainTabActivity
import com.nx.isuzu.loggedIn
import com.nx.isuzu.shows
import com.nx.isuzu.tap
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J01–J03: the launch goes through the privacy gate to the login, and an SMS login reaches the main tabs. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {
    @Test
    fun launchShowsThePrivacyGateAndConsentLeadsToLogin() {
        val host = AppHost().boot()
        host.launch()
        host.run(1000)
        assertTrue(host.shows("同意"))
        assertFalse(host.top() is LoginActivity)
        assertTrue(host.tap(R.id.tv_agree) is LoginActivity)
    }

    @Test
    fun smsLoginReachesTheMainTabs() {
        assertTrue(AppHost().boot().loggedIn() is MainTabActivity)
    }
}
