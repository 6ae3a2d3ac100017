/*
 * Configures the shared manual-list screen for the user handbook, setting its title, tracking ids,
 * PDF download folder, viewer activity and icon.
 */
package com.nx.isuzu.activity

import android.app.Activity

import com.nx.isuzu.R

class UserBookActivity : BaseManualBookListActivity() {

    override val pageTitle: String = "用户手册"

    override val statisticsPageId: String = "0608P"

    /**
     * False separates this list from the warranty manual list.
     */
    override val warrantyManual: Boolean = false

    override val openEventId: String = "060801B"

    override val downloadRelativeDirectory: String = "download/pdf/"

    override val detailActivityClass: Class<out Activity> = PdfViewActivity::class.java

    override val manualIconRes: Int = R.mipmap.user_handbook_manual
}
