/*
 * Holds one vehicle's record as plain strings: identifiers, chassis, engine and plate numbers,
 * owner, dealer, province, city and district codes and names, and model, series and brand, with
 * times kept unparsed.
 */
package com.nx.isuzu.model

/**
 * All fields except installDeviceInfo are nullable and default to null; installDeviceInfo has no
 * default, so every constructor call must pass it.
 */
data class CarInfoData(
    val chassisNumber: String? = null,
    val cityCode: String? = null,
    val cityName: String? = null,
    val createTime: String? = null,
    val dealerId: String? = null,
    val dealerName: String? = null,
    val districtCode: String? = null,
    val districtName: String? = null,
    val engineNumber: String? = null,
    val id: String? = null,
    val installDeviceInfo: List<Any>,
    val isDeleted: String? = null,
    val licensePlate: String? = null,
    val modelId: String? = null,
    val modelName: String? = null,
    val ownerName: String? = null,
    val provinceCode: String? = null,
    val provinceName: String? = null,
    val salesTime: String? = null,
    val seriesId: String? = null,
    val seriesName: String? = null,
    val updateTime: String? = null,
    val vehicleModelId: String? = null,
    val vehicleModelName: String? = null,
    val vin: String? = null,
    val brandId: String? = null,
    val brandName: String? = null,

    )
