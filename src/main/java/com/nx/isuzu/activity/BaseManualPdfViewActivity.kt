/*
 * An abstract screen that shows a PDF manual and lets the user switch among a bookmark outline, a
 * search-history list, full-text search results and the PDF itself, with showState deciding which
 * one is visible. Loading starts at the end of initRecyclerView, once all three adapters exist; it
 * asks for storage permissions and opens the path from the "downloadFile" intent extra.
 * loadComplete then flattens the bookmark tree into the outline list. Typing waits 300 ms, records
 * the query in history and starts ParsePDFTask, which posts each matching page to the main thread
 * through resultHandler. Matches are dropped when their query no longer equals searchText, and
 * subclasses must supply the three abstract statistics identifiers.
 */
package com.nx.isuzu.activity

import android.Manifest
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import cn.com.welsavo.aifengxing.extensions.eventId
import com.nx.isuzu.R
import com.nx.isuzu.adapter.PdfOutlineListActivityAdapter
import com.nx.isuzu.adapter.PdfSearchListActivityAdapter
import com.nx.isuzu.adapter.PoiHistoryListActivityAdapter
import com.nx.isuzu.base.BaseRecyclerActivity
import com.nx.isuzu.base.BaseRecyclerView
import com.nx.isuzu.model.LoadPdfDataItem
import com.nx.isuzu.model.OutLineData
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonextensions.click
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.show
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder
import com.nx.kv.thirdpartyutils.db.DbDao
import com.nx.kv.thirdpartyutils.pdfbox.pdfbox.pdmodel.PDDocument
import com.nx.kv.thirdpartyutils.pdfbox.pdfbox.text.PDFTextStripper
import com.nx.kv.thirdpartyutils.pdfbox.pdfbox.text.UpdateNum
import com.nx.kv.thirdpartyutils.pdfviewer.listener.OnLoadCompleteListener
import com.nx.kv.thirdpartyutils.pdfviewer.listener.OnPageChangeListener
import com.nx.kv.thirdpartyutils.pdfviewer.listener.OnPageErrorListener
import com.nx.kv.thirdpartyutils.pdfviewer.util.FitPolicy
import com.shockwave.pdfium.PdfDocument
import kotlinx.android.synthetic.main.activity_pdf_view.*
import java.io.File

abstract class BaseManualPdfViewActivity : BaseRecyclerActivity(), TextWatcher, OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {

    private var currentPage = 0
    private var pdfLoaded = false
    /**
     * View-state codes used by showState, currentState and onBackPressed; only their equality
     * matters, not their numeric values.
     */
    private val stateOutline = 0
    private val stateSearchHistory = 1
    private val stateSearchResult = 2
    private val statePdf = 3
    private var currentState = stateOutline
    /**
     * Stays false until loadComplete finds at least one bookmark, so until then back navigation
     * leaves the screen instead of returning to the outline.
     */
    private var hasOutline = false

    private lateinit var outlineAdapter: PdfOutlineListActivityAdapter
    private var outlineRecycler: BaseRecyclerView<OutLineData>? = null
    private lateinit var resultAdapter: PdfSearchListActivityAdapter
    private var resultRecycler: BaseRecyclerView<LoadPdfDataItem>? = null
    private lateinit var dbDao: DbDao
    internal lateinit var historyAdapter: PoiHistoryListActivityAdapter
    private var historyRecycler: BaseRecyclerView<String>? = null

    private var parsePDFTask: ParsePDFTask? = null
    private var outlineData = ArrayList<OutLineData>()
    private val searchDelayHandler = Handler()
    private var searchText = ""

    /**
     * Created on the thread that builds the activity, so result messages posted from the
     * background task are handled there. A message is used only if it is a search result and its
     * query still equals searchText; for example, if "ab" is still being scanned after the user
     * has typed "abc", the "ab" pages are discarded.
     */
    private val resultHandler: Handler = object : Handler() {
        override fun handleMessage(message: Message) {
            if (message.what != SEARCH_RESULT_MESSAGE) return
            val query = message.data.getString(SEARCH_QUERY_KEY) ?: return
            if (query != searchText) return
            message.data.getParcelable<LoadPdfDataItem>(SEARCH_RESULT_KEY)?.let {
                resultAdapter.addData(it)
            }
        }
    }

    /**
     * Reads searchText when it runs, not when it is posted, so it always searches the latest text
     * and does nothing if the box was emptied.
     */
    private val delayedSearch = Runnable {
        val query = searchText
        if (query.isNotEmpty()) {
            executeSearch(query)
        }
    }

