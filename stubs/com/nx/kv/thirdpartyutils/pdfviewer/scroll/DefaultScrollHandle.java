// Stand-in for the PDF viewer's scroll handle (AndroidPdfViewer, repackaged; its pdfium renderer is native): the
// handle the viewer is given; the stand-in viewer does not scroll, so it keeps only its context.
package com.nx.kv.thirdpartyutils.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle {
    private final Context context;

    public DefaultScrollHandle(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
