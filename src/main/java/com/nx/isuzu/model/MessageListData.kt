/*
 * Holds one page of messages with nullable paging counts; pageData has no default, so callers must
 * pass it.
 */
package com.nx.isuzu.model

data class MessageListData(
    var pageData: List<MessagePageData>?,
    var pageIndex: Int? = null,
    var pageSize: Int? = null,
    var totalCount: Int? = null,
    var totalPage: Int? = null
)
