package com.nx.isuzu.widget

/**
 * Private top-level enum, so it is visible only inside this file.
 */
private enum class PickerLevel { PROVINCES, CITIES }
