/*
 * Holds one page of message entries, with paging counters stored as nullable strings.
 */
package com.nx.isuzu.model

data class MessageInfoListData ( val pageData: List<MessageInfoListPageData>, val pageIndex:String? = null,val pageSize:String? = null,val totalCount:String? = null,val totalPage:String? = null )
