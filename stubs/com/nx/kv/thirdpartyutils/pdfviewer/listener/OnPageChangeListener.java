// Stand-in for the PDF viewer's page listener (AndroidPdfViewer, repackaged; its pdfium renderer is native): told the
// 0-based page shown and the page count whenever the page changes.
package com.nx.kv.thirdpartyutils.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
