/*
 * Holds mutable nullable hash and token strings, both null unless set.
 */
package com.nx.kv.muserinfo.model

data class LoginData(
    var hash: String? = null,
    var token: String? = null
)
