/*
 * Orders commands ascending by their sort field; equal sort values compare as zero.
 */
package com.nx.isuzu.fragment.main

import com.nx.kv.remote.model.CmdListData

class CmdSortComparator<T:CmdListData> : Comparator<T>{
    override fun compare(o1: T, o2: T): Int {
        return o1.sort.compareTo(o2.sort)
    }


}
