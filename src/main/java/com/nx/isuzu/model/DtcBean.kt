/*
 * Holds one fault record for an ECU, with the fault code, symptom, detected value, warning value
 * and timestamps, all kept as strings.
 */
package com.nx.isuzu.model

/**
 * isDeleted is the only non-nullable property; operatingAdviseSet defaults to null, so it can be
 * left out when constructing.
 */
data class DtcBean(
    var domain: String?,
    var ecuName: String?,
    var ecuEn: String?,
    var signResults: String?,// 故障现象
    var signValue: String?,// 检测值
    var signWarning: String?,// 预警值
    var signalNumber: String?,// 故障码
    var createTime: String?,
    var updateTime: String?,
    var ecuEnShow: String?,
    var healthId: Int?,
    var isDeleted:Int,
    var operatingAdvise: String?, // 操作建议原文
    var operatingAdviseSet: ArrayList<String>? = null
)
