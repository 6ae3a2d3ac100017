/*
 * Plugs the shared control list layout into the lazy-loading base fragment but fills no rows: bRv
 * and baseAdapter are never assigned, and each override is either empty or calls super, with
 * onResumeLazy also logging.
 */
package com.nx.isuzu.fragment.otherFragment

import android.os.Bundle
import com.nx.isuzu.R
import com.nx.isuzu.adapter.ControlFragmentAdapter
import com.nx.isuzu.base.BaseLazyFragment
import com.nx.isuzu.base.BaseRecyclerView
import com.nx.kv.baselibrary.log.L

class ControlFragment : BaseLazyFragment() {
    var bRv: BaseRecyclerView<String>? = null
    private var baseAdapter: ControlFragmentAdapter? = null
    override fun getLayoutId(): Int {
        return R.layout.control_list_layout
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    /**
     * Builds no adapter, unlike the door and light screens.
     */
    override fun onResumeLazy() {
        super.onResumeLazy()
        L.i("Oncreate")
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initRecyclerView() {
    }

    override fun bindEvent() {
    }

    override fun dataObserver() {

    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun getNetData() {
    }
}
