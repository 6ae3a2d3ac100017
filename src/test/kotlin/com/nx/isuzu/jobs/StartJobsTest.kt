/*
 * Drives the whole app through AppHost from its first launch: each test boots a fresh host,
 * launches it or logs in, then steps it with run, tap, type and until and asserts on the top
 * activity, the screen text, stored preferences and the user held in DataManager. The @After
 * method closes whichever host is current, so each test begins from its own boot. The private
 * extensions atLogin and confirm bundle the steps several tests repeat to reach the login screen
 * and to press the bottom bar's primary button.
 */
package com.nx.isuzu.jobs

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import backend.BackendServer
import com.nx.isuzu.AppHost
import com.nx.isuzu.R
import com.nx.isuzu.close
import com.nx.isuzu.activity.BindPhoneActivity
import com.nx.isuzu.activity.H5Activity
import com.nx.isuzu.activity.LoginActivity
import com.nx.isuzu.activity.MainTabActivity
import com.nx.isuzu.activity.WebActivity
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.launcher.PrivacyAgreementActivity
import com.nx.isuzu.loggedIn
import com.nx.isuzu.shows
import com.nx.isuzu.tap
import com.nx.isuzu.type
import com.nx.isuzu.until
import com.nx.isuzu.widget.CommonBottomButtonBarView
import com.nx.kv.commonutils.PrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The launch goes through the privacy gate to the login; SMS and QQ logins reach the main tabs; web pages. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {
    @After
    fun close() {
        // The host is reached through AppHost.current because each test creates its own inside the
        // test body; the ?. skips closing when no host is current.
        AppHost.current?.close()
    }

    @Test
    fun launchShowsThePrivacyGateAndConsentLeadsToLogin() {
        val host = AppHost().boot()
        host.launch()
        host.run(1000)
        // The consent text must be on screen while the login is not yet on top, so the gate comes
        // first; tapping the agree button must then put LoginActivity on top.
        assertTrue(host.shows("同意"))
        assertFalse(host.top() is LoginActivity)
        assertTrue(host.tap(R.id.tv_agree) is LoginActivity)
    }

    @Test
    fun smsLoginReachesTheMainTabs() {
        // The result of the full SMS login on a fresh host must be the main tab activity.
        assertTrue(AppHost().boot().loggedIn() is MainTabActivity)
    }

    @Test
    fun aLaterStartSkipsThePrivacyGateAndLogsInByCertificate() {
        val host = AppHost().boot()
        val first = host.loggedIn()
        // A second launch on the same host; the first MainTabActivity is kept so the wait below
        // can tell the new one apart by identity with !==.
        host.launch()
        val second = host.until {
            // This assertion runs each time the condition is evaluated, so the privacy gate or the
            // login showing at any point of the wait fails the test, not only at its end.
            assertFalse(host.top() is PrivacyAgreementActivity || host.top() is LoginActivity)
            host.top() is MainTabActivity && host.top() !== first
        }
        // The restored user must be the same phone the first login used.
        assertEquals("13800000001", DataManager.userInfoBean?.data?.phoneNumber)
        assertTrue(second is MainTabActivity)
    }

    @Test
    fun aMallLinkOpensTheMallOnceAndTheRecreatedMainScreenStaysOnTheTabs() {
        val host = AppHost().boot()
        host.loggedIn()
        host.launch(Uri.parse("pay.mall.example://pay/result"))
        host.until { host.top() is H5Activity }
        host.top().finish()
        // Once the mall page is finished, the main tabs must be back on top, and after recreate
        // they must still be on top after a further run, so the link does not open the mall a
        // second time.
        assertTrue(host.run(500) is MainTabActivity)
        assertTrue(host.recreate() is MainTabActivity && host.run(1000) is MainTabActivity)
    }

    @Test
    fun aStoredAccountWithoutAPhoneNumberStartsAtTheLogin() {
        val host = AppHost().boot()
        host.loggedIn()
        // Only the phone number is removed, so an account is still stored but has no number; the
        // next launch must stop at the login.
        DataManager.userInfoBean = DataManager.userInfoBean!!.apply { data!!.phoneNumber = null }
        host.launch()
        host.until { host.top() is LoginActivity }
    }

    @Test
    fun aNewQqAccountBindsAPhoneWithACodeAndReachesTheMainTabs() {
        // The property is cleared in the finally block, so it never reaches a later test, even
        // when an assertion here fails.
        System.setProperty("stub.login.qq", "openid=oQQ0000002&access_token=qq-at-0002&unionid=uQQ0000002")
        try {
            val host = AppHost().boot().atLogin()
            // The agreement box is ticked before the login entry is tapped.
            host.tap(R.id.agreementCheck, 100)
            host.tap(R.id.qqLoginEntry)
            host.until { host.top() is BindPhoneActivity }
            host.type(R.id.primaryInput, "13900000077")
            host.confirm()
            // One input field takes first the phone and then the code; the wait needs both the
            // code recorded by BackendServer for this phone and the code prompt on screen before
            // the code is typed.
            host.until { BackendServer.lastSmsCode("13900000077") != null && host.shows("请输入验证码") }
            host.type(R.id.primaryInput, BackendServer.lastSmsCode("13900000077")!!)
            Thread.sleep(800) // the button drops a second tap within 700 ms of real time
            host.confirm()
            host.until { host.top() is MainTabActivity }
            // the account the stand-in made for the bound phone carries the QQ profile
            assertEquals("13900000077" to "QQ新用户", DataManager.userInfoBean?.data?.let { it.phoneNumber to it.nickName })
        } finally {
            System.clearProperty("stub.login.qq")
        }
    }

    @Test
    fun theHiddenEnvironmentSwitchStoresTheChosenEnvironment() {
        val host = AppHost().boot().atLogin()
        // blank, but on the screen for a finger to find
        assertTrue(host.top().findViewById<View>(R.id.tvRightText).isShown)
        host.tap(R.id.tvRightText)
        // the sheet's row takes the tap on its text
        (AppHost.find(host.dialog()!!.window!!.decorView, "UAT")!!.parent as View).performClick()
        host.run(500)
        // The default of 2 makes the assertion fail if nothing is stored; 1 is the value choosing
        // UAT must leave under ENVIRONMENT.
        assertEquals(1, PrefUtils.get("ENVIRONMENT", 2))
        assertTrue(host.shows("UAT"))
    }

    @Test
    fun customerServiceOpensItsPageWithItsTitle() {
        val host = AppHost().boot()
        host.loggedIn()
        host.tap(R.id.navigation_service)
        val web = host.tap(R.id.entry_customer)
        assertTrue(web is WebActivity)
        assertTrue(host.shows("客服专家"))
        // The WebView is taken as the first child of web_layout, so this check depends on
        // WebActivity adding it there.
        val page = web.findViewById<ViewGroup>(R.id.web_layout).getChildAt(0) as WebView
        // the page is the customer-service chat of the user the stand-in logged in
        assertTrue(shadowOf(page).lastLoadedUrl.contains("web_token=" + DataManager.userInfoBean!!.data!!.hash!!))
    }

    /** Launch and the privacy consent (kept for the app's life, so the gate may not show): the login screen. */
    private fun AppHost.atLogin(): AppHost {
        launch()
        run(1000)
        // When the gate was skipped, findViewById returns null and no tap is made; the wait below
        // covers both paths.
        if (top().findViewById<View>(R.id.tv_agree) != null) tap(R.id.tv_agree)
        until { top() is LoginActivity }
        return this
    }

    private fun AppHost.confirm() {
        // The primary button is clicked directly on the bottom bar, then the host runs 1500 so the
        // request and the screen change can finish.
        top().findViewById<CommonBottomButtonBarView>(R.id.bottomBar).getPrimaryButtonView().performClick()
        run(1500)
    }
}
