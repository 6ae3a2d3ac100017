package com.nx.isuzu.model

/**
 * 消息分类汇总数据类
 */
data class MessageCategorySummary(
    val messageType: Int,
    val latestMessage: MessagePageData?,
    val unreadCount: Int,
    val messages: List<MessagePageData>
)
