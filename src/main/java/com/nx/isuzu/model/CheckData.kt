/*
 * Holds one check's ids, source, lastTime, DomainContainer list, result and failedReason, all of
 * them nullable.
 */
package com.nx.isuzu.model

data class CheckData(
    var id: Int?,
    var vin: String?,
    var source:String?,
    var taskId: String?,
    var lastTime: Long?,
    var dtcRecordList:List<DomainContainer>?,
    var result:String?,
    var failedReason:String?){}
