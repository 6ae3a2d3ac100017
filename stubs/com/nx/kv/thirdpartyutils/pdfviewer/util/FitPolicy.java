// Stand-in for the PDF viewer's fit policy (AndroidPdfViewer, repackaged): how a page is fitted to the view.
package com.nx.kv.thirdpartyutils.pdfviewer.util;

public enum FitPolicy {
    WIDTH, HEIGHT, BOTH
}
