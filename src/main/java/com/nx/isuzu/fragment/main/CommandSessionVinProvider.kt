/*
 * Reads the session's VIN anew on each call instead of capturing it once.
 */
package com.nx.isuzu.fragment.main

internal class CommandSessionVinProvider(
    private val session: CarRemoteController.CommandSession,
) : () -> String {
    override fun invoke(): String = session.vin
}
