/*
 * Shows a PDF outline passed in through the intent and lets the user either jump to an outline
 * entry or search the PDF text for a keyword, returning the chosen page to the caller with result
 * code 11 and an "index" extra. pageFlag tracks which of three panes is visible (0 outline, 1
 * search history, 2 search results), showLayoutControl switches panes, and both the top-bar back
 * button and the hardware back key step back through these states. Typing in the search field
 * moves between history and results through onTextChanged. Tapping the search button stores the
 * keyword in the DbDao history and starts a ParsePDFTask, whose stripper reports pages through
 * update. update posts matching pages to handler, which appends them only while the posting task
 * is still the current parseTask.
 */
package com.nx.isuzu.activity

import android.Manifest
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.com.welsavo.aifengxing.extensions.eventId
import com.nx.isuzu.R
import com.nx.isuzu.adapter.PdfOutlineListActivityAdapter
import com.nx.isuzu.adapter.PdfSearchListActivityAdapter
import com.nx.isuzu.adapter.PoiHistoryListActivityAdapter
import com.nx.isuzu.base.BaseRecyclerActivity
import com.nx.isuzu.base.BaseRecyclerView
import com.nx.isuzu.model.LoadPdfDataItem
import com.nx.isuzu.model.OutLineData
import com.nx.isuzu.viewModel.DealerViewModel
import com.nx.isuzu.widget.CommonDialogHelper
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonextensions.click
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.show
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.thirdpartyutils.db.DbDao
import com.nx.kv.thirdpartyutils.pdfbox.pdfbox.pdmodel.PDDocument
import com.nx.kv.thirdpartyutils.pdfbox.pdfbox.text.PDFTextStripper
import com.nx.kv.thirdpartyutils.pdfbox.pdfbox.text.UpdateNum
import java.io.File

