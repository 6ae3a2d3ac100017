package com.nx.isuzu.widget

/**
 * File-private; has no sectionLetter, unlike ProvinceCityRow.
 */
private data class ProvinceCityRowInput(val name: String, val type: ProvinceCityRowType, val provinceName: String? = null)
