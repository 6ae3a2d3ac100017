package com.nx.kv.muserinfo.model

/**
 * Whether a vehicle model can receive destinations sent from the phone.
 */
data class SendToCarConfig(
    var sendToCarConfig: Boolean? = null
)
