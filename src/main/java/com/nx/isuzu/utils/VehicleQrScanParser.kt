/*
 * Parses a scanned vehicle QR code into a CarScanModel, or null on any failure.
 */
package com.nx.isuzu.utils

import com.google.gson.Gson
import com.nx.isuzu.model.CarScanModel
import com.nx.kv.commonutils.AESUtils

/**
 * 车辆扫码参数解析。
 * 取二维码内容中 `?` 之后的部分经 AES 解密，
 * 将 `=` 与 `&` 替换为 `:` 与 `,` 后转换成 [CarScanModel]。
 */
object VehicleQrScanParser {

    private val gson = Gson()

    fun parse(rawText: String?): CarScanModel? {
        if (rawText.isNullOrEmpty()) return null

        val markerIndex = rawText.indexOf("?")
        // Rejects text with no "?" or with "?" as its last character, since there would be no
        // payload.
        if (markerIndex < 0 || markerIndex >= rawText.length - 1) return null

        val encryptedPayload = rawText.substring(markerIndex + 1)
        // Any exception from decryption or JSON parsing is caught here, and null is returned.
        return runCatching {
            val decryptedText = AESUtils.decrypt(encryptedPayload)
            val formattedText = formatResult(decryptedText)
            if (formattedText.isEmpty()) {
                null
            } else {
                gson.fromJson(formattedText, CarScanModel::class.java)
            }
        }.getOrNull()
    }

    private fun formatResult(result: String): String {
        if (result.isEmpty()) return ""
        // Example: "a=1&b=2" becomes "a:1,b:2".
        return result.replace("=", ":", false).replace("&", ",", false)
    }
}
