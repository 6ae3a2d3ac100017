/*
 * Clears firstUsePin, so later checks skip PIN confirmation, then sends the splash light.
 */
package com.nx.isuzu.fragment.main

import com.nx.isuzu.activity.firstUsePin

internal class SecondFragmentSafeCodeSetAction(private val outer: SecondFragmentSafeCodeDialogAction) :
    () -> Unit {
    override fun invoke() {
        firstUsePin = false
        outer.fragment.sendSplashLight()
    }

}
