/*
 * Holds base addresses as compile-time constants for the live, UAT, mock and data mall endpoints.
 * A const val is inlined into its callers at compile time, so changing one needs those callers
 * rebuilt.
 */
package com.nx.kv.commonutils

object URLConfig {

    const val Base_Url = "https://api-tsp1.carmaker.example"

    const val Base_TSP_Url = "http://203.0.113.10:8115"

    const val Base_LIVE_PKI = "https://gateway-prd.carmaker.example:8115"

    const val Base_UAT_PKI = "https://gateway-uat.carmaker.example:8114"

    /**
     * Has the same value as Base_Url.
     */
    const val Base_LIVE_Url = "https://api-tsp1.carmaker.example"
    const val Base_UAT_Url = "https://api-uat1.carmaker.example"

    const val Mock_Base_Url = "http://bu1-api.devtools.example/mock"

    const val TrafficMall_Product_Url = "https://datamall.carmaker.example"

    const val TrafficMall_UAT_Url = "https://datamall-uat.carmaker.example"
}
