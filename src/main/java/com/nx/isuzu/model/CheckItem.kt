/*
 * Defaults leave expand false, status 0, animating -1 and both advice fields null.
 */
package com.nx.isuzu.model

data class CheckItem(var item: String?,var expand: Boolean = false, var status: Int = 0, var animating: Int = -1, var operatingAdvise: String? = null, var operatingAdviseSet: ArrayList<String>? = null) {}
