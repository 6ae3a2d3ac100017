package com.nx.isuzu.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View

import cn.com.welsavo.aifengxing.extensions.eventId

import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.ShiplyUpgradeHelper
import com.nx.isuzu.widget.AboutDocumentBottomDialog
import com.nx.isuzu.widget.UpgradePromptDialog
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonextensions.click
import com.nx.kv.commonutils.AppVersionInfoUtil
import com.tencent.upgrade.bean.UpgradeStrategy
import com.tencent.upgrade.callback.UpgradeStrategyRequestCallback

import kotlinx.android.synthetic.main.activity_about_layout.*

import java.util.Calendar

/**
 * 关于
 */
class AboutActivity : BaseActivity() {

    /**
     * True from the start of a manual check until one of its three callbacks runs; it blocks
     * repeat checks and makes the row show only the loading view.
     */
    private var checkInProgress = false
    /**
     * Starts as LATEST, so the row reads as up to date until syncUpgradeState runs.
     */
    private var upgradeUiState: UpgradeUiState = UpgradeUiState.LATEST

    private enum class UpgradeUiState {
        HAS_NEW_VERSION,
        LATEST
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about_layout
    }

    @SuppressLint("SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {
        applyAboutStatusBar()
        aboutHeader.setOnBackActionClickListener {
            finish()
        }
        setStatisticsId("0504P")
        // Joins name and code with a hyphen, e.g. name 2.1.0 and code 210 give "版本号 2.1.0-210".
        version_name.text = "版本号 ${AppVersionInfoUtil.getVersionName()}-${AppVersionInfoUtil.getVersionCode()}"
        // The year comes from the device clock each time the screen is created.
        copyrightText.text =
            "ICP备00000000号-1A\n示例出行科技公司\nCopyright © ${Calendar.getInstance().get(Calendar.YEAR)} 示例车机平台 版权所有"
        // Runs here and again in onResume, so the row reflects the helper's state after returning
        // from another screen.
        syncUpgradeState()


    }

    override fun bindEvent() {
        check_update.click {
            // 设置统计事件
            eventId("050401B")
            checkForUpgrade()
        }

        user_agreement.click {
            showAgreementDialog(
                AgreementItem(
                    assetFileName = "user_agreement.html"
                )
            )
        }
        privacy_policy.click {
            showAgreementDialog(
                AgreementItem(
                    assetFileName = "privacy_policy.html"
                )
            )
        }
        person_policy.click {
            showAgreementDialog(
                AgreementItem(
                    assetFileName = "person_collect.html"
                )
            )
        }
        sdk_policy.click {
            showAgreementDialog(
                AgreementItem(
                    assetFileName = "sdk_share.html"
                )
            )
        }
    }

    override fun getNetData() {
    }

    override fun dataObserver() {

    }

    override fun onResume() {
        super.onResume()
        // Overwrites upgradeUiState with hasUpgrade, even if the last manual check set a different
        // state.
        syncUpgradeState()
    }

    private fun syncUpgradeState() {
        val hasUpgrade = ShiplyUpgradeHelper.hasUpgrade()
        upgradeUiState = if (hasUpgrade) {
            UpgradeUiState.HAS_NEW_VERSION
        } else {
            UpgradeUiState.LATEST
        }
        renderUpgradeState()
    }

    private fun renderUpgradeState() {
        // Loading wins over the stored state: status text, red dot and arrow stay hidden until the
        // check finishes.
        if (checkInProgress) {
            updateLoading.visibility = View.VISIBLE
            updateStatusText.visibility = View.GONE
            updateRedDot.visibility = View.GONE
            updateArrow.visibility = View.GONE
            return
        }

        updateLoading.visibility = View.GONE
        updateStatusText.visibility = View.VISIBLE
        updateArrow.visibility = View.VISIBLE
        updateStatusText.text = when (upgradeUiState) {
            UpgradeUiState.HAS_NEW_VERSION -> "发现新版本"
            UpgradeUiState.LATEST -> "已是最新版本"
        }

        // The red dot shows only for HAS_NEW_VERSION, e.g. hasUpgrade false gives LATEST, the text
        // "已是最新版本" and no dot.
        updateRedDot.visibility =
            if (upgradeUiState == UpgradeUiState.HAS_NEW_VERSION) View.VISIBLE else View.GONE
    }

    private fun checkForUpgrade() {
        // Ignores taps while a check is running, so only one callback is pending at a time.
        if (checkInProgress) {
            return
        }

        checkInProgress = true
        renderUpgradeState()
        ShiplyUpgradeHelper.checkUpgradeByUser(object : UpgradeStrategyRequestCallback {
            override fun onReceiveStrategy(newStrategy: UpgradeStrategy?) {
                checkInProgress = false
                // A strategy counts as new only if it is non-null and passes isNewerThanCurrent;
                // otherwise the row falls back to LATEST.
                if (newStrategy != null && ShiplyUpgradeHelper.isNewerThanCurrent(newStrategy)) {
                    upgradeUiState = UpgradeUiState.HAS_NEW_VERSION
                    renderUpgradeState()
                    UpgradePromptDialog.show(this@AboutActivity, newStrategy)
                } else {
                    upgradeUiState = UpgradeUiState.LATEST
                    renderUpgradeState()
                }
            }

            // Failure is shown as LATEST, not as an error; only the log keeps the code and
            // message.
            override fun onFail(code: Int, msg: String?) {
                checkInProgress = false
                upgradeUiState = UpgradeUiState.LATEST
                renderUpgradeState()
                L.i("check upgrade fail:$code,$msg")
            }

            override fun onReceivedNoStrategy() {
                // 当前已经是最新版本
                checkInProgress = false
                upgradeUiState = UpgradeUiState.LATEST
                renderUpgradeState()
            }
        })
    }

    private fun showAgreementDialog(agreementItem: AgreementItem) {
        AboutDocumentBottomDialog(this, agreementItem.assetFileName).show()
    }

    private fun applyAboutStatusBar() {
        window.statusBarColor = ContextCompat.getColor(this, R.color.trip_page_bg)
        applyLightPageStatusBar()
        // Set again after applyLightPageStatusBar, so the page background colour is the final
        // status bar colour whatever that call changed.
        window.statusBarColor = ContextCompat.getColor(this, R.color.trip_page_bg)
    }

    /**
     * Carries the asset file name handed to AboutDocumentBottomDialog.
     */
    private data class AgreementItem(
        val assetFileName: String
    )
}