    override fun getLayoutId() = R.layout.activity_pdf_view

    override fun initData(savedInstanceState: Bundle?) {
        applyLightPageStatusBar()
        // History rows are stored under HISTORY_SCOPE_PREFIX, which keeps them apart from other
        // DbDao users.
        dbDao = DbDao(this, HISTORY_SCOPE_PREFIX)
        search_input_view.setPlaceholderText("搜索全册内容")
        setStatisticsId(statisticsPageId)
        showState(stateOutline)
    }

    override fun initRecyclerView() {
        outlineAdapter = PdfOutlineListActivityAdapter(R.layout.pdf_outline_view_item, null)
        outlineRecycler = initAdapter(pdf_outline_recycler_view, outlineAdapter, null, false, 1)
        outlineAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                val item = outlineRecycler?.adapter?.data?.getOrNull(position) as OutLineData? ?: return
                showState(statePdf)
                // The bookmark's pageIdx is passed straight to jumpTo after conversion to Int.
                pdfView?.jumpTo(item.pageIdx.toInt(), true)
            }
        })

        resultAdapter = PdfSearchListActivityAdapter(R.layout.pdf_search_result_view_item, null)
        resultRecycler = initAdapter(pdf_result_recycler_view, resultAdapter, null, false, 1)
        resultAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                val item = resultRecycler?.adapter?.data?.getOrNull(position) as LoadPdfDataItem? ?: return
                showState(statePdf)
                // The result's page number has one subtracted before the jump, so page 1, or a
                // missing page, opens index 0.
                pdfView?.jumpTo((item.page ?: 1) - 1, true)
            }
        })

        // History is read from dbDao before the adapter is built, so the list is filled on first
        // display.
        val historyData: MutableList<String> = dbDao.queryData("")
        historyAdapter = PoiHistoryListActivityAdapter(R.layout.pdf_history_list_view_item, historyData)
        historyRecycler = initAdapter(pdf_history_recycler_view, historyAdapter, null, false, 1)
        historyAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // Re-queries the database instead of reading the adapter, so position is mapped
                // against the stored order at click time. Setting the text fires onTextChanged,
                // which schedules a search for that entry.
                val list: MutableList<String> = dbDao.queryData("")
                val historyDate = list.getOrNull(position) ?: return
                search_input_view.setText(historyDate)
            }
        })

        historyAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(baseQuickAdapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                when (view.id) {
                    R.id.tv_name_clear -> {
                        // The row is deleted by its text, then the list is reloaded from dbDao so
                        // it matches what is stored.
                        val history = historyRecycler?.adapter?.data?.getOrNull(position) as String?
                        dbDao.delete(history)
                        historyAdapter.setNewData(dbDao.queryData(""))
                    }
                }
            }
        })

        // Must come after the adapters are created, because loadComplete writes into
        // outlineAdapter.
        loadPdf()
    }

    override fun bindEvent() {
        search_input_view.addTextChangedListener(this)
        // Focusing an empty box shows history; a box that already has text keeps the current view.
        search_input_view.editText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus && search_input_view.textValue.isEmpty()) {
                showState(stateSearchHistory)
            }
        }
        search_input_view.setOnClearClickListener {
            clearSearchToHistory()
        }
        // With text present it clears the search back to history; with an empty box it acts as the
        // back key.
        search_cancel.click {
            if (search_input_view.textValue.isNotEmpty()) {
                eventId(clearEventId)
                clearSearchToHistory()
            } else {
                onBackPressed()
            }
        }
    }

    override fun getNetData() {}
    override fun dataObserver() {}

    private fun loadPdf() {
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted == true) {
                        // A missing or empty extra is treated like a missing file: a toast is
                        // shown and the activity closes.
                        val file = intent.getStringExtra("downloadFile").takeIf { !it.isNullOrEmpty() }?.let { File(it) }
                        if (file == null || !file.exists()) {
                            L.showShort("手册文件不存在")
                            finish()
                            return@subscribe
                        }
                        pdfView.fromFile(file)
                                .defaultPage(0)
                                .onPageChange(this)
                                .enableAnnotationRendering(true)
                                .onLoad(this)
                                .spacing(10)
                                .onPageError(this)
                                .pageFitPolicy(FitPolicy.BOTH)
                                .pageSnap(false)
                                .nightMode(false)
                                .load()
                    } else {
                        // On denial nothing is loaded, and pdfLoaded stays false.
                        L.showShort("亲，同意了权限才能更好的使用软件哦")
                    }
                }
    }

    override fun loadComplete(nbPages: Int) {
        // Cleared first so a repeated load does not append duplicate bookmarks.
        outlineData.clear()
        val contents = pdfView.tableOfContents ?: emptyList()
        collectBookmarks(contents, "")
        pdfLoaded = true
        hasOutline = outlineData.isNotEmpty()
        outlineAdapter.setNewData(outlineData)
        // If the user is still on the outline and there are no bookmarks, it switches to the PDF
        // itself; other views are left alone.
        if (!hasOutline && currentState == stateOutline) {
            showState(statePdf)
        }
    }

    /**
     * Depth-first walk that adds each bookmark before its children, with five more spaces per
     * level. A child "Oil" under a top-level "Engine" is stored as five spaces plus "Oil".
     */
    private fun collectBookmarks(tree: List<PdfDocument.Bookmark>, indentation: String) {
        for (bookmark in tree) {
            outlineData.add(OutLineData("${indentation}${bookmark.title}", bookmark.pageIdx))
            if (bookmark.hasChildren()) {
                collectBookmarks(bookmark.children, indentation + "     ")
            }
        }
    }

    override fun onPageChanged(page: Int, pageCount: Int) {
        currentPage = page
    }

    override fun onPageError(page: Int, t: Throwable?) {
        Log.e(TAG, "Cannot load page $page", t)
    }

    override fun afterTextChanged(text: Editable?) {}
    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
    /**
     * Every keystroke cancels the pending delayed search and any running task and clears the
     * results. Typing "brake" quickly therefore starts a single scan, 300 ms after the last key.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        searchText = s?.toString().orEmpty()
        searchDelayHandler.removeCallbacks(delayedSearch)
        parsePDFTask?.cancel(true)
        if (searchText.isEmpty()) {
            resultAdapter.setNewData(null)
            if (search_input_view.editText.hasFocus()) {
                showState(stateSearchHistory)
            }
        } else {
            resultAdapter.setNewData(null)
            showState(stateSearchResult)
            searchDelayHandler.postDelayed(delayedSearch, SEARCH_DELAY_MILLIS)
        }
    }

    private fun executeSearch(query: String) {
        eventId(searchEventId)
        // Each executed query is written to history before scanning begins.
        insertSearchHistory(query)
        resultAdapter.setKeyWord(query)
        resultAdapter.setNewData(null)
        // A new task is created per query, because an AsyncTask instance can be executed only
        // once.
        parsePDFTask = ParsePDFTask(query)
        parsePDFTask?.execute()
    }

    private fun clearSearchToHistory() {
        searchDelayHandler.removeCallbacks(delayedSearch)
        parsePDFTask?.cancel(true)
        resultAdapter.setNewData(null)
        if (search_input_view.textValue.isNotEmpty()) {
            search_input_view.setText("")
        }
        showState(stateSearchHistory)
    }

    private fun showState(state: Int) {
        // An outline request is redirected to the PDF only after loading has shown there are no
        // bookmarks. Before loading, the empty outline view is allowed.
        val actualState = if (state == stateOutline && pdfLoaded && !hasOutline) statePdf else state
        currentState = actualState
        if (actualState != stateSearchResult) {
            search_tip.gone()
        }
        // Exactly one of the three lists is visible. pdfView and outline_layout are toggled
        // opposite to each other around statePdf.
        pdf_outline_recycler_view.visibility = if (actualState == stateOutline) View.VISIBLE else View.GONE
        pdf_result_recycler_view.visibility = if (actualState == stateSearchResult) View.VISIBLE else View.GONE
        pdf_search_history_layout.visibility = if (actualState == stateSearchHistory) View.VISIBLE else View.GONE
        pdfView.visibility = if (actualState == statePdf) View.VISIBLE else View.INVISIBLE
        outline_layout.visibility = if (actualState == statePdf) View.INVISIBLE else View.VISIBLE
        if (actualState == stateSearchHistory) {
            historyAdapter.setNewData(dbDao.queryData(""))
        }
    }

    override fun onBackPressed() {
        // From the PDF, back returns to results if there is text, otherwise to the outline, or
        // leaves when there is none. From results, back clears to history. From history, back
        // drops focus and returns to the outline or leaves.
        when (currentState) {
            statePdf -> {
                if (search_input_view.textValue.isEmpty()) {
                    if (hasOutline) {
                        showState(stateOutline)
                    } else {
                        super.onBackPressed()
                    }
                } else {
                    showState(stateSearchResult)
                }
            }
            stateSearchResult -> {
                clearSearchToHistory()
            }
            stateSearchHistory -> {
                search_input_view.editText.clearFocus()
                if (hasOutline) {
                    showState(stateOutline)
                } else {
                    super.onBackPressed()
                }
            }
            else -> super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // Guards against onResume running before initRecyclerView has created historyAdapter.
        if (this::historyAdapter.isInitialized) {
            historyAdapter.setNewData(dbDao.queryData(""))
        }
    }

    override fun hideDialog() {
        super.hideDialog()
        outlineRecycler?.hideProgress()
    }

    override fun onDestroy() {
        // Stops pending searches, drops queued result messages and cancels the task before the PDF
        // view is released, so no callback touches views after destruction.
        searchDelayHandler.removeCallbacks(delayedSearch)
        resultHandler.removeCallbacksAndMessages(null)
        parsePDFTask?.cancel(true)
        pdfView?.recycle()
        super.onDestroy()
    }

    private fun insertSearchHistory(query: String) {
        // Deletes an existing copy before inserting, so a repeated query is kept only once.
        if (dbDao.hasData(query)) {
            dbDao.delete(query)
        }
        dbDao.insertData(query)
    }

    protected abstract val statisticsPageId: String
    protected abstract val searchEventId: String
    protected abstract val clearEventId: String

    /**
     * One text scan for a single query. The stripper calls update for each page during getText,
     * and matches are handed to resultHandler because update runs off the main thread.
     */
    private inner class ParsePDFTask(private val query: String) : AsyncTask<String, Void, String>(), UpdateNum {

        /**
         * The stripper's isCanceled flag is how both update and onCancelled stop the scan partway.
         */
        private val textStripper = PDFTextStripper()

        override fun onPreExecute() {
            search_tip.show()
        }

        /**
         * The path is read again from the intent. The returned full text is not used by
         * onPostExecute.
         */
        override fun doInBackground(vararg params: String): String? {
            val path = intent.getStringExtra("downloadFile") ?: return null
            var document: PDDocument? = null
            try {
                document = PDDocument.load(File(path))
                // Cleared before each scan so the flag starts false for this run.
                textStripper.isCanceled = false
                return textStripper.getText(document, this)
            } catch (e: Exception) {
                Log.e(TAG, "Search manual failed", e)
            } finally {
                try {
                    document?.close()
                } catch (e: Exception) {
                    Log.e(TAG, "Close manual document failed", e)
                }
            }
            return null
        }

        override fun update(page: Int, content: String) {
            // cancel(true) alone does not stop getText, so the first page seen after cancellation
            // sets the stripper flag and no more matches are sent.
            if (isCancelled) {
                textStripper.isCanceled = true
                return
            }
            // The match is case-insensitive: the query "Oil" matches a page containing "engine
            // oil". The whole page text is sent together with its page number.
            if (content.toLowerCase().contains(query.toLowerCase())) {
                val message = Message.obtain().apply {
                    what = SEARCH_RESULT_MESSAGE
                    data = Bundle().apply {
                        // The query travels with the result so resultHandler can discard matches
                        // from a superseded search.
                        putString(SEARCH_QUERY_KEY, query)
                        putParcelable(SEARCH_RESULT_KEY, LoadPdfDataItem(page, content))
                    }
                }
                resultHandler.sendMessage(message)
            }
        }

        override fun onPostExecute(result: String?) {
            // The tip is hidden only if this task's query is still current, because a newer task
            // may have just shown it.
            if (query == searchText) {
                search_tip.gone()
            }
        }

        override fun onCancelled() {
            // Sets the stripper flag as well, in case no further update call arrives to do it.
            textStripper.isCanceled = true
            if (query == searchText) {
                search_tip.gone()
            }
        }

    }

    companion object {
        private const val TAG = "ISUZU_MANUAL"
        private const val HISTORY_SCOPE_PREFIX = "manualPdfHistory:"
        /**
         * what-code that resultHandler accepts; messages with any other code are ignored.
         */
        private const val SEARCH_RESULT_MESSAGE = 200
        private const val SEARCH_QUERY_KEY = "query"
        private const val SEARCH_RESULT_KEY = "data"
        /**
         * Debounce delay in milliseconds between the last keystroke and the start of a search.
         */
        private const val SEARCH_DELAY_MILLIS = 300L
    }

}
