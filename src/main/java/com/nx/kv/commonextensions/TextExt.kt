/*
 * Treats a char sequence as a phone number when it is non-null and exactly 11 characters long; the
 * characters themselves are not checked.
 */
package com.nx.kv.commonextensions

fun CharSequence?.isPhone() : Boolean {
    return if (!this.isNullOrEmpty()) {
        this.length == 11
    } else false
}
