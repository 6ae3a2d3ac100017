package com.nx.isuzu.widget

/**
 * Internal; has no sectionLetter, unlike ProvinceCityRow.
 */
internal data class ProvinceCityRowInput(val name: String, val type: ProvinceCityRowType, val provinceName: String? = null)
