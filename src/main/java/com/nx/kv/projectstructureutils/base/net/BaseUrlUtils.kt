/*
 * Derives per-service base URLs from one shared base URL. Each method returns its argument
 * unchanged unless it exactly equals the mock host address. In that case it appends that service's
 * own numeric path segment, and the methods differ only in that segment.
 */
package com.nx.kv.projectstructureutils.base.net

/**
 * desc   :baseUrl 创建
 */
object BaseUrlUtils {

    /**
     * 用户中心
     */
    fun toUserCenterBaseUrl(baseUrl : String): String{
        var newBaseUrl = baseUrl
        // The match is an exact string comparison, so a trailing slash or any other variation of
        // the mock address gets no suffix.
        if (newBaseUrl == "http://mock-api.example/mock") {
            newBaseUrl = "$newBaseUrl/43"
        }
        return newBaseUrl
    }

    /**
     * 用户车辆生命周期管理
     */
    fun toUserVehicleLifecycleBaseUrl(baseUrl : String): String{
        var newBaseUrl = baseUrl
        if (newBaseUrl == "http://mock-api.example/mock") {
            newBaseUrl = "$newBaseUrl/67"
        }
        return newBaseUrl
    }

    /**
     * 通用领域
     */
    fun toGenericDomainBaseUrl(baseUrl : String): String{
        var newBaseUrl = baseUrl
        if (newBaseUrl == "http://mock-api.example/mock") {
            newBaseUrl = "$newBaseUrl/73"
        }
        return newBaseUrl
    }

    /**
     * 行程领域
     */
    fun toVehicleJourneyBaseUrl(baseUrl : String): String{
        var newBaseUrl = baseUrl
        if (newBaseUrl == "http://mock-api.example/mock") {
            newBaseUrl = "$newBaseUrl/77"
        }
        return newBaseUrl
    }

    /**
     * 车辆中心
     */
    fun toVehicleCenterBaseUrl(baseUrl : String): String{
        var newBaseUrl = baseUrl
        if (newBaseUrl == "http://mock-api.example/mock") {
            // Same rule as the other methods; only the appended segment differs, so editing it
            // moves just this service's mock calls.
            newBaseUrl = "$newBaseUrl/55"
        }
        return newBaseUrl
    }

    /**
     * 远程领域
     */
    fun toRemoteServiceBaseUrl(baseUrl : String): String{
        var newBaseUrl = baseUrl
        if (newBaseUrl == "http://mock-api.example/mock") {
            newBaseUrl = "$newBaseUrl/92"
        }
        return newBaseUrl
    }

    /**
     * 电子围栏
     */
    fun toFenceServiceBaseUrl(baseUrl : String): String{
        var newBaseUrl = baseUrl
        if (newBaseUrl == "http://mock-api.example/mock") {
            newBaseUrl = "$newBaseUrl/81"
        }
        return newBaseUrl
    }

    /**
     * 车辆维保
     */
    fun toMaintenanceServiceBaseUrl(baseUrl : String): String{
        var newBaseUrl = baseUrl
        if (newBaseUrl == "http://mock-api.example/mock") {
            newBaseUrl = "$newBaseUrl/120"
        }
        return newBaseUrl
    }

    /**
     * 消息中心
     */
    fun toMessageCenterBaseUrl(baseUrl : String): String{
        var newBaseUrl = baseUrl
        if (newBaseUrl == "http://mock-api.example/mock") {
            newBaseUrl = "$newBaseUrl/106"
        }
        return newBaseUrl
    }
}
