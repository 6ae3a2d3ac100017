/*
 * Lists the digital keys shared for one vehicle and lets the user open a share, revoke it or add a
 * new one. initData reads the vehicle identifier from the "vin" intent extra, and it is passed to
 * every view-model call and to the screens started here. getNetData asks the view model for the
 * shared keys, and dataObserver fills the recycler from authorizedListModel and reacts to
 * cancelAuthModel after a revoke. The detail and setting screens are started with request code 6,
 * and any RESULT_OK return refreshes the list whatever the request code.
 */
package com.nx.isuzu.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import com.quariria.key.business.bean.QuaririaSecureKey
import com.nx.isuzu.R
import com.nx.isuzu.adapter.AuthorizedManagerActivityAdapter
import com.nx.isuzu.base.BaseRecyclerActivity
import com.nx.isuzu.base.BaseRecyclerView
import com.nx.isuzu.ble.BlueToothManager
import com.nx.isuzu.model.AuthDetailData
import com.nx.isuzu.viewModel.AuthorizViewModel
import com.nx.isuzu.widget.OperationDialog
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.widget.QMUIEmptyView
import com.nx.kv.cc.qmui.widget.roundwidget.QMUIRoundButton
import com.nx.kv.commonextensions.click
import com.nx.kv.commonextensions.gone
import org.jetbrains.anko.startActivity

class AuthorizedManagerActivity : BaseRecyclerActivity() {

    /**
     * Built in initRecyclerView and null before that, so every use goes through safe calls.
     */
    var bRv: BaseRecyclerView<QuaririaSecureKey>? = null

    private var vin: String? = null

    /**
     * Created on first access, and setView is called once on the view model at that moment.
     */
    private val authorizViewModel by lazy {
        ViewModelProviders.of(this).get(AuthorizViewModel::class.java).apply {
            setView(this@AuthorizedManagerActivity)
        }
    }

    /**
     * No synchronization, so the dialog must be first touched from a single thread.
     */
    private val operationDialog: OperationDialog by lazy(LazyThreadSafetyMode.NONE) {
        OperationDialog(this@AuthorizedManagerActivity)
    }

    /**
     * Shared between cancelAuth and the cancelAuthModel observer: it holds the row index of the
     * latest revoke request, and the success handler removes that row.
     */
    private var choosePosition = 0

    override fun initRecyclerView() {

        val baseAdapter = AuthorizedManagerActivityAdapter(R.layout.item_authorization_manager, null)
        bRv = this@AuthorizedManagerActivity.initAdapter(
                findViewById<RecyclerView>(R.id.recycler_view),
                baseAdapter, findViewById<SwipeRefreshLayout>(R.id.swipeLayout), false, 1)

        // Missing fields of the tapped key fall back to "", 0L or an empty list, so AuthDetailData
        // always gets non-null values.
        baseAdapter.setOnItemClickListener { _, _, i ->
            val secureKey = bRv?.adapter?.getItem(i)
            val intent = Intent(this@AuthorizedManagerActivity, AuthorizedDetailActivity::class.java)
            intent.apply {
                putExtra("bean", AuthDetailData(
                        secureKey?.keyId ?: "",
                        vin ?: "",
                        secureKey?.receiverMobile ?: "",
                        secureKey?.startTimestamp ?: 0L,
                        secureKey?.endTimestamp ?: 0L,
                        secureKey?.kpreArray?.toList() ?: arrayListOf(),
                        secureKey?.kpre ?: 0L
                ))
            }
            // Same request code as the setting screen; onActivityResult does not tell them apart.
            startActivityForResult(intent, 6)
        }

        baseAdapter.setOnItemCancelClickListener(object : AuthorizedManagerActivityAdapter.OnItemCancelClickListener {
            override fun cancelAuth(position: Int) {
                operationDialog.loading("取消授权…")
                choosePosition = position
                // The row's keyId and receiverMobile, with the vin, identify the share to revoke.
                authorizViewModel.revokeSharedSecureKey(
                        baseAdapter.getItem(choosePosition)?.keyId ?: "",
                        vin ?: "",
                        baseAdapter.getItem(choosePosition)?.receiverMobile ?: ""
                )
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {

        topBar?.run {
            setTitle("授权管理")
            // The lambda reads vin at click time, so it sees the value assigned below.
            addRightTextButton("历史", R.id.topbar_right_text_button).setOnClickListener { startActivity<AuthorizedHistoryActivity>("vin" to vin) }
        }
        vin = intent.getStringExtra("vin")

    }

    override fun bindEvent() {

        findViewById<QMUIRoundButton>(R.id.author).click {

            BlueToothManager.isNeedenableDigitalKey(vin ?: "") {
                // A callback value of 1 stops here with a notice that the Bluetooth key must be
                // activated first.
                if (it == 1) {
                    L.showShort("蓝牙钥匙未激活，请激活后操作")
                    return@isNeedenableDigitalKey
                }

                val adapterData = bRv?.adapter?.itemCount ?: 0
                // At most five shares: with 4 rows the setting screen opens, with 5 the limit
                // message shows.
                if (adapterData < 5) {
                    // The current receivers' numbers are passed as "mobile" to the setting screen.
                    val mobileList = ArrayList<String>()
                    bRv?.getData()?.forEach {
                        mobileList.add(it.receiverMobile)
                    }

                    val intent = Intent(this@AuthorizedManagerActivity, AuthSettingActivity::class.java)
                    intent.run {
                        putExtra("vin", vin)
                        putStringArrayListExtra("mobile", mobileList)
                    }
                    startActivityForResult(intent, 6)

                } else {
                    L.showShort("最大授权数量为5")
                }
            }


        }
    }

    override fun dataObserver() {

        authorizViewModel.authorizedListModel.observe(this, Observer {
            if (it?.isEmpty() == true) {
                findViewById<QMUIEmptyView>(R.id.empty_loading_layout).show()
                if (it?.size ?: 0 >= 5) {
                    findViewById<QMUIRoundButton>(R.id.author).setQmBgColor(this,
                            findViewById<QMUIRoundButton>(R.id.author),
                            R.color.ez_white)

                    findViewById<QMUIRoundButton>(R.id.author).setQmBorderColor(this,
                            findViewById<QMUIRoundButton>(R.id.author), R.color.ez_white, 0)
                }
            } else {
                // A non-empty list hides the empty view and replaces the recycler data.
                findViewById<QMUIEmptyView>(R.id.empty_loading_layout).gone()
                bRv?.setData(it)
            }
        })

        authorizViewModel.cancelAuthModel.observe(this, Observer {
            if (it == true) {
                operationDialog.success("取消授权已成功", closeDelay = 2000L)
                // Removes the row recorded in cancelAuth; when that empties the list, setRetryView
                // runs.
                bRv?.adapter?.remove(choosePosition)
                if (bRv?.adapter?.data?.size == 0) {
                    setRetryView()
                }
            } else {
                // Uses the view model's failure text if set, else a generic revoke-failed message;
                // the dialog closes after 2000 ms.
                operationDialog.failed(authorizViewModel.cancellationFailureMessage ?: "取消授权失败", closeDelay = 2000L)
            }
        })


    }

    override fun getNetData() {
        // A missing vin is sent as an empty string.
        authorizViewModel.getShareKeysByVin(vin ?: "")
    }


    override fun getLayoutId(): Int {
        return R.layout.auth_manager_list
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // A successful return from either child screen reloads the list.
            bRv?.refresh()
        }
    }




}
