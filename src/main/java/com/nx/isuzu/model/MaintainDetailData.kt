/*
 * Holds one detail record as an immutable value: timing, customer and vehicle strings, plus a
 * nested dealer record, an evaluation and settlement entries.
 */
package com.nx.isuzu.model

/**
 * Every property defaults to null, so any subset can be supplied; prices and times stay strings,
 * and the settlement list and its elements may each be null.
 */
data class MaintainDetailData(
    val appointmentTime: String? = null,
    val cause: String? = null,
    val dealerCode: String? = null,
    val dealerInfo: MaintainDetailDealerInfo? = null,
    val endTime: String? = null,
    val evaluate: MaintainDetailEvaluate? = null,
    val finishDate: String? = null,
    val hash: String? = null,
    val id: String? = null,
    val license: String? = null,
    val orderId: String? = null,
    val remark: String? = null,
    val settlement: List<MaintainDetailSettlement?>? = null,
    val startTime: String? = null,
    val status: String? = null,
    val totalPrice: String? = null,
    val type: String? = null,
    val userGender: String? = null,
    val userName: String? = null,
    val userPhone: String? = null,
    val vin: String? = null
)
