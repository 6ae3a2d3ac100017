/*
 * Lists the share keys of one vehicle in a recycler view. initData reads the vin from the intent,
 * and getNetData requests the keys for it through the view model, sending an empty string when the
 * vin is null. Each emission of authorizedListModel either shows the empty layout or hands the
 * list to bRv.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.quariria.key.business.bean.QuaririaSecureKey
import com.nx.isuzu.R
import com.nx.isuzu.adapter.AuthorizedManagerActivityAdapter
import com.nx.isuzu.base.BaseRecyclerActivity
import com.nx.isuzu.base.BaseRecyclerView
import com.nx.isuzu.viewModel.AuthorizViewModel
import com.nx.kv.commonextensions.gone
import kotlinx.android.synthetic.main.auth_history.*

class AuthorizedHistoryActivity : BaseRecyclerActivity() {
    private val authorizViewModel by lazy {
        ViewModelProviders.of(this).get(AuthorizViewModel::class.java).apply {
            setView(this@AuthorizedHistoryActivity)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.auth_history
    }

    override fun getNetData() {
        authorizViewModel.getShareKeysByVin(vin ?: "", true)
    }

    private var vin: String? = null
    override fun initData(savedInstanceState: Bundle?) {
        topBar?.apply {
            setTitle("历史授权")
        }
        vin = intent.getStringExtra("vin")
    }

    override fun bindEvent() {

    }

    override fun dataObserver() {
        authorizViewModel.authorizedListModel.observe(this, Observer<List<QuaririaSecureKey>> {
            // A null list fails this check, so it hides the empty layout and is passed to setData.
            if (it?.isEmpty() == true) {
                empty_loading_layout.show()
            } else {
                empty_loading_layout.gone()

                bRv?.setData(it)
            }
        })
    }

    // Null until initRecyclerView runs; the observer's safe call drops data that arrives before
    // then.
    var bRv: BaseRecyclerView<QuaririaSecureKey>? = null

    override fun initRecyclerView() {
        bRv = initAdapter(
            recycler_view,
            AuthorizedManagerActivityAdapter(R.layout.item_authorization_manager, null),
            swipeLayout,
            false,
            1
        )
    }
}
