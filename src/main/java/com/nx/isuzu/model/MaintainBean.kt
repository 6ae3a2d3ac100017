/*
 * Holds one maintenance or repair appointment record, parcelable for passing between Android
 * components; getters derive display text from the type code and optional dealer info.
 */
package com.nx.isuzu.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MaintainBean(
    var id: Int = 0,
    var createTime: Long = 0,
    var updateTime: Long = 0,
    var accountId: Int = 0,
    var vin: String? = null,
    var type: String? = null,
    var status: String? = null,
    var appointmentTime: Long = 0,
    var userName: String? = null,
    var userGender: String? = null,
    var userPhone: String? = null,
    var license: String? = null,
    var orderId: String? = null,
    var dealerId: Int = 0,
    var dealerInfo: DealerInfoBean? = null,
    var evaluateCount: Int = 0,
    var remark: String? = null
) : Parcelable {
    /**
     * Any value other than exactly "MAINTAIN", including null, gets the repair label.
     */
    val typeName get() = if(type == "MAINTAIN") "保养" else "维修"
    /**
     * Shows a dash placeholder when either dealerInfo or its name is null.
     */
    val dealerName get() = dealerInfo?.name ?: "- -"
    val dealerAddress get() = dealerInfo?.address ?: "- -"
    /**
     * Any nonzero count, including negative, counts as evaluated.
     */
    fun hasEvaluate() = evaluateCount != 0
}
