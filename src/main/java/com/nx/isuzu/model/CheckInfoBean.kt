/*
 * Carries a taskId, lastTime, vin and DtcBean list, any of which may be null.
 */
package com.nx.isuzu.model

data class CheckInfoBean(var taskId: String?,
                         var lastTime: Long?,
                         var vin: String?,
                         var dtcRecordList:List<DtcBean>?){}
