/*
 * Checks isPhone on a nullable String: an eleven-digit number passes, while ten digits and null
 * both fail.
 */
package com.nx.kv.commonextensions

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PhoneCheckTest {

    @Test
    fun aPhoneNumberIsElevenCharacters() {
        assertTrue("13800138000".isPhone())
        assertFalse("1380013800".isPhone())
        assertFalse(null.isPhone())
    }
}
