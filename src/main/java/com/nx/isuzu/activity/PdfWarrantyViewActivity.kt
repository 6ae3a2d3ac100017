/*
 * Reuses the shared PDF viewer with the warranty page's own statistics, search and clear IDs.
 */
package com.nx.isuzu.activity

class PdfWarrantyViewActivity: BaseManualPdfViewActivity() {
    override val statisticsPageId: String = "06090103P"
    override val searchEventId: String = "06090101B"
    override val clearEventId: String = "06090102B"
}
