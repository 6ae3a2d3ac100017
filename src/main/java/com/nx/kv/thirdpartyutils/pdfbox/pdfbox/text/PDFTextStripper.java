package com.nx.kv.thirdpartyutils.pdfbox.pdfbox.text;

import com.nx.kv.thirdpartyutils.pdfbox.pdfbox.pdmodel.PDDocument;

import java.io.IOException;

/**
 * PdfBox-Android's text stripper that reads a document page by page, hands each page's text to an
 * UpdateNum, and stops before the next page once isCanceled is set.
 */
public class PDFTextStripper extends com.tom_roush.pdfbox.text.PDFTextStripper {
    private volatile boolean canceled;

    public PDFTextStripper() throws IOException {
        super();
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    /**
     * The text of every page read, in order; updateNum gets each page (numbered from 1) as it is
     * read.
     */
    public String getText(PDDocument document, UpdateNum updateNum) throws IOException {
        StringBuilder text = new StringBuilder();
        int pages = document.getNumberOfPages();
        for (int page = 1; page <= pages && !canceled; page++) {
            setStartPage(page);
            setEndPage(page);
            String pageText = getText(document.getDocument());
            text.append(pageText);
            if (updateNum != null) {
                updateNum.update(page, pageText);
            }
        }
        return text.toString();
    }
}
