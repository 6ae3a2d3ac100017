// Stand-in for the PDF viewer's load listener (AndroidPdfViewer, repackaged; its pdfium renderer is native): told the
// page count once a document is open.
package com.nx.kv.thirdpartyutils.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
