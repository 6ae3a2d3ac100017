package com.nx.isuzu.fragment.main

import io.reactivex.functions.Predicate

/**
 * Ends the polling stream once mStop is true, whether SecondFragmentPollTickAction or other fragment code set it.
 */
internal class SecondFragmentPollWhilePredicate(private val outer: SecondFragmentRemoteStatusObserver) : Predicate<Long> {
    override fun test(it: Long): Boolean {
        return !outer.fragment.mStop
    }


}
