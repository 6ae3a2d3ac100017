/*
 * Holds the city list response: data wraps an optional pageData list of named provinces, each with
 * its named divisions.
 */
package com.nx.kv.mlocationinfo.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

/**
 * Provinces with their cities; data is never null.
 */
data class CityListModel(
    val data: CityListData = CityListData()
) : BaseModel()

/**
 * pageData may be null when the response omits it.
 */
data class CityListData(
    val pageData: List<CityListPageData>? = null
)

data class CityListPageData(
    val name: String? = null,
    val divisions: List<CityDivision>? = null
)

data class CityDivision(
    val name: String? = null
)
