/*
 * Carries three nullable fields declared var, so callers can change them after construction.
 */
package com.nx.isuzu.model

data class TraceObject(
    var vin: String?,
    var status: Boolean?,
    var listenable: Long?,
)
