package com.nx.isuzu.widget

/**
 * Internal top-level enum, used by CommonProvinceCityPickerDialog.
 */
internal enum class PickerLevel { PROVINCES, CITIES }
