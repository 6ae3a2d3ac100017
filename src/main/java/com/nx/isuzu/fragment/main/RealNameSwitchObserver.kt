/*
 * Stores each emitted switch value, null becoming false.
 */
package com.nx.isuzu.fragment.main

import android.arch.lifecycle.Observer

object RealNameSwitchObserver :Observer<Boolean>{
    override fun onChanged(t: Boolean?) {
        FirstFragment.realnameSwitch = t ?: false
    }
}
