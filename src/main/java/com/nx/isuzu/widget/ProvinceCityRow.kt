/*
 * One display row with its section letter, type and optional owning province name.
 */
package com.nx.isuzu.widget

data class ProvinceCityRow(val sectionLetter: String, val name: String, val type: ProvinceCityRowType, val provinceName: String? = null)
