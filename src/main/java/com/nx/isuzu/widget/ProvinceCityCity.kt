/*
 * Holds one city's code and name, listed inside a ProvinceCityEntry.
 */
package com.nx.isuzu.widget

data class ProvinceCityCity(val code: String, val name: String)
