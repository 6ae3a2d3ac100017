/*
 * Checks SignatureUtils.verify against the signing certificate Robolectric's package manager
 * reports for the app. It fails with no certificate installed, passes with the app's own
 * certificate installed by AppSigningCertificate, and fails again once other bytes replace it. The
 * three steps run in order on one shared application context.
 */
package com.nx.jni

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SignatureUtilsTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun onlyTheAppsOwnCertificatePasses() {
        assertFalse("unsigned package", SignatureUtils.verify(context))
        AppSigningCertificate.install(context)
        assertTrue("signed with the app's certificate", SignatureUtils.verify(context))
        AppSigningCertificate.installAs(context, "another signer".toByteArray())
        assertFalse("signed with another certificate", SignatureUtils.verify(context))
    }
}
