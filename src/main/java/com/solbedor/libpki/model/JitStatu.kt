package com.solbedor.libpki.model

/**
 * Four states for whether the key and the certificate exist, coded 0 to 3.
 */
object JitStatu {
    const val KEY_CERT_NOT_EXIST = 0x00 // KEY 与证书都不存在
    const val CERT_NOT_EXIST = 0x01     //证书不存在
    const val KEY_NOT_EXIST = 0X02//key 不存在 
    const val KEY_CERT_NORMAL = 0X03//key 证书都正常
}
