package com.nx.kv.projectstructureutils.base.structure

/**
 * A list controller that a screen can tell to end its refresh or load-more progress.
 */
interface IRecyclerView {

    fun hideProgress()
}
