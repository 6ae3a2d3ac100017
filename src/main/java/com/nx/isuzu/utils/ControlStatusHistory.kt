/*
 * Tracks each vehicle's latest control states, keyed by its trimmed, upper-cased vin. update
 * stores state snapshots, and confirm records open or close actions ordered by numbers from
 * nextSequence. selected then picks which open control to show, and clear resets everything.
 */
package com.nx.isuzu.utils

import java.util.Locale

class ControlStatusHistory {
    private class Vehicle {
        var timestamp: Long? = null
        var windowVenting = false
        var states: Map<ControlStatus, ControlState> = emptyMap()
        val openings = mutableMapOf<ControlStatus, Long>()
        val settled = mutableMapOf<ControlStatus, Long>()
    }

    private val vehicles = mutableMapOf<String, Vehicle>()
    private var sequence = 0L

    fun nextSequence(): Long = ++sequence

    fun update(
        vin: String,
        timestamp: Long?,
        states: Map<ControlStatus, ControlState>,
        windowVenting: Boolean = false
    ): Boolean {
        val vehicle = vehicle(vin)
        val previous = vehicle.timestamp
        // Once a timestamp is stored, a null or older timestamp is rejected. An equal one is
        // accepted. For example, with 100 stored, 90 returns false and 100 replaces the snapshot.
        if (previous != null && (timestamp == null || timestamp < previous)) return false
        vehicle.timestamp = timestamp
        vehicle.states = states.toMap()
        vehicle.windowVenting = windowVenting
        // Any control now reported CLOSED loses its recorded opening, so a stale confirmation
        // cannot win selection.
        states.forEach { (status, state) ->
            if (state == ControlState.CLOSED) vehicle.openings.remove(status)
        }
        return true
    }

    fun confirm(vin: String, status: ControlStatus, opening: Boolean, order: Long) {
        val vehicle = vehicle(vin)
        // A missing entry counts as 0, so only orders above the highest seen for this status
        // apply. After order 5, order 3 is ignored.
        if (order <= vehicle.settled[status].orZero()) return
        vehicle.settled[status] = order
        when {
            // An opening is recorded only if the current snapshot already shows this control OPEN.
            opening && vehicle.states[status] == ControlState.OPEN -> {
                vehicle.openings[status] = order
            }
            !opening -> vehicle.openings.remove(status)
        }
    }

    fun selected(vin: String): ControlStatus? {
        val vehicle = vehicles[key(vin)] ?: return null
        // Among recorded openings still OPEN, the largest order wins. Otherwise the fixed priority
        // list below decides.
        vehicle.openings.filter { vehicle.states[it.key] == ControlState.OPEN }
            .maxByOrNull { it.value }
            ?.let { return it.key }
        return listOf(
            ControlStatus.TRUNK,
            ControlStatus.WINDOW,
            ControlStatus.LOCK,
            ControlStatus.ENGINE
        ).firstOrNull { vehicle.states[it] == ControlState.OPEN }
    }

    fun selectedLabel(vin: String): String? {
        val selected = selected(vin) ?: return null
        // Only WINDOW has the venting label variant.
        if (selected == ControlStatus.WINDOW && vehicles[key(vin)]?.windowVenting == true) {
            return "车窗已开缝"
        }
        return selected.label
    }

    fun clear() {
        vehicles.clear()
        sequence = 0L
    }

    private fun Long?.orZero(): Long = this ?: 0L

    private fun key(vin: String): String = vin.trim().uppercase(Locale.ROOT)

    private fun vehicle(vin: String): Vehicle = vehicles.getOrPut(key(vin)) { Vehicle() }
}
