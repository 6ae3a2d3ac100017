// Stand-in for the analytics SDK's event model base (com.quariria.ares, not in the tree): the field that
// app/analytics/model sets.
package com.quariria.ares.analytics.model

open class AnalyticsModel {
    @JvmField
    protected var type: String? = null
}
