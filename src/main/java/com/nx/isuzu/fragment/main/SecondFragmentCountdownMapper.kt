/*
 * Maps each poll tick n to 100 - n, so tick 1 gives 99.
 */
package com.nx.isuzu.fragment.main

import io.reactivex.functions.Function

internal object SecondFragmentCountdownMapper : Function<Long, Long> {
    override fun apply(it: Long): Long {
        return 100 - it
    }


}