class PdfOutlineActivity: BaseRecyclerActivity(), TextWatcher {
    private var bRvAdapterDealer:BaseRecyclerView<OutLineData>?=null
    private lateinit var pdfOutlineListActivityAdapter:PdfOutlineListActivityAdapter
    private var bRvAdapterHistory:BaseRecyclerView<String>?=null
    internal lateinit var resultBaseAdapter : PdfSearchListActivityAdapter
    private var bRvAdapterResult:BaseRecyclerView<LoadPdfDataItem>?=null
    /**
     * Current pane, using the same numbers as the pane constants declared further down; the back
     * handlers and prepareSearch read and write it.
     */
    internal var pageFlag = 0
    private lateinit var mDbDao: DbDao
    private val dealerViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(DealerViewModel::class.java).apply {
            this.setView(this@PdfOutlineActivity)
        }
    }
    companion object {
        /**
         * Scope passed to DbDao so this screen's keyword history is stored under its own prefix.
         */
        private const val HISTORY_SCOPE_PREFIX = "manualPdfHistory:"
    }
    override fun initData(savedInstanceState: Bundle?) {
        topBar?.apply {
            setTitle("用户手册")
            val leftItem = addLeftImageButton(R.mipmap.arrow_back, R.id.qmui_topbar_item_left_back)
            leftItem.click {
                // Steps back one pane: results go to history, history goes to the outline, and the
                // outline closes the activity.
                when (pageFlag) {
                    0 -> this@PdfOutlineActivity.finish()
                    1 -> {
                        this@PdfOutlineActivity.showLayoutControl(pdfOutlineRecyclerViewShow)
                        // Dropping focus lets the next tap on the field fire the focus listener in
                        // bindEvent again, which is what reopens the history pane.
                        this@PdfOutlineActivity.findViewById<EditText>(R.id.search_content).clearFocus()
                        pageFlag = 0
                    }
                    2 -> {
                        // setText("") also fires onTextChanged, and prepareSearch already shows
                        // history and sets pageFlag to 1 for empty text; the next two lines repeat
                        // that same state.
                        this@PdfOutlineActivity.findViewById<EditText>(R.id.search_content).setText("")
                        this@PdfOutlineActivity.showLayoutControl(pdfSearchHistoryLayoutShow)
                        pageFlag = 1
                    }
                }
            }
        }
        // mDbDao is lateinit, and initRecyclerView, onResume and insertData all read it, so this
        // assignment has to run before any of them.
        mDbDao = DbDao(this, HISTORY_SCOPE_PREFIX)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pdf_outline
    }

    override fun dataObserver() {
    }

    override fun initRecyclerView() {
        // The extra may be absent, in which case the adapter is built with null data.
        val dataL = intent.getParcelableArrayListExtra<OutLineData>("outlineData")
        pdfOutlineListActivityAdapter = PdfOutlineListActivityAdapter(R.layout.pdf_outline_view_item,dataL)
        bRvAdapterDealer = initAdapter(
                findViewById(R.id.pdf_outline_recycler_view),
                pdfOutlineListActivityAdapter, null, false, 1)
        // Tapping an outline row returns its pageIdx as an Int. If the row is not found, the
        // "index" extra is put as null.
        pdfOutlineListActivityAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, i ->
            val data = bRvAdapterDealer?.adapter?.getData()?.get(i) as OutLineData?
            val intent = Intent()
            intent.putExtra("index",data?.pageIdx?.toInt())
            setResult(11, intent)
            finish()
        }
        pdfOutlineListActivityAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, i ->
        }
        // The results list starts empty and is filled row by row by handler while a search runs.
        resultBaseAdapter = PdfSearchListActivityAdapter(R.layout.pdf_search_result_view_item, null)
        bRvAdapterResult = initAdapter(findViewById(R.id.pdf_result_recycler_view),
                                         resultBaseAdapter, null, false, 1)
        // Same result contract as outline rows: the page of the tapped match goes back under
        // "index" with code 11.
        resultBaseAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val data = bRvAdapterResult?.adapter?.getData()?.get(position) as LoadPdfDataItem?
            val intent = Intent()
            intent.putExtra("index",data?.page)
            setResult(11, intent)
            finish()
        }
        resultBaseAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
            val data = bRvAdapterResult?.adapter?.getData()?.get(position) as LoadPdfDataItem?
            when (view.id) {
            }
        }
        L.i(mDbDao.queryData("").toString())
        // An empty query string is passed here, in onResume and after clearing, to load the whole
        // history list.
        val hListData = mDbDao.queryData("")
        val historyBaseAdapter = PoiHistoryListActivityAdapter(R.layout.pdf_history_list_view_item,hListData)
        bRvAdapterHistory  = initAdapter(
                findViewById(R.id.pdf_history_recycler_view),
                historyBaseAdapter, null, false, 1)
        historyBaseAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adpter, _, position ->
            eventId("040109P")
            // The entry is read from the adapter's list, so it matches the row shown on screen.
            // setText fires onTextChanged, which switches to the results screen.
            currentSearch = adpter.getData()[position] as String
            findViewById<EditText>(R.id.search_content).setText(currentSearch)
            findViewById<EditText>(R.id.search_content).setSelection(findViewById<EditText>(R.id.search_content).text.length)
        }
        historyBaseAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener {  _, view, position ->
            val data = bRvAdapterHistory?.adapter?.getData()?.get(position)
            when (view.id) {
                R.id.tv_name_clear -> {
                    L.i("delete")
                    // Removes the tapped row's keyword from the history store.
                    mDbDao.delete(data)
                }
            }
        }
        getNetData()
    }

    override fun getNetData() {
    }

    override fun onResume() {
        super.onResume()
        // Reloads history on every resume so the list reflects keywords stored by insertData and
        // rows deleted since the last load.
        bRvAdapterHistory?.adapter?.setNewData(mDbDao.queryData(""))
    }
    override fun bindEvent() {
        findViewById<EditText>(R.id.search_content).addTextChangedListener(this)
        findViewById<EditText>(R.id.search_content).onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus && findViewById<EditText>(R.id.search_content).text.toString() == "") {
                pageFlag = 1
                this@PdfOutlineActivity.showLayoutControl(pdfSearchHistoryLayoutShow)
            }
        }
        findViewById<TextView>(R.id.search).click {
            // Storage permission is requested before each search because the task reads a file
            // from external storage; nothing happens if it is denied.
            rxPermissions
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe {
                        if (it){
                            this@PdfOutlineActivity.insertData(newText)
                            pageFlag = 2
                            // Clears rows from any earlier search before the new task starts
                            // adding its own.
                            resultBaseAdapter.setNewData(null)
                            this@PdfOutlineActivity.showLayoutControl(pdfSearchResultRecyclerViewShow)
                            // cancel(false) does not interrupt a running task, so its update calls
                            // may still post messages; handler drops them because msg.obj no
                            // longer matches the newly assigned parseTask.
                            parseTask?.cancel(false)
                            parseTask = ParsePDFTask()
                            parseTask?.execute()
                        }
                    }
        }
        findViewById<ImageView>(R.id.clear).click {
            this@PdfOutlineActivity.findViewById<EditText>(R.id.search_content).setText("")
        }
    }

    /**
     * Runs the text extraction off the main thread and also acts as the UpdateNum callback, so the
     * stripper can hand it page text while it works.
     */
    inner class ParsePDFTask: AsyncTask<String, Void, String>() , UpdateNum {
        override fun onPreExecute() {
            // Shows the progress tip before the background work starts; onPostExecute hides it
            // again.
            findViewById<LinearLayout>(R.id.search_tip).show()
        }

        override fun onPostExecute(mdata: String?) {
            if (mdata != null) {
                Log.i("PdfBox-Android-Sample", mdata)
            }
            findViewById<LinearLayout>(R.id.search_tip).gone()
        }

        override fun doInBackground(vararg params: String): String? {
            var mdata:String? = null

            try {
                val stripper = PDFTextStripper()
                // The document is closed in the inner finally even when getText throws.
                val document = PDDocument.load(File("/storage/emulated/0/面试/Android项目宝典.pdf"))
                try {
                    resultBaseAdapter.setKeyWord(newText)
                    // Passing this as the UpdateNum makes the stripper call update with page
                    // numbers and page text during extraction.
                    mdata = "\n \n \n DATA: \n" + stripper.getText(document, this)
                } finally {
                    document.close()
                }

            } catch (e: Exception) {
                // On any failure mdata stays null, so onPostExecute only hides the tip and logs
                // nothing.
                e.printStackTrace()
            }

            return mdata
        }

        // Called by the text stripper for each page; pages containing the keyword are posted to the handler
        override fun update(numPage: Int, pdfWordText: String) {
            // Plain case-sensitive substring test: keyword "oil" matches "engine oil" but not "Oil
            // filter".
            if (pdfWordText.contains(newText)){
                val dataItem = LoadPdfDataItem(numPage,pdfWordText)
                val bundle = Bundle()
                bundle.putParcelable("data",dataItem)
                val msg = Message()
                // 200 is the code that handler's when branch accepts.
                msg.what = 200
                msg.data = bundle
                // Tags the message with the task that sent it so handler can ignore results from a
                // replaced task.
                msg.obj = this
                handler.sendMessage(msg)
            }
        }

        override fun onCancelled() {

        }

    }
    /**
     * Pane ids used by showLayoutControl; pageFlag holds the same values for the same panes.
     */
    private val pdfSearchHistoryLayoutShow = 1
    private val pdfSearchResultRecyclerViewShow = 2
    private val pdfOutlineRecyclerViewShow = 0
    /**
     * Mirrors the search field's text, updated on every change; the task and handler both read it
     * to test matches.
     */
    internal var newText = ""
    private var currentSearch = ""
    private var parseTask: ParsePDFTask? = null
    // Appends matching pages found by ParsePDFTask to the search results on the main thread
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                200 -> {
                    val data = msg.data?.getParcelable<LoadPdfDataItem>("data")
                    // A row is kept only if it came from the current task and its text still
                    // contains the keyword as it is now, so results from a replaced task or an
                    // edited keyword are not shown.
                    if (msg.obj === parseTask && data?.content?.contains(newText) == true && data != null){
                        val numPage = data.page?.toInt()
                        if (numPage != null) {
                            // Added one at a time on the main thread, so results appear while
                            // extraction is still running.
                            resultBaseAdapter.addData(data)
                        }
                    }

                }
            }
        }
    }
    internal fun insertData(keyWord: String) {
        // An existing keyword is deleted and inserted again rather than stored twice, so history
        // holds one row per keyword.
        if (!mDbDao.hasData(keyWord)) {
            mDbDao.insertData(keyWord)
        } else {
            mDbDao.delete(keyWord)
            mDbDao.insertData(keyWord)
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Fires for programmatic setText calls as well, such as a history tap or the clear button.
        newText = s.toString()
        prepareSearch(newText)
    }

    private fun prepareSearch(keyWord: String) {
        // Only switches panes. The actual search starts only from the search button, so typing
        // alone adds no rows.
        if (keyWord.isEmpty()) {
            pageFlag = 1
            this@PdfOutlineActivity.showLayoutControl(pdfSearchHistoryLayoutShow)
        } else {
            pageFlag = 2
            this@PdfOutlineActivity.showLayoutControl(pdfSearchResultRecyclerViewShow)
        }
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            // Only the first press event is handled, so holding the key steps back one pane rather
            // than several. Returning true stops the default back behaviour.
            KeyEvent.KEYCODE_BACK -> if (event.repeatCount == 0) {
                when (pageFlag) {
                    0 -> finish()
                    1 -> {
                        this@PdfOutlineActivity.showLayoutControl(pdfOutlineRecyclerViewShow)
                        findViewById<EditText>(R.id.search_content).clearFocus()
                        pageFlag = 0
                    }
                    2 -> {
                        findViewById<EditText>(R.id.search_content).setText("")
                        this@PdfOutlineActivity.showLayoutControl(pdfSearchHistoryLayoutShow)
                        pageFlag = 1
                    }
                }
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
    private fun doSearchQuery(keyWord: String, currentPage: Int) {
    }
    private fun showDeleteDaoDialog(titleMessage: String) {
        // After the user confirms, removes every stored keyword and reloads the now-empty history
        // list.
        CommonDialogHelper.show(this, titleMessage, "是否清空搜索记录") {
            mDbDao.deleteData()
            bRvAdapterHistory?.setData(mDbDao.queryData(""))
        }
    }
    override fun hideDialog() {
        // Also hides the outline list's progress indicator along with the base dialog.
        super.hideDialog()
        bRvAdapterDealer?.hideProgress()
    }
    internal fun showLayoutControl(type: Int) {
        // Exactly one of the three panes is visible at a time. The search button and clear icon
        // are shown only with the results pane.
        findViewById<View>(R.id.pdf_search_history_layout).visibility = if (type == pdfSearchHistoryLayoutShow) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.pdf_result_recycler_view).visibility = if (type == pdfSearchResultRecyclerViewShow) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.pdf_outline_recycler_view).visibility = if (type == pdfOutlineRecyclerViewShow) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.search).visibility = if (type == pdfSearchResultRecyclerViewShow) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.clear).visibility = if (type == pdfSearchResultRecyclerViewShow) View.VISIBLE else View.GONE
    }
}
