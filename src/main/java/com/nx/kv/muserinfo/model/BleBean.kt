/*
 * Defines one record as a data class of read-only string fields with value equality and copy;
 * BleBeanModel carries it as its payload.
 */
package com.nx.kv.muserinfo.model

/**
 * Each field defaults to an empty string, so any argument left out reads as empty, never null.
 */
data class BleBean(
    val id: String = "",
    val isDeleted: String = "",
    val createTime: String = "",
    val updateTime: String = "",
    val factoryNo: String = "",
    val bleMacAddress: String = "",
    val keyFactor: String = "",
    val sn: String = "",
    val bleProviderNo: String = "",
    val bleSdkVersion: String = "",
    val bleHardwareVersion: String = "",
    val bleSoftwareVersion: String = "",
    val bleProtocolVersion: String = "",
    val bleDeviceId: String = "",
    val source: String = "",
    val deviceModelId: String = "",
    val vehicleId: String = "",
    val vin: String = "",
    val manufactureId: String = "",
    val status: String = "",
    val deleted: String = "",
)
