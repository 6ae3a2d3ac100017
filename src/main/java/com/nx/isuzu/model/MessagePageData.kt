package com.nx.isuzu.model

/**
 * One message of a message-center page. The screens write `read` and the list reads `isRead`:
 * both are the same flag.
 */
data class MessagePageData(
    val id: Long? = null,
    val receiverId: Long? = null,
    val title: String? = null,
    val content: String? = null,
    val contentShow: String? = null,
    val customData: String? = null,
    val sendTime: Long? = null,
    var read: Boolean? = null
) {
    val isRead: Boolean?
        get() = read
}
