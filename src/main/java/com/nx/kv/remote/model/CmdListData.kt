/*
 * Models one remote-control command entry that can hold child entries to form a tree. Its identity
 * comes only from cmdCode, so sets and lookups treat items with the same code as one item.
 */
package com.nx.kv.remote.model

data class CmdListData(
        val cmdId: String? = null,
        val cmdName: String? = null,
        val cmdCode: String? = null,
        val param: String? = null,
        val hasPer: Boolean = true,
        var select: Boolean = false,
        val isHeader: Boolean = false) {
    /**
     * level and child are declared in the body, so copy(), toString() and componentN() leave them
     * out, and a copy starts with a null level and an empty child list.
     */
    var level: String? = null
    var child: MutableList<CmdListData> = mutableListOf()

    // Items are identified by their command code only
    override fun equals(other: Any?): Boolean {
        // A null cmdCode makes this false for every argument, even the same instance, and cmdId,
        // select and child never affect the result.
        return other is CmdListData && cmdCode?.let { it == other.cmdCode } ?: false
    }

    override fun hashCode(): Int {
        // Items that are equal share cmdCode and so share this hash, and every item with a null
        // code hashes to 0.
        return cmdCode?.hashCode() ?: 0
    }

    // Display order for each command code; unknown codes get 0
    val sort: Int
        get() = when (cmdCode) {
            "00050" -> 7
            "00052" -> 6
            "00000" -> 1
            "00001" -> 2
            "00002" -> 5
            "00005" -> 3
            "00015" -> 4
            "00036", "00034" -> 110
            "00037" -> 111
            "00038" -> 112
            "00045" -> 109
            "00046" -> 107
            "00047" -> 108
            "00006" -> 101
            "00016" -> 102
            "00019" -> 103
            "00017" -> 104
            "00018" -> 105
            "00044" -> 106
            "00039" -> 119
            "00040" -> 123
            "00041" -> 120
            "00042" -> 121
            "00043" -> 122
            "00024" -> 114
            "00025" -> 118
            "00026" -> 115
            "00027" -> 116
            "00028" -> 117
            "00029" -> 124
            "00035" -> 113
            "00030" -> 128
            "00031" -> 125
            "00032" -> 126
            "00033" -> 127
            else -> 0
        }
}
