package com.nx.jni

import android.content.Context
import android.content.pm.Signature
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host's part of installing the app as Android installs a signed APK: registers the certificate
 * the app is signed with (src/test/resources/app-signing-certificate.der, its public part only) as
 * the package's signing certificate in Robolectric's package manager. The start and the tests call
 * it before the launcher runs.
 */
object AppSigningCertificate {

    fun install(context: Context = RuntimeEnvironment.getApplication()) {
        val der = javaClass.getResourceAsStream("/app-signing-certificate.der")!!.use { it.readBytes() }
        installAs(context, der)
    }

    fun installAs(context: Context, certificate: ByteArray) {
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
            .signatures = arrayOf(Signature(certificate))
    }
}
