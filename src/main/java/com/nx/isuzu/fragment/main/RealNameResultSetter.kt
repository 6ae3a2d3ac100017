/*
 * Stores a callback's boolean result in a shared Ref.BooleanRef so that the caller can read it
 * afterwards.
 */
package com.nx.isuzu.fragment.main

import kotlin.jvm.internal.Ref

internal class RealNameResultSetter(
    private val realNamePassed: Ref.BooleanRef,
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        realNamePassed.element = success
    }
}
