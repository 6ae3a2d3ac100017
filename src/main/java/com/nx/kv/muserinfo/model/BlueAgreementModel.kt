/*
 * Wraps an optional BlueAgreementBean in a BaseModel; data stays null when absent.
 */
package com.nx.kv.muserinfo.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class BlueAgreementModel(
    val data: BlueAgreementBean? = null
) : BaseModel()
