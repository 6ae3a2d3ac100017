/*
 * A shared singleton callback for starting flash polling that does nothing when invoked.
 */
package com.nx.isuzu.activity

object StartFlashPollingNoOp : () -> Unit {
    override fun invoke() = Unit
}
