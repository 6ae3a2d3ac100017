/*
 * Exercises QuaririaSecureKeyManager.initSecureKey against TestBackend, which each test starts
 * before it runs and stops after. The private init helper builds the configuration with the
 * backend URL from a system property, then waits through TestBackend.await for the callback to set
 * an outcome. An unknown phone must be refused with error 4009 and leave status 1. A seeded user
 * must succeed, switch status to 0 and leave a dk_tokens row with its id in the backend store.
 */
package com.quariria.key

import backend.Store
import com.nx.kv.TestBackend
import com.quariria.key.business.init.QuaririaInitConfiguration
import com.quariria.key.callback.QuaririaCallback
import com.quariria.key.exception.QuaririaException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class QuaririaSecureKeyManagerTest {
    @Before
    fun up() {
        TestBackend.start()
        // The manager is a singleton whose initialisation status would otherwise carry over from
        // an earlier test.
        QuaririaSecureKeyManager.logout()
    }

    @After
    fun down() = TestBackend.stop()

    /** Runs init as AppInitManager configures it; the outcome is "ok" or the error. */
    private fun init(mobile: String, userId: String): Any {
        // Holds "ok" from onSuccess or the QuaririaException from onError; it stays null until one
        // of them runs.
        var outcome: Any? = null
        QuaririaSecureKeyManager.initSecureKey(RuntimeEnvironment.getApplication(), QuaririaInitConfiguration.Builder()
            .setAppId("YOUR_APP_ID").setAppToken("0000").setCompanyId("1").setSession("0000")
            .setBaseUrl(System.getProperty("isuzu.backend")).setPath("/sdk/apis/v3/business/operation")
            .setMobile(mobile).setUserId(userId).build(), object : QuaririaCallback {
            override fun onSuccess() {
                outcome = "ok"
            }

            override fun onError(e: QuaririaException) {
                outcome = e
            }
        })
        return TestBackend.await { outcome }
    }

    @Test
    fun initGetsTheKeyServersTokenOnlyForAUserTheBackendKnows() {
        val refused = init("13900000009", "1")
        assertEquals(4009, (refused as QuaririaException).errorCode)
        assertEquals(1, QuaririaSecureKeyManager.getInitializationStatus())

        // The user comes from the backend's seeded Store; its hash goes in as the user id.
        val user = Store.userByPhone("13800000001")!!
        assertEquals("ok", init(user.phone, user.hash))
        assertEquals(0, QuaririaSecureKeyManager.getInitializationStatus())
        // The token row is matched on the numeric userId field against the seeded user's id.
        assertTrue(Store.table("dk_tokens").any { it.get("userId").asLong == user.id })
    }
}
