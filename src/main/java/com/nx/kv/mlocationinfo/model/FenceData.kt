/*
 * Holds one optional fence id, which defaults to null.
 */
package com.nx.kv.mlocationinfo.model

data class FenceData(
    var id: String? = null
)
