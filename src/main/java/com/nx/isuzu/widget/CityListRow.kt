/*
 * Pairs a city name with its section letter for one list row.
 */
package com.nx.isuzu.widget

data class CityListRow(
    val sectionLetter: String,
    val cityName: String
)
