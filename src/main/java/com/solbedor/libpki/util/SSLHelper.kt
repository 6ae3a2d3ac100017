package com.solbedor.libpki.util

import java.io.InputStream
import java.security.KeyStore
import java.security.cert.CertificateFactory
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object SSLHelper {
    class SSLParams(val sSLSocketFactory: SSLSocketFactory, val trustManager: X509TrustManager)

    /**
     * Trusts the given (PEM or DER) certificates and presents the client key of the PKCS#12 stream,
     * opened with password.
     */
    @JvmStatic
    fun getSslSocketFactory(certificates: Array<InputStream>, pfx: InputStream, password: String): SSLParams {
        val trusted = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null) }
        val factory = CertificateFactory.getInstance("X.509")
        certificates.forEach { stream ->
            factory.generateCertificates(stream).forEach { trusted.setCertificateEntry("root" + trusted.size(), it) }
        }
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trusted) }
        val client = KeyStore.getInstance("PKCS12").apply { load(pfx, password.toCharArray()) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(client, password.toCharArray()) }
        val context = SSLContext.getInstance("TLS").apply { init(keys.keyManagers, trust.trustManagers, null) }
        return SSLParams(context.socketFactory, trust.trustManagers[0] as X509TrustManager)
    }
}
