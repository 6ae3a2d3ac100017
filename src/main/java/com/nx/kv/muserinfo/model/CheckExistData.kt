/*
 * Holds the single nullable result string that is carried inside CheckExistCode.
 */
package com.nx.kv.muserinfo.model

data class CheckExistData(
    var result: String? = null
)
