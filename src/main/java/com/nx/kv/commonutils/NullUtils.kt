/*
 * Maps a null string to an empty one and returns any other string unchanged.
 */
package com.nx.kv.commonutils

object NullUtils {
    fun toString(s: String?): String {
        return s ?: ""
    }
}
