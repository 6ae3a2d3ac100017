/*
 * Configures the shared manual-list screen for the warranty handbook, using its own download
 * folder and PdfWarrantyViewActivity as the viewer.
 */
package com.nx.isuzu.activity

import android.app.Activity

import com.nx.isuzu.R

class UserWarrantyBookActivity : BaseManualBookListActivity() {

    override val pageTitle: String = "用户保修手册"

    override val statisticsPageId: String = "0609P"

    override val openEventId: String = "060901B"

    override val downloadRelativeDirectory: String = "download/warranty/pdf/"

    /**
     * True marks this list as the warranty variant.
     */
    override val warrantyManual: Boolean = true

    override val detailActivityClass: Class<out Activity> = PdfWarrantyViewActivity::class.java

    override val manualIconRes: Int = R.mipmap.user_warranty_manual
}
