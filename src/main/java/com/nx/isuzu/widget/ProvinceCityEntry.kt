/*
 * Groups a province's numeric code and name with its list of cities.
 */
package com.nx.isuzu.widget

data class ProvinceCityEntry(val code: Int, val name: String, val cities: List<ProvinceCityCity>)
