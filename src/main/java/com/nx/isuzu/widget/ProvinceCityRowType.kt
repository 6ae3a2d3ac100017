/*
 * Enumerates the two row kinds a row can have: province or city.
 */
package com.nx.isuzu.widget

enum class ProvinceCityRowType {
    PROVINCE,
    CITY
}
