/*
 * Checks certificate apply and query through LoginViewModel against TestBackend. Replies arrive as
 * PkiEvent objects on the RxBus tag "pki_message"; up collects them into events, and down
 * unsubscribes. certificateOf waits for the event with a given id and decodes its Base64 DER
 * certificate. The test makes an RSA key pair and a PKCS#10 request, has a certificate issued and
 * checks it against the backend CA, then queries by subject.
 */
package com.nx.kv.muserinfo.viewModel

import backend.Certificates
import com.blankj.rxbus.RxBus
import com.nx.kv.TestBackend
import com.nx.kv.TestBackend.await
import com.nx.kv.muserinfo.model.NewCertificate
import com.solbedor.libpki.util.PkiEvent
import com.solbedor.libpki.util.PkiUtils
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.KeyPairGenerator
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class CertificateTest {
    private val events = mutableListOf<PkiEvent>()

    @Before
    fun up() {
        TestBackend.start()
        RxBus.getDefault().subscribe(this, "pki_message", object : RxBus.Callback<PkiEvent>() {
            override fun onEvent(event: PkiEvent) {
                events += event
            }
        })
    }

    @After
    fun down() {
        RxBus.getDefault().unregister(this)
        TestBackend.stop()
    }

    /**
     * Builds the request JSON from certType, transId and the userCode, plus any extra fields
     * passed in.
     */
    private fun request(userCode: String, vararg more: Pair<String, Any>) = PkiUtils.toJson(hashMapOf("certType" to "12",
        "transId" to "", "userInfo" to hashMapOf("userCode" to userCode), *more))

    private fun certificateOf(id: Int): X509Certificate {
        val event = await { events.firstOrNull { it.id == id } }
        val der = Base64.getDecoder().decode((event.parameter as NewCertificate).data?.certificate)
        return CertificateFactory.getInstance("X.509").generateCertificate(der.inputStream()) as X509Certificate
    }

    @Test
    fun applyIssuesACertificateForTheSentKeyAndQueryFindsIt() {
        TestBackend.login("13800000001")
        // The request is signed with SHA256withRSA using the new private key, but its CN is not
        // what ends up in the certificate.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        val csr = JcaPKCS10CertificationRequestBuilder(X500Name("CN=0987654321"), keys.public)
            .build(JcaContentSignerBuilder("SHA256withRSA").build(keys.private))
        val vm = LoginViewModel()
        vm.applyNewCertificate(request("device-1_13800000001", "userP10" to Base64.getEncoder().encodeToString(csr.encoded)))
        val issued = certificateOf(162)
        issued.verify(Certificates.caCert.publicKey)
        assertEquals(keys.public, issued.publicKey)
        // The issued subject is built from the userCode with an APP_ prefix, plus O=JIM and C=CN,
        // not from the CN in the request.
        assertEquals("CN=APP_device-1_13800000001,O=JIM,C=CN", X500Name.getInstance(issued.subjectX500Principal.encoded).toString())

        vm.queryExistCertificate(request("device-1_13800000001", "subject" to "/CN=APP_device-1_13800000001,O=JIM,C=CN"))
        // Querying the same subject returns the issued certificate under event id 163, matched by
        // serial number.
        assertEquals(issued.serialNumber, certificateOf(163).serialNumber)
        // A subject for a device that had nothing issued in this test is answered with event id
        // 165 instead.
        vm.queryExistCertificate(request("device-2_13800000001", "subject" to "/CN=APP_device-2_13800000001,O=JIM,C=CN"))
        await { events.firstOrNull { it.id == 165 } }
    }
}
