/*
 * Shows a bundled PDF in a PDFView and logs what the document reports. onCreate asks for storage
 * permission without waiting, then configures the view through a builder chain ending in load().
 * The view calls back into this activity as listener for load completion, page changes and page
 * errors. On load, the metadata and the bookmark tree are written to the log.
 */
package com.nx.isuzu

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import com.nx.kv.thirdpartyutils.pdfviewer.PDFView
import com.nx.kv.thirdpartyutils.pdfviewer.listener.OnLoadCompleteListener
import com.nx.kv.thirdpartyutils.pdfviewer.listener.OnPageChangeListener
import com.nx.kv.thirdpartyutils.pdfviewer.listener.OnPageErrorListener
import com.nx.kv.thirdpartyutils.pdfviewer.scroll.DefaultScrollHandle
import com.nx.kv.thirdpartyutils.pdfviewer.util.FitPolicy
import com.shockwave.pdfium.PdfDocument

class TestPdfViewActivity : AppCompatActivity(), OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {
    /**
     * Last page index reported by onPageChanged; starts at 0 to match defaultPage(0).
     */
    private var p = 0
    private var pdfView // PDF文件显示控件
            : PDFView? = null

    private val TAG = "PDFTAG" // 设置标识TAG
    /**
     * Bound to the looper of the thread that creates the activity; the when block has no branches,
     * so every message is ignored after the superclass call.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_view)
        // Requests READ_EXTERNAL_STORAGE if it is not yet granted; does not wait for the result.
        getPermission()
        pdfView = findViewById(R.id.pdfView)
        // !! throws if the layout set above has no view with id pdfView.
        pdfView!!.fromAsset("sample.pdf") //给自己的PDF文件一个相对磁盘的名字
                .defaultPage(0) // 初次打开时文件显示的起始页面, 从0开始
                .onPageChange(this) // 页面变化时的监听接口
                .enableAnnotationRendering(true) // 是否渲染PDF注释
                .onLoad(this) // 文档加载完成时的监听接口
                .scrollHandle(DefaultScrollHandle(this))
                .spacing(10) // in dp 两页间有多少空间
                .onPageError(this) // 添加PDF打开错误的监听接口
                .pageFitPolicy(FitPolicy.BOTH)
                .pageSnap(false) // 启用页面捕捉功能，如果只有一页可见，则页面将只停止在文档的边缘。
                .nightMode(false)
                .load()
    }

    private fun getPermission() {
        // Either branch issues the same request, so whether a rationale should be shown does not
        // change what is asked; the answer arrives asynchronously while loading goes on.
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE)
            } else {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * 当文档加载完成时被调用
     *
     * @param nbPages 文档的页数，第一页为第0页
     */
    override fun loadComplete(nbPages: Int) {
        Log.e(TAG, "nbPages = $nbPages")
        // Metadata is only available once the document has loaded, so it is read in this callback
        // rather than in onCreate.
        val meta = pdfView!!.documentMeta
        Log.e(TAG, "title = " + meta.title)
        Log.e(TAG, "author = " + meta.author)
        Log.e(TAG, "subject = " + meta.subject)
        Log.e(TAG, "keywords = " + meta.keywords)
        Log.e(TAG, "creator = " + meta.creator)
        Log.e(TAG, "producer = " + meta.producer)
        Log.e(TAG, "creationDate = " + meta.creationDate)
        Log.e(TAG, "modDate = " + meta.modDate)
        printBookmarksTree(pdfView!!.tableOfContents, "-")
    }

    // 书签嵌套的层次结构，子书签的分隔符
    fun printBookmarksTree(tree: List<PdfDocument.Bookmark>, sep: String) {
        // Depth-first: each nesting level appends one dash, so a chapter on page 0 with a section
        // on page 2 logs "- Chapter, p 0" then "-- Section, p 2".
        for (b in tree) {
            Log.e(TAG, String.format("%s %s, p %d", sep, b.title, b.pageIdx))
            if (b.hasChildren()) {
                printBookmarksTree(b.children, "$sep-")
            }
        }
    }

    override fun onPageError(page: Int, t: Throwable) {
        // Only the page index is logged; the throwable is dropped.
        Log.e(TAG, "Cannot load page $page")
    }

    override fun onPageChanged(page:Int, pageCount:Int) {
        p = page
    }


    companion object {
        /**
         * The request asks for write access as well as read access.
         */
        private val PERMISSIONS_STORAGE = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        /**
         * Request code sent with the storage permission request.
         */
        private const val REQUEST_EXTERNAL_STORAGE = 1
    }
}
