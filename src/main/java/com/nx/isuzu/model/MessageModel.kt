/*
 * Extends BaseModel with a nullable data field that carries one message page.
 */
package com.nx.isuzu.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class MessageModel(
    var data: MessageListData?
): BaseModel()
