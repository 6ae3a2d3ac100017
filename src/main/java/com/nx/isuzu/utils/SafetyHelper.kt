/*
 * Checks the app's signing certificate by hashing the first signature with SHA-256, hex-encoding
 * the digest and comparing it against a stored fingerprint. Any exception or an empty signature
 * list yields false.
 */
package com.nx.isuzu.utils

import android.content.Context
import android.content.pm.PackageManager

import com.nx.kv.baselibrary.log.L

import java.security.MessageDigest

object SafetyHelper {

    private const val sha1 = "DA:F6:4D:52:C7:E2:26:8D:29:34:5A:18:43:11:75:92:FA:DE:EF:AF:1B:AC:6F:FE:BD:37:DF:6C:7B:FA:57:08"

    fun validateAppSignature(context: Context): Boolean {
        var validateResult = false
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            val cert = packageInfo.signatures
            val md = MessageDigest.getInstance("sha-256")
            val publicKey: String
            var signatureCharsSha256 = ""
            if (cert.isNotEmpty()) {
                val digest = md.digest(cert[0].toByteArray())
                for (b in digest) {
                    // Masking with 0xff turns signed bytes into 0..255, and single digits get a
                    // leading zero. For example, 0x0A becomes "0a" and -1 becomes "ff".
                    var str = Integer.toHexString(b.toInt() and 0xff)
                    if (str.length == 1) {
                        str = "0$str"
                    }
                    signatureCharsSha256 += "$str:"
                }

                publicKey = signatureCharsSha256
                L.i("sha encrypt:$publicKey")
                // The built string is lowercase and ends with a colon, and contains with
                // ignoreCase still matches the stored uppercase form inside it.
                validateResult = publicKey.contains(sha1, true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return validateResult
    }

}
