// Stand-in for the PDF viewer's page error listener (AndroidPdfViewer, repackaged; its pdfium renderer is native):
// told a page that cannot be shown.
package com.nx.kv.thirdpartyutils.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
