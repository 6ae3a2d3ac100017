/*
 * Stores each received Boolean into the wrapped Ref.BooleanRef's element.
 */
package com.nx.isuzu.fragment.main

import kotlin.jvm.internal.Ref

class BooleanRefSetter(private val ref: Ref.BooleanRef) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        ref.element = p1
    }

}
