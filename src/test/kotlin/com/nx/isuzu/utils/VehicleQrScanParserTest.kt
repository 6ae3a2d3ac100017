/*
 * Encrypts a parameter string as a scanned code carries it, then checks that
 * VehicleQrScanParser.parse returns the matching CarScanModel and returns null for text with no
 * usable query.
 */
package com.nx.isuzu.utils

import android.util.Base64
import com.nx.isuzu.model.CarScanModel
import com.nx.kv.commonutils.AESUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class VehicleQrScanParserTest {
    @After
    fun clearKey() {
        // Clearing the key after each test keeps it from reaching any other test.
        System.clearProperty(AESUtils.KEY_PROPERTY)
    }

    @Test
    fun onlyTheEncryptedQueryAfterTheFirstQuestionMarkIsRead() {
        System.setProperty(AESUtils.KEY_PROPERTY, "0123456789abcdef")
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec("0123456789abcdef".toByteArray(), "AES")) }
        // android.util.Base64 with NO_WRAP, so no line break ends up inside the URL.
        val query = Base64.encodeToString(cipher.doFinal("{type=2&vin=LVIN0001&deviceId=HU9}".toByteArray()), Base64.NO_WRAP)
        assertEquals(CarScanModel("2", "LVIN0001", "HU9"), VehicleQrScanParser.parse("https://qr.example/a?$query"))
        // no query, an empty one, a second question mark in front, a query that is not the cipher text
        for (text in listOf("https://qr.example/a", "https://qr.example/a?", "https://x/?b?$query", "https://x/?vin=LVIN0001", null)) {
            // The input is the assertion message, so a failure names it; a null input must give
            // null too.
            assertNull(text, VehicleQrScanParser.parse(text))
        }
    }
}
