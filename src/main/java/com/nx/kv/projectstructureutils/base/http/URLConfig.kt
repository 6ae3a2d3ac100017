/*
 * Holds the environment base URLs, the active base URL and a mock endpoint as mutable strings in
 * one shared object, so any assignment changes them app-wide.
 */
package com.nx.kv.projectstructureutils.base.http

/**
 *
 *@Description BaseUrl配置中心
 */
object URLConfig {
    var Base_TSP_Url: String = "http://203.0.113.10:8115"
    var Base_UAT_Url: String = "https://api-uat1.vehicle-platform.example"
    /**
     * Base_Url starts out with this same live address.
     */
    var Base_LIVE_Url: String = "https://api-tsp1.vehicle-platform.example"

    /**
     *  动态切换baseurl
     */
    var Base_Url: String = "https://api-tsp1.vehicle-platform.example"
    var Mock_Base_Url: String = "http://mock-api.example/mock"
}
