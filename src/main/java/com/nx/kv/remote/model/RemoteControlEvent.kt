/*
 * A plain class rather than a data class, so two events are equal only when they are the same
 * instance.
 */
package com.nx.kv.remote.model

class RemoteControlEvent(
        val cmdCode: String? = null,
        var select: Boolean = false,
        var level: String? = null)
