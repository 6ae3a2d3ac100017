/*
 * Shows an upgrade prompt for a given upgrade strategy, picking readable text and wiring the
 * dialog's action to start the download.
 */
package com.nx.isuzu.widget

import android.app.Activity

import com.nx.isuzu.R
import com.nx.isuzu.utils.ShiplyUpgradeHelper
import com.nx.kv.baselibrary.widget.CommonToast
import com.tencent.upgrade.bean.UpgradeStrategy

import java.util.Locale

object UpgradePromptDialog {
    @JvmStatic
    fun show(activity: Activity, strategy: UpgradeStrategy) {
        val locale = Locale.getDefault()
        // Each text falls back in order: first the locale-specific client text, then the
        // strategy's own field, then a string resource, with null and blank values both skipped.
        // Content follows the same pattern, using newFeature.
        val title = strategy.clientInfo
            ?.getTitleByLocale(locale)
            ?.takeIf { it.isNotBlank() }
            ?: strategy.title
                ?.takeIf { it.isNotBlank() }
            ?: activity.getString(R.string.app_upgrade_default_title)

        val content = strategy.clientInfo
            ?.getDescriptionByLocale(locale)
            ?.takeIf { it.isNotBlank() }
            ?: strategy.newFeature
                ?.takeIf { it.isNotBlank() }
            ?: activity.getString(R.string.app_upgrade_default_content)

        CommonDialogHelper.show(
            activity,
            title,
            content
        ) {
            ShiplyUpgradeHelper.startDownload()
            CommonToast.show(activity, activity.getString(R.string.app_upgrade_download_started))
        }
    }
}
