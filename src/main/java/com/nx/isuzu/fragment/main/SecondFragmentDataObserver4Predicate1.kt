package com.nx.isuzu.fragment.main

import io.reactivex.functions.Predicate

/**
 * Ends the polling stream once mStop is true, whether Lambda3 or other fragment code set it.
 */
internal class SecondFragmentDataObserver4Predicate1(private val outer: SecondFragmentDataObserver4) : Predicate<Long> {
    override fun test(it: Long): Boolean {
        return !outer.fragment.mStop
    }


}
