/*
 * Returns the first permitted command whose code is "11102" over Bluetooth or "00002" otherwise,
 * or null if none matches.
 */
package com.nx.isuzu.utils

import com.nx.kv.remote.model.CmdListData

object FindCarCommandResolver {

    fun find(commands: List<CmdListData>?, bluetooth: Boolean): CmdListData? {
        val safeCommands = commands.orEmpty()
        val targetCode = if (bluetooth) "11102" else "00002"
        return safeCommands.firstOrNull { it.hasPer && it.cmdCode == targetCode }
    }
}
