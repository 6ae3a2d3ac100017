/*
 * Callback that BaseRecyclerView invokes to fetch a page on refresh or load-more.
 */
package com.nx.isuzu.base

interface Listener {
    fun getData()
}
