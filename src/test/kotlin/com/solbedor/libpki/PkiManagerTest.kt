/*
 * Runs PkiManager.prepare for a new phone against TestBackend and follows its progress through
 * PkiEvent notifications on RxBus. The subscriber in up records codes 0 and 160–165 and answers
 * the requests the flow posts. 160 and 161 go to LoginViewModel's apply and query calls, and 162
 * and 163 import the returned certificate into PkiManager. The tests check the order of codes,
 * then check a pkcs7Sign signature with BouncyCastle against its signer certificate and
 * Certificates.caCert. Deleting the stored certificate files makes a second prepare take the query
 * path and return the same serial number.
 */
package com.solbedor.libpki

import backend.Certificates
import com.blankj.rxbus.RxBus
import com.nx.kv.TestBackend
import com.nx.kv.TestBackend.await
import com.nx.kv.muserinfo.model.NewCertificate
import com.nx.kv.muserinfo.viewModel.LoginViewModel
import com.solbedor.libpki.util.PkiEvent
import com.tencent.mmkv.MMKV
import okhttp3.RequestBody
import org.bouncycastle.cert.X509CertificateHolder
import org.bouncycastle.cms.CMSSignedData
import org.bouncycastle.cms.SignerInformation
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Base64

/** PkiManager.prepare's flow on "pki_message", routed to the backend as the app's PkiHelper does. */
@RunWith(RobolectricTestRunner::class)
class PkiManagerTest {
    /** A phone of its own per test: PkiManager keeps its services per phone for the whole run. */
    private val phone = "139" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')
    /** The flow's codes (254, the absent pki/ assets, left out). */
    private val events = mutableListOf<Int>()
    /**
     * The login view model sends the apply and query requests that the flow asks for through
     * events 160 and 161.
     */
    private val vm = LoginViewModel()

    @Before
    fun up() {
        MMKV.initialize(RuntimeEnvironment.getApplication())
        TestBackend.start()
        TestBackend.login(phone)
        // The subscription is keyed on this test instance, and down unregisters it, so handlers do
        // not pile up from test to test.
        RxBus.getDefault().subscribe(this, PkiManager.NOTIFICATION, object : RxBus.Callback<PkiEvent>() {
            override fun onEvent(event: PkiEvent) {
                if (event.id == 0 || event.id in 160..165) events += event.id
                when (event.id) {
                    160 -> vm.applyNewCertificate(event.parameter as RequestBody)
                    161 -> vm.queryExistCertificate(event.parameter as RequestBody)
                    // The parameter is cast to NewCertificate; a null data or certificate is
                    // passed on to importCertificate as it is.
                    162, 163 -> PkiManager.getInstance().importCertificate(phone, (event.parameter as NewCertificate).data?.certificate)
                }
            }
        })
    }

    @After
    fun down() {
        RxBus.getDefault().unregister(this)
        TestBackend.stop()
    }

    /** Verifies the PKCS#7 over data with its signer's certificate, which the stand-in CA issued. */
    private fun verify(pkcs7: String?, data: ByteArray): X509CertificateHolder {
        // Decodes the Base64 PKCS#7; single() requires exactly one signer and exactly one matching
        // certificate in the bundle.
        val signed = CMSSignedData(Base64.getDecoder().decode(pkcs7))
        val signer: SignerInformation = signed.signerInfos.signers.single()
        // The signer's SignerId is used as the Selector for getMatches; the cast only fixes the
        // generic type.
        @Suppress("UNCHECKED_CAST") val cert = signed.certificates.getMatches(signer.sid as org.bouncycastle.util.Selector<X509CertificateHolder>).single()
        assertTrue(signer.verify(JcaSimpleSignerInfoVerifierBuilder().build(cert)))
        assertTrue(cert.isSignatureValid(JcaContentVerifierProviderBuilder().build(Certificates.caCert)))
        // The signed content is embedded in the structure and must equal data byte for byte.
        assertArrayEquals(data, signed.signedContent.content as ByteArray)
        return cert
    }

    @Test
    fun prepareAppliesForACertificateAndSignsWithIt() {
        PkiManager.getInstance().prepare(phone)
        // takeIf gives null until code 0 has been recorded, so await keeps waiting until then.
        await { events.takeIf { 0 in it } }
        // distinct() collapses repeats, leaving the apply path: 160, then 162, ending with 0.
        assertEquals(listOf(160, 162, 0), events.distinct()) // a started app posts the flow again
        // The subject ends in "_<phone>,O=JIM,C=CN", which ties the certificate to this test's
        // phone.
        assertTrue(verify(PkiManager.getInstance().pkcs7Sign("1001"), "1001".toByteArray()).subject.toString().endsWith("_$phone,O=JIM,C=CN"))
    }

    @Test
    fun aKeptKeyWithoutCertificateQueriesTheIssuedOne() {
        PkiManager.getInstance().prepare(phone)
        await { events.takeIf { 0 in it } }
        val first = verify(PkiManager.getInstance().pkcs7Sign("a"), "a".toByteArray())
        // Only the files under pki_<phone>/cert are deleted and the key stays, so the next prepare
        // queries (161, 163) and gets back the certificate with the same serial.
        File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "pki_$phone/cert").listFiles()!!.forEach { it.delete() }
        events.clear()
        PkiManager.getInstance().prepare(phone)
        await { events.takeIf { 0 in it } }
        assertEquals(listOf(161, 163, 0), events.distinct())
        assertEquals(first.serialNumber, verify(PkiManager.getInstance().pkcs7Sign("b"), "b".toByteArray()).serialNumber)
    }
}
