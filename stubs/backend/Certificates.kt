// Stand-in for the backend's certificate-service: a CA made at start that issues real X.509 certificates
// (BouncyCastle) for the keys in the PKCS#10 requests the app's PKI code sends, and finds them again by user.
package backend

import com.nx.kv.muserinfo.model.NewCertificate
import com.nx.kv.muserinfo.model.NewCertificateWrapper
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.BasicConstraints
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.cert.X509v3CertificateBuilder
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder
import org.bouncycastle.pkcs.PKCS10CertificationRequest
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.cert.X509Certificate
import java.util.Base64
import java.util.Date
import java.util.UUID

object Certificates : RouteGroup {
    private val provider = BouncyCastleProvider()
    private const val VALID_DAYS = 365L
    lateinit var caKey: KeyPair
        private set
    lateinit var caCert: X509Certificate
        private set

    override fun register(routes: Routes) = with(routes) {
        caKey = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val name = X500Name("CN=Vehicle App Stand-in CA,O=JIM,C=CN")
        val now = System.currentTimeMillis()
        caCert = sign(JcaX509v3CertificateBuilder(name, BigInteger.ONE, Date(now - 60_000), Date(now + 10 * VALID_DAYS * 86_400_000),
            name, caKey.public).addExtension(Extension.basicConstraints, true, BasicConstraints(true)))

        post("certificate-service/v1/certification/apply") { r ->
            val userCode = userCode(r)
            val p10 = r.b("userP10") ?: fail("180001", "缺少证书请求")
            val csr = try {
                PKCS10CertificationRequest(Base64.getMimeDecoder().decode(p10.replace(Regex("-----[A-Z ]+-----"), "")))
            } catch (e: Exception) {
                fail("180004", "证书请求格式错误")
            }
            if (!csr.isSignatureValid(JcaContentVerifierProviderBuilder().setProvider(provider).build(csr.subjectPublicKeyInfo))) {
                fail("180005", "证书请求签名无效")
            }
            val serial = BigInteger(64, java.security.SecureRandom()).abs()
            val cert = sign(X509v3CertificateBuilder(X500Name.getInstance(caCert.subjectX500Principal.encoded), serial,
                Date(System.currentTimeMillis() - 60_000), Date(System.currentTimeMillis() + VALID_DAYS * 86_400_000),
                X500Name("CN=APP_$userCode,O=JIM,C=CN"), csr.subjectPublicKeyInfo))
            val record = obj("userCode" to userCode, "certSn" to serial.toString(16),
                "certificate" to Base64.getEncoder().encodeToString(cert.encoded))
            Store.table("certificates") += record
            answer(r, record)
        }
        post("certificate-service/v1/certification/query") { r ->
            val userCode = userCode(r)
            val record = Store.table("certificates").lastOrNull { it.str("userCode") == userCode }
                ?: fail("180003", "证书不存在")
            answer(r, record)
        }
    }

    /** userInfo.userCode is "<deviceId>_<phone>"; the phone must be a user who is logged in. */
    private fun userCode(r: Req): String {
        val userCode = r.json.getAsJsonObject("userInfo")?.str("userCode") ?: fail("180001", "缺少用户信息")
        val user = Store.userByPhone(userCode.substringAfterLast('_')) ?: throw ApiError("401", "登录已过期", 401)
        if (Store.sessions.values.none { it.userId == user.id && it.state == "ACTIVE" }) throw ApiError("401", "登录已过期", 401)
        return userCode
    }

    private fun answer(r: Req, record: com.google.gson.JsonObject) = ok(NewCertificate(NewCertificateWrapper(
        r.b("transId")?.takeIf { it.isNotEmpty() } ?: UUID.randomUUID().toString(), "0", "success",
        record.str("certSn"), record.str("certificate"))))

    private fun sign(builder: X509v3CertificateBuilder): X509Certificate =
        JcaX509CertificateConverter().getCertificate(builder.build(JcaContentSignerBuilder("SHA256withRSA").build(caKey.private)))
}
