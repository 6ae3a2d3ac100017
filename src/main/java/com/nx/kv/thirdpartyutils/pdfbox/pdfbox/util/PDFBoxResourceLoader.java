package com.nx.kv.thirdpartyutils.pdfbox.pdfbox.util;

import android.content.Context;

/**
 * Loads the fonts and resources PdfBox-Android reads from the app's assets; call once at start.
 */
public class PDFBoxResourceLoader {
    public static void init(Context context) {
        com.tom_roush.pdfbox.android.PDFBoxResourceLoader.init(context);
    }
}
