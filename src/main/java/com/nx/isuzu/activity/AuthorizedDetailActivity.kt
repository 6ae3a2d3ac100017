package com.nx.isuzu.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.model.AuthDetailData
import com.nx.isuzu.utils.BluetoothFeatureHelper
import com.nx.isuzu.viewModel.AuthorizViewModel
import com.nx.kv.baselibrary.log.L
import kotlinx.android.synthetic.main.activity_authorize_detail.*

class AuthorizedDetailActivity : BaseActivity() {
    // NONE skips locking, so this must only be first read on the main thread. setView hands this
    // activity to the view model.
    private val authorizViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(AuthorizViewModel::class.java).apply {
            setView(this@AuthorizedDetailActivity)
        }
    }
    private var bean: AuthDetailData? = null

    override fun getLayoutId(): Int = R.layout.activity_authorize_detail

    override fun getNetData() {}

    override fun initData(savedInstanceState: Bundle?) {
        applyLightPageStatusBar()
        // bean may be null. Each field then falls back to "" when revoking, and the detail fields
        // are left unfilled.
        bean = intent.getParcelableExtra("bean")
        detailHeader.setOnBackActionClickListener { finish() }
        detailBottomBar.primaryButtonView.run {
            text = "取消授权"
            setPlain(true)
            setDisable(false)
        }
        renderContent()
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume, not just in initData, so the light status bar returns after
        // another screen is closed.
        applyLightPageStatusBar()
    }

    override fun bindEvent() {
        detailBottomBar.primaryButtonView.setOnClickListener {
            showCommonAlertDialog(
                message = "确认移除\n${buildAuthorizedMemberName()}",
                confirmText = "确认"
            ) {
                // This only runs after the alert is confirmed. checkPin then either opens the
                // safe-code dialog or revokes at once.
                checkPin {
                    val intent = Intent(this, ConfirmSafeCodeDialogActivity::class.java)
                    intent.putExtra("tip", "FirstFragmentDialog")
                    startActivityForResult(intent, REQUEST_CONFIRM_SAFE_CODE)
                }
            }
        }
    }

    companion object{
        /**
         * This value is also matched against resultCode below, so the dialog must return it as its
         * result for the revoke to go ahead.
         */
        private const val REQUEST_CONFIRM_SAFE_CODE = 0x000b
    }

    // 首次使用时先执行安全码校验，否则直接取消授权
    private fun checkPin(check: () -> Unit) {
        if (firstUsePin) {
            check()
        } else {
            showDialog("取消授权中")
            authorizViewModel.revokeSharedSecureKey(
                bean?.keyId ?: "",
                bean?.vin ?: "",
                bean?.mobile ?: ""
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CONFIRM_SAFE_CODE -> {
                if (resultCode == REQUEST_CONFIRM_SAFE_CODE) {
                    // Clearing firstUsePin makes later checkPin calls revoke directly without
                    // asking for the safe code again.
                    firstUsePin = false
                    if (!firstUsePin) {
                        showDialog("取消授权中")
                        authorizViewModel.revokeSharedSecureKey(
                            bean?.keyId ?: "",
                            bean?.vin ?: "",
                            bean?.mobile ?: ""
                        )
                    }
                }
            }
        }
    }

    override fun dataObserver() {
        authorizViewModel.cancelAuthModel.observe(this, Observer<Boolean> {
            hideDialog()

            // A null value only hides the progress dialog. RESULT_OK lets the caller know a key
            // was revoked.
            if (it == true) {
                setResult(Activity.RESULT_OK)
                L.showShort("取消授权已成功")
                finish()
            } else if (it == false) {
                L.showShort(authorizViewModel.getCancellationFailureMessage() ?: "取消授权失败")
            }
        })
    }

    private fun renderContent() {
        val data = bean ?: return
        phoneNumber.text = buildDisplayPhone(data.mobile)
        timeValue.text = buildDisplayTime(data.start, data.end)
    }

    private fun buildDisplayPhone(mobile: String?): String {
        // A blank formatted number is shown as "--".
        return BluetoothFeatureHelper.formatPhoneInput(mobile).ifBlank { "--" }
    }

    private fun buildDisplayTime(start: Long, end: Long): String {
        return BluetoothFeatureHelper.formatKeyManagerDetailRange(start, end)
    }

    private fun buildAuthorizedMemberName(): String {
        return "被授权人 ${BluetoothFeatureHelper.maskPhone(bean?.mobile)}"
    }
}
