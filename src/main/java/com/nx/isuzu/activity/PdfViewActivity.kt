/*
 * Points the shared PDF viewer at this manual page's statistics and event IDs.
 */
package com.nx.isuzu.activity

class PdfViewActivity : BaseManualPdfViewActivity() {
    override val statisticsPageId: String = "06080103P"
    override val searchEventId: String = "06080101B"
    override val clearEventId: String = "06080102B"
}
