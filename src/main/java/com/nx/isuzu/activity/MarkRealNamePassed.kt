/*
 * Callback that sets the shared boolean reference to true, so the holder of that reference sees
 * real-name auth as passed.
 */
package com.nx.isuzu.activity

import kotlin.jvm.internal.Ref

// Mark real-name auth passed
private class MarkRealNamePassed(
    private val realNamePassed: Ref.BooleanRef
) : () -> Unit {
    override fun invoke() {
        realNamePassed.element = true
    }
}
