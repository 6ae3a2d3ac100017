/*
 * Wraps a PdfBox-Android document so this package opens, counts and closes PDFs through one type.
 * load reads the file, and getDocument hands the library object to the text stripper.
 */
package com.nx.kv.thirdpartyutils.pdfbox.pdfbox.pdmodel;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * A PDF file opened with PdfBox-Android, for the text stripper of this package.
 */
public class PDDocument implements Closeable {
    private final com.tom_roush.pdfbox.pdmodel.PDDocument document;

    /**
     * Private, so instances come only from load.
     */
    private PDDocument(com.tom_roush.pdfbox.pdmodel.PDDocument document) {
        this.document = document;
    }

    public static PDDocument load(File file) throws IOException {
        return new PDDocument(com.tom_roush.pdfbox.pdmodel.PDDocument.load(file));
    }

    public com.tom_roush.pdfbox.pdmodel.PDDocument getDocument() {
        return document;
    }

    public int getNumberOfPages() {
        return document.getNumberOfPages();
    }

    @Override
    public void close() throws IOException {
        document.close();
    }
}
