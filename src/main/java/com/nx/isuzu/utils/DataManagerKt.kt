@file:JvmName("DataManagerKt")

package com.nx.isuzu.utils

/**
 * Returns `true` if the list is null or empty.
 */
fun <T> List<T>?.isNullOrEmpty(): Boolean {
    // A null list counts as empty, so callers need no separate null check.
    return this == null || this.isEmpty()
}
