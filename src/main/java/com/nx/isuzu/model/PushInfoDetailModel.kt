/*
 * Holds one push message's details as an immutable value, with the creation and send times kept as
 * nested time objects rather than flat text.
 */
package com.nx.isuzu.model

/**
 * Only channels must be supplied; every other field defaults to null, and counts and flags are
 * stored as text.
 */
data class PushInfoDetailModel(
    val channels: List<String>,
    val content: String? = null,
    val createBy: String? = null,
    val createTime: PushInfoDetailCreateTime? = null,
    val customData: String? = null,
    val id: String? = null,
    val isRead: String? = null,
    val messageType: String? = null,
    val messageTypeCode: String? = null,
    val msgTransactionId: String? = null,
    val receiverCount: String? = null,
    val receiverId: String? = null,
    val receiverType: String? = null,
    val remark: String? = null,
    val sendPerson: String? = null,
    val sendTime: PushInfoDetailSendTime? = null,
    val sendType: String? = null,
    val status: String? = null,
    val title: String? = null,
    val updateBy: String? = null
)
