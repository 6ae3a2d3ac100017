/*
 * Maps each tick t to 100 - t, so tick 1 gives 99.
 */
package com.nx.isuzu.fragment.main

import io.reactivex.functions.Function

object CountdownMapper : Function<Long, Long> {
    @Throws(Exception::class)
    override fun apply(t: Long): Long {
        return 100 - t
    }
}
