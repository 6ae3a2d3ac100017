/*
 * Integer codes 0 to 3 for message categories.
 */
package com.nx.isuzu.contants

object MessageType {
    const val TYPE_SYSTEM = 0
    const val TYPE_EXCEPTION = 1
    const val TYPE_SERVICE = 2
    const val TYPE_ACTIVITY = 3
}
