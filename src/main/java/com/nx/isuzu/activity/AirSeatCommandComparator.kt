package com.nx.isuzu.activity

import com.nx.kv.remote.model.CmdListData

// Command list comparator
class AirSeatCommandComparator<T> : Comparator<T> {
    /**
     * Casts both items to CmdListData, so any other element type throws ClassCastException.
     */
    override fun compare(o1: T, o2: T): Int {
        // Command list sorting
        return (o1 as CmdListData).sort.compareTo((o2 as CmdListData).sort)
    }
}
