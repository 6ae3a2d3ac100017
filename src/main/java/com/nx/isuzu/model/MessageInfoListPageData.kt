/*
 * Holds one message record; every field is nullable and defaults to null, so an instance still
 * builds from partial data.
 */
package com.nx.isuzu.model

/**
 * Only isRead is mutable, so the read state can change after creation.
 */
data class MessageInfoListPageData(
    val channels: List<String?>? = null,
    val content: String? = null,
    val contentShow: String? = null,
    val createBy: String? = null,
    val createTime: String? = null,
    val customData: String? = null,
    val id: String? = null,
    var isRead: String? = null,
    val messageType: String? = null,
    val sendPerson: String? = null,
    val sendTime: String? = null,
    val sendType: String? = null,
    val status: String? = null,
    val title: String? = null,
    val updateBy: String? = null,
    val receiverId: String? = null
)
