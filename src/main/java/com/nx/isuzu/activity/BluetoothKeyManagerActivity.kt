package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.rxbus.RxBus
import com.quariria.key.business.bean.QuaririaSecureKey
import com.nx.isuzu.R
import com.nx.isuzu.adapter.BluetoothKeyMemberAdapter
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.model.AuthDetailData
import com.nx.isuzu.utils.BluetoothConnectionStateCenter
import com.nx.isuzu.utils.BluetoothFeatureEntryNavigator
import com.nx.isuzu.utils.BluetoothFeatureHelper
import com.nx.isuzu.viewModel.AuthorizViewModel
import com.nx.isuzu.widget.CommonEmptyStateView
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.kv.baselibrary.log.L

import kotlin.LazyThreadSafetyMode

class BluetoothKeyManagerActivity : BaseActivity() {

    private var vin: String? = null
    private var vehicleId: String? = null


    /**
     * Created unsynchronized and bound to this activity on first use.
     */
    private val authorizViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(AuthorizViewModel::class.java).apply {
            setView(this@BluetoothKeyManagerActivity)
        }
    }

    private val memberAdapter by lazy(LazyThreadSafetyMode.NONE) {
        BluetoothKeyMemberAdapter(onRemoveClick = ::confirmRemoveMember, onItemClick = ::openAuthorizedDetail)
    }

    override fun getLayoutId(): Int = R.layout.activity_bluetooth_key_manager

    override fun getNetData() {
        authorizViewModel.getShareKeysByVin(vin.orEmpty())
    }

    override fun initData(savedInstanceState: Bundle?) {
        applyLightPageStatusBar()
        // Extras are read as "extra_vin" first, falling back to "vin". If both are missing, vin
        // stays null: the connection sync receives null, and network calls receive an empty
        // string.
        vin = intent.getStringExtra("extra_vin")
            ?: intent.getStringExtra("vin")
        vehicleId = intent.getStringExtra("extra_vehicle_id")
        findViewById<CommonLightHeaderView>(R.id.keyManagerHeader)
            .setOnBackActionClickListener {
                finish()
            }
        RxBus.getDefault().subscribe(this, "bluetooth_connection_state_changed",
            object : RxBus.Callback<BluetoothConnectionStateCenter.ConnectionStateEvent>() {
                override fun onEvent(event: BluetoothConnectionStateCenter.ConnectionStateEvent?) {
                    // Only events for this page's vin update the badge, so events for other
                    // vehicles are ignored. With a null vin, only events whose vin is also null
                    // match.
                    if (event != null && event.vin == vin) {
                        updateConnectionStatus(event.connected)
                    }
                }
            }
        )
        findViewById<RecyclerView>(R.id.memberRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@BluetoothKeyManagerActivity)
            adapter = memberAdapter
        }
        updateConnectionStatus(BluetoothConnectionStateCenter.sync(vin))
        // The empty state shows until the first list arrives from getNetData.
        renderMembers(emptyList())
    }

    override fun onResume() {
        super.onResume()
        applyLightPageStatusBar()
        // Status is re-read on every resume, in addition to the event subscription.
        updateConnectionStatus(BluetoothConnectionStateCenter.sync(vin))
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun bindEvent() {
        findViewById<LinearLayout>(R.id.inviteMemberButton).setOnClickListener {
            BluetoothFeatureEntryNavigator.openAuthorizeTargetPage(
                this,
                vin,
                vehicleId,
                intent.getStringExtra("extra_ble_mac"),
                intent.getStringExtra("extra_ble_sn"),
                REQUEST_INVITE_MEMBER
            )
        }
    }

    override fun dataObserver() {
        authorizViewModel.authorizedListModel.observe(this, Observer {
            renderMembers(it.orEmpty())
        })
        authorizViewModel.cancelAuthModel.observe(this, Observer {
            // A null value is ignored. Both true and false close the "移除中" dialog, and only
            // success reloads the list.
            when (it) {
                true -> {
                    hideDialog()
                    L.showShort("移除成功")
                    authorizViewModel.getShareKeysByVin(vin.orEmpty())
                }
                false -> {
                    hideDialog()
                    L.showShort(authorizViewModel.cancellationFailureMessage ?: "移除失败")
                }
                else -> Unit
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list reloads only when the invite or detail page returns RESULT_OK. Cancelled
        // returns keep the current list.
        if ((requestCode == REQUEST_INVITE_MEMBER || requestCode == REQUEST_AUTHORIZED_DETAIL) && resultCode == RESULT_OK) {
            authorizViewModel.getShareKeysByVin(vin.orEmpty())
        }
    }

    private fun renderMembers(data: List<QuaririaSecureKey>) {
        // The count is shown against a limit of 5, so three members reads "授权用户：3/5".
        findViewById<TextView>(R.id.memberCount).text = "授权用户：${data.size}/5"
        // On an empty list the adapter is not resubmitted, so its old rows stay in it but the list
        // view is hidden.
        if (data.isEmpty()) {
            findViewById<CommonEmptyStateView>(R.id.emptyContainer).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.memberRecyclerView).visibility = View.GONE
        } else {
            findViewById<CommonEmptyStateView>(R.id.emptyContainer).visibility = View.GONE
            findViewById<RecyclerView>(R.id.memberRecyclerView).visibility = View.VISIBLE
            memberAdapter.submitList(data)
        }
    }

    private fun confirmRemoveMember(item: QuaririaSecureKey) {
        showCommonAlertDialog(message = "确认移除\n${buildAuthorizedMemberName(item)}", confirmText = "确认", onConfirm = {
            showDialog("移除中")
            authorizViewModel.revokeSharedSecureKey(item.keyId.orEmpty(), vin.orEmpty(), item.receiverMobile.orEmpty())
        })
    }

    private fun updateConnectionStatus(connected: Boolean) {
        findViewById<TextView>(R.id.connectionStatus).text = if (connected) "已连接" else "未连接"
        findViewById<TextView>(R.id.connectionStatus).setTextColor(
            resources.getColor(if (connected) R.color.trip_switch_blue else R.color.trip_secondary_text)
        )
        findViewById<TextView>(R.id.connectionStatus).setBackgroundResource(
            if (connected) R.drawable.bg_bluetooth_status_connected else R.drawable.bg_bluetooth_status_disconnected
        )
    }

    private fun buildAuthorizedMemberName(item: QuaririaSecureKey): String {
        return "被授权人 ${BluetoothFeatureHelper.maskPhone(item.receiverMobile)}"
    }

    private fun openAuthorizedDetail(item: QuaririaSecureKey) {
        val intent = Intent(this, AuthorizedDetailActivity::class.java)
        intent.putExtra("bean", buildAuthDetailData(item))
        startActivityForResult(intent, REQUEST_AUTHORIZED_DETAIL)
    }

    private fun buildAuthDetailData(item: QuaririaSecureKey): AuthDetailData {
        return AuthDetailData(
            item.keyId.orEmpty(),
            vin.orEmpty(),
            item.receiverMobile.orEmpty(),
            item.startTimestamp,
            item.endTimestamp,
            item.kpreArray?.toList() ?: emptyList(),
            item.kpre
        )
    }

    companion object {
        /**
         * Separate request codes let onActivityResult tell the invite and detail pages apart.
         */
        private const val REQUEST_INVITE_MEMBER = 201
        private const val REQUEST_AUTHORIZED_DETAIL = 202
    }
}
