/*
 * Builds traffic-mall page URLs from a base host. A system property overrides the host; otherwise
 * the stored environment setting picks it.
 */
package com.nx.isuzu.utils

import com.nx.kv.commonutils.PrefUtils

object TrafficMallUrls {

    /**
     * Recomputed on every read, so a change to the property or preference shows up in the next
     * URL.
     */
    val index: String
        get() = "${baseUrl()}/traffic-mall/index"

    val orders: String
        get() = "${baseUrl()}/traffic-mall/orders"

    // Environment 2 selects the production host; anything else uses the UAT host.
    private fun baseUrl(): String {
        System.getProperty("isuzu.backend")?.let { return it }
        // An unset preference defaults to 2, so a fresh install resolves to the production host.
        val environment = PrefUtils.get<Int>("ENVIRONMENT", 2)
        return if (environment == 2) {
            "https://datamall.vendor.example"
        } else {
            "https://datamall-uat.vendor.example"
        }
    }
}
