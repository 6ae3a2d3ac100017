package com.nx.isuzu.fragment.main

import com.nx.isuzu.activity.firstUsePin

internal class SecondFragmentShowSafeCodeDialog1Lambda1(private val outer: SecondFragmentShowSafeCodeDialog1) :
    () -> Unit {
    override fun invoke() {
        // Cleared before sending, so the next time a code exists the confirmation activity is
        // skipped.
        firstUsePin = false
        outer.fragment.sendSplashLight()
    }

}
