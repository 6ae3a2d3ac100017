// Stand-in for the PDF viewer view (AndroidPdfViewer's PDFView, repackaged): its renderer, pdfium, is native and
// cannot run here. This view opens the document with PdfBox-Android, reports the page count and every page change
// to the listeners it is given, hands out the outline as pdfium bookmarks and the document information as pdfium
// meta, and draws a placeholder page that shows the current page number.
package com.nx.kv.thirdpartyutils.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.nx.kv.thirdpartyutils.pdfviewer.listener.OnLoadCompleteListener;
import com.nx.kv.thirdpartyutils.pdfviewer.listener.OnPageChangeListener;
import com.nx.kv.thirdpartyutils.pdfviewer.listener.OnPageErrorListener;
import com.nx.kv.thirdpartyutils.pdfviewer.scroll.DefaultScrollHandle;
import com.nx.kv.thirdpartyutils.pdfviewer.util.FitPolicy;
import com.shockwave.pdfium.PdfDocument;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDDocumentInformation;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PDFView extends View {
    private static final String TAG = "PDFView";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<PdfDocument.Bookmark> tableOfContents = new ArrayList<>();
    private PdfDocument.Meta documentMeta = new PdfDocument.Meta();
    private OnPageChangeListener onPageChangeListener;
    private boolean nightMode;
    private boolean recycled = true;
    private int pageCount;
    private int currentPage;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromFile(final File file) {
        return new Configurator(new DocumentSource() {
            @Override
            public PDDocument open() throws IOException {
                return PDDocument.load(file);
            }
        });
    }

    public Configurator fromAsset(final String assetName) {
        return new Configurator(new DocumentSource() {
            @Override
            public PDDocument open() throws IOException {
                return PDDocument.load(getContext().getAssets().open(assetName));
            }
        });
    }

    /** Shows the given 0-based page (kept within the document) and reports it. */
    public void jumpTo(int page, boolean withAnimation) {
        if (recycled) return;
        // With 5 pages, 9 becomes 4 and -1 becomes 0; the animation flag is ignored in this stub,
        // while the library can scroll to the page with animation.
        currentPage = Math.max(0, Math.min(page, pageCount - 1));
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(currentPage, pageCount);
        }
        invalidate();
    }

    public List<PdfDocument.Bookmark> getTableOfContents() {
        return tableOfContents;
    }

    public PdfDocument.Meta getDocumentMeta() {
        return documentMeta;
    }

    /** Drops the open document; nothing is reported after this. */
    public void recycle() {
        recycled = true;
        handler.removeCallbacksAndMessages(null);
        tableOfContents = new ArrayList<>();
        documentMeta = new PdfDocument.Meta();
        pageCount = 0;
        currentPage = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (recycled) return;
        float margin = 16 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(nightMode ? Color.BLACK : Color.WHITE);
        canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(nightMode ? Color.WHITE : Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        // Current page 0 of a 5-page document shows "1 / 5".
        canvas.drawText((currentPage + 1) + " / " + pageCount, getWidth() / 2f, getHeight() / 2f, paint);
    }

    private void open(Configurator config) {
        recycle();
        nightMode = config.nightMode;
        onPageChangeListener = config.onPageChangeListener;
        PDDocument document = null;
        try {
            // In this stub the document is opened on the calling thread, which waits for the whole
            // parse; the library decodes the document in the background.
            document = config.source.open();
            pageCount = document.getNumberOfPages();
            tableOfContents = bookmarks(document, document.getDocumentCatalog().getDocumentOutline());
            documentMeta = meta(document.getDocumentInformation());
        } catch (Exception e) {
            pageCount = 0;
            tableOfContents = new ArrayList<>();
            // A document that cannot be opened goes to the page error listener with the default
            // page; the library reports load failures to its OnErrorListener instead.
            if (config.onPageErrorListener != null) {
                config.onPageErrorListener.onPageError(config.defaultPage, e);
            } else {
                Log.e(TAG, "load pdf error", e);
            }
            return;
        } finally {
            try {
                // The document is closed before the listeners run, so bookmarks and meta are
                // copied out first and no page can be read afterwards.
                if (document != null) document.close();
            } catch (IOException e) {
                Log.e(TAG, "close pdf error", e);
            }
        }
        recycled = false;
        final Configurator loaded = config;
        // As the real viewer, the listeners hear of the document once the view's thread is free again.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loaded.onLoadCompleteListener != null) {
                    loaded.onLoadCompleteListener.loadComplete(pageCount);
                }
                jumpTo(loaded.defaultPage, false);
            }
        });
    }

    private static List<PdfDocument.Bookmark> bookmarks(PDDocument document, PDOutlineNode node) throws Exception {
        List<PdfDocument.Bookmark> list = new ArrayList<>();
        if (node == null) return list;
        for (PDOutlineItem item : node.children()) {
            PdfDocument.Bookmark bookmark = new PdfDocument.Bookmark();
            PDPage page = item.findDestinationPage(document);
            set(bookmark, "title", item.getTitle());
            set(bookmark, "pageIdx", (long) Math.max(0, page == null ? 0 : document.getPages().indexOf(page)));
            bookmark.getChildren().addAll(bookmarks(document, item));
            list.add(bookmark);
        }
        return list;
    }

    private static PdfDocument.Meta meta(PDDocumentInformation info) throws Exception {
        PdfDocument.Meta meta = new PdfDocument.Meta();
        set(meta, "title", info.getTitle());
        set(meta, "author", info.getAuthor());
        set(meta, "subject", info.getSubject());
        set(meta, "keywords", info.getKeywords());
        set(meta, "creator", info.getCreator());
        set(meta, "producer", info.getProducer());
        set(meta, "creationDate", info.getCOSObject().getString(COSName.CREATION_DATE));
        set(meta, "modDate", info.getCOSObject().getString(COSName.MOD_DATE));
        return meta;
    }

    /** pdfium fills these fields from native code; they have no setters. */
    private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private interface DocumentSource {
        PDDocument open() throws IOException;
    }

    public class Configurator {
        private final DocumentSource source;
        private int defaultPage;
        private boolean nightMode;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageErrorListener onPageErrorListener;

        private Configurator(DocumentSource source) {
            this.source = source;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChangeListener = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            this.onPageErrorListener = listener;
            return this;
        }

        public Configurator nightMode(boolean nightMode) {
            this.nightMode = nightMode;
            return this;
        }

        /** Annotations are part of the rendering, which the stand-in does not do. */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        /** Spacing, fit and snapping place rendered pages; the stand-in shows one placeholder page. */
        public Configurator spacing(int spacingDp) {
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy pageFitPolicy) {
            return this;
        }

        public Configurator pageSnap(boolean pageSnap) {
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            return this;
        }

        public void load() {
            open(this);
        }
    }
}
