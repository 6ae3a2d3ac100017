/*
 * Carries a nullable CarJourneySwitchInner as the data of a BaseModel subclass.
 */
package com.nx.kv.muserinfo.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class CarJourneySwitch(
    val data: CarJourneySwitchInner?
) : BaseModel()
