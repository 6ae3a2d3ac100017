/*
 * Covers decrypting scanned QR parameters and parsing them into CarScanModel. The test encrypts a
 * payload with its own AES helper and sets the key through the system property
 * AESUtils.KEY_PROPERTY. AESUtils.decrypt is expected to return null when the property is unset
 * and for text that is not cipher text. clearKey removes the property after each test so no key
 * carries over into the next one.
 */
package com.nx.kv.commonutils

import android.util.Base64
import com.nx.isuzu.model.CarScanModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class QrPayloadTest {

    private val key = "0123456789abcdef"

    /**
     * Encrypts with AES/ECB/PKCS5Padding under the key's bytes and Base64-encodes without line
     * breaks, which is the form decrypt is expected to accept.
     */
    private fun encrypt(plain: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"))
        return Base64.encodeToString(cipher.doFinal(plain.toByteArray()), Base64.NO_WRAP)
    }

    @After
    fun clearKey() {
        System.clearProperty(AESUtils.KEY_PROPERTY)
    }

    @Test
    fun qrParametersDecryptWithTheConfiguredKey() {
        val cipherText = encrypt("{type=1&vin=LVIN0001&deviceId=D9}")
        assertNull(AESUtils.decrypt(cipherText))
        System.setProperty(AESUtils.KEY_PROPERTY, key)
        assertEquals("{type=1&vin=LVIN0001&deviceId=D9}", AESUtils.decrypt(cipherText))
        assertNull(AESUtils.decrypt("not-a-cipher-text"))
    }

    @Test
    fun jsonParsesIntoModelsAndBack() {
        // The JSON is lenient, with unquoted keys and values, and the numeric type 1 lands in the
        // model as the string "1"; parsing toJson's output gives an equal model, and an empty
        // string gives null.
        val model = JsonUtils.parseObject("{type:1,vin:LVIN0001,deviceId:D9}", CarScanModel::class.java)
        assertEquals(CarScanModel("1", "LVIN0001", "D9"), model)
        assertEquals(model, JsonUtils.parseObject(JsonUtils.toJson(model), CarScanModel::class.java))
        assertNull(JsonUtils.parseObject("", CarScanModel::class.java))
    }
}
