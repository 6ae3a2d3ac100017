/*
 * Pairs an event id from the constants below with an optional payload.
 */
package com.solbedor.libpki.util

class PkiEvent(val id: Int, val parameter: Any?) {
    /**
     * Events without data carry a null parameter.
     */
    constructor(id: Int) : this(id, null) {
    }

    companion object {
//        代表 成功 失败 加载中  的 id
        const val SUCCEED = 0x00
        const val FAILED = 0x01
        const val NORMAL = 0X02
        /**
         * Certificate apply and query events sit in the 0xA0 range, apart from the generic
         * 0x00–0x02 ids and the 0xFE/0xFF errors.
         */
        const val APPLY_CERTIFICATE = 0XA0
        const val QUERY_CERTIFICATE = 0XA1
        const val APPLY_CER_SUCCEED = 0XA2
        const val QUERY_CER_SUCCEED = 0XA3
        const val APPLY_CER_FAILED = 0XA4
        const val QUERY_CER_FAILED = 0XA5
        const val WHEN_CER_FIRST = 0XA6

        const val SDK_ERROR = 0XFF
        const val OTHER_ERROR = 0XFE


    }
}
