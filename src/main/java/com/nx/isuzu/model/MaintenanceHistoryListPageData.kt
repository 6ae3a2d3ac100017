/*
 * Holds one maintenance history list entry as a plain value.
 */
package com.nx.isuzu.model

/**
 * Every property is nullable with a null default, so callers may omit any of them, and the
 * generated equality compares all fifteen fields.
 */
data class MaintenanceHistoryListPageData(
    val appointmentTime: String? = null,
    val dealerCode: String? = null,
    val dealerInfo: DealerInfo? = null,
    val hash: String? = null,
    val id: String? = null,
    val license: String? = null,
    val orderId: String? = null,
    val remark: String? = null,
    val status: String? = null,
    val type: String? = null,
    val userGender: String? = null,
    val userName: String? = null,
    val userPhone: String? = null,
    val vin: String? = null,
    val cause: String?=null
)
