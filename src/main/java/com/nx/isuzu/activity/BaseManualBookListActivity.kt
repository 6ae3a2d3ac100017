/*
 * Runs a paged list of manuals and turns a tap into a local PDF opened in another screen.
 * Subclasses supply the abstract values: warrantyManual chooses which view-model request
 * getNetData makes, and the rest set the title, analytics ids, icon, storage folder and target
 * screen. Pages flow from the view model's handleBookModel through dataObserver into bRv. A tap
 * goes to openManual, which reuses a saved file or resolves the address with BucketHelper,
 * downloads the PDF in a Flowable held in downloads, and then opens the detail screen. The item's
 * startDownload flag stops a second download of the same manual.
 */
package com.nx.isuzu.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import cn.com.welsavo.aifengxing.extensions.eventId
import com.nx.isuzu.R
import com.nx.isuzu.adapter.UserBookListActivityAdapter
import com.nx.isuzu.base.BaseRecyclerActivity
import com.nx.isuzu.base.BaseRecyclerView
import com.nx.isuzu.model.HandleBookPageData
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.viewModel.MaintenanceViewModel
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.kv.baselibrary.log.L
import com.nx.kv.projectstructureutils.base.net.XApi
import com.nx.kv.thirdpartyutils.download.utils.BucketHelper
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * 手册列表：用户手册与保修手册共用。点击一本手册时下载其 PDF 到 downloadRelativeDirectory（已下载过的直接打开），
 * 再以 "downloadFile" 带上文件路径打开 detailActivityClass。
 */
abstract class BaseManualBookListActivity : BaseRecyclerActivity() {

    protected abstract val pageTitle: String
    protected abstract val statisticsPageId: String
    protected abstract val warrantyManual: Boolean
    protected abstract val openEventId: String
    protected abstract val downloadRelativeDirectory: String
    protected abstract val detailActivityClass: Class<out Activity>
    @get:DrawableRes
    protected abstract val manualIconRes: Int

    /**
     * Set in initRecyclerView. While it is still null, getNetData falls back to page 1 with a page
     * size of 10.
     */
    private var bRv: BaseRecyclerView<HandleBookPageData>? = null
    /**
     * Holds the running download subscriptions. They are disposed in onDestroy, so a late result
     * does not open a screen from a finished activity.
     */
    private val downloads = CompositeDisposable()

    /**
     * Built on first use. LazyThreadSafetyMode.NONE skips locking, which suits access from the
     * activity's lifecycle and click callbacks only.
     */
    private val maintenanceViewModel: MaintenanceViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(MaintenanceViewModel::class.java).apply {
            setView(this@BaseManualBookListActivity)
        }
    }

    override fun getLayoutId() = R.layout.activity_manual_book_list

    override fun initData(savedInstanceState: Bundle?) {
        applyLightPageStatusBar()
        setStatisticsId(statisticsPageId)
        findViewById<CommonLightHeaderView>(R.id.headerView).apply {
            setTitle(pageTitle)
            setOnBackActionClickListener { finish() }
        }
    }

    override fun initRecyclerView() {
        val adapter = UserBookListActivityAdapter(R.layout.user_book_list_view_item, null, manualIconRes)
        bRv = initAdapter(findViewById<RecyclerView>(R.id.recycler_view), adapter,
                findViewById<SwipeRefreshLayout>(R.id.swipeLayout), true, 1)
        adapter.setOnItemClickListener { baseQuickAdapter, _, position ->
            val item = baseQuickAdapter.data.getOrNull(position) as HandleBookPageData? ?: return@setOnItemClickListener
            eventId(openEventId)
            openManual(item)
        }
    }

    override fun bindEvent() {}

    override fun getNetData() {
        val hash = DataManager.loginInfoBean?.data?.hash
        val pageIndex = (bRv?.mNextRequestPage ?: 1).toString()
        val pageSize = (bRv?.pageSize ?: 10).toString()
        if (warrantyManual) {
            maintenanceViewModel.getWarrantyHandBook(null, hash, pageIndex, pageSize)
        } else {
            maintenanceViewModel.getHandBook(null, hash, pageIndex, pageSize)
        }
    }

    override fun dataObserver() {
        maintenanceViewModel.handleBookModel.observe(this, Observer {
            val data = it?.data
            // More pages remain while pageIndex < totalPage; the counts come as text.
            val pageIndex = data?.pageIndex?.toIntOrNull() ?: 0
            val totalPage = data?.totalPage?.toIntOrNull() ?: 0
            // Missing or unparseable counts become 0, and 0 < 0 marks the list as complete. For
            // example, pageIndex "2" with totalPage "3" leaves one more page to load.
            bRv?.setData(data?.pageData ?: emptyList(), pageIndex < totalPage)
        })
    }

    /**
     * A manual already downloaded opens at once; otherwise its file address is asked of the file service and the
     * PDF is saved under the app's files before it opens. A manual being downloaded ignores further taps.
     */
    private fun openManual(item: HandleBookPageData) {
        // The external files folder is used when available, and internal storage otherwise. The
        // name comes from the id, or from the name when the id is null; if both are null, the
        // template yields "null.pdf".
        val target = File(File(getExternalFilesDir(null) ?: filesDir, downloadRelativeDirectory), "${item.id ?: item.name}.pdf")
        if (target.exists()) {
            item.downloadFile = target.absolutePath
            openDetail(target)
            return
        }
        if (item.startDownload == 1) return
        // The flag is cleared on both success and failure, so a failed download can be retried
        // with another tap.
        item.startDownload = 1
        showDialog("手册下载中")
        // A null or empty resolved address is handled like a failed download.
        BucketHelper.transform(item.instructions) { url ->
            if (url.isNullOrEmpty()) {
                downloadFailed(item)
                return@transform
            }
            // Any exception thrown by download reaches the error handler, which calls
            // downloadFailed.
            downloads.add(Flowable.fromCallable { download(url, target) }
                    .compose(XApi.getScheduler())
                    .subscribe({ file ->
                        item.startDownload = 0
                        item.downloadFile = file.absolutePath
                        hideDialog()
                        openDetail(file)
                    }, { downloadFailed(item) }))
        }
    }

    private fun downloadFailed(item: HandleBookPageData) {
        item.startDownload = 0
        hideDialog()
        L.showShort("手册下载失败")
    }

    /** Written to a side file first, so a broken download never passes for a manual. */
    private fun download(url: String, target: File): File {
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body()
            // A non-2xx status or a missing body throws with the status code, e.g. 404. The .part
            // file is then never created.
            if (!response.isSuccessful || body == null) throw IOException("download failed: ${response.code()}")
            target.parentFile?.mkdirs()
            val part = File(target.path + ".part")
            body.byteStream().use { input -> part.outputStream().use { input.copyTo(it) } }
            // If the copy throws, only the .part file is left, and target still does not exist.
            // The next tap therefore downloads again instead of opening a partial file.
            if (!part.renameTo(target)) throw IOException("cannot save ${target.path}")
        }
        return target
    }

    private fun openDetail(file: File) {
        startActivity(Intent(this, detailActivityClass).putExtra("downloadFile", file.absolutePath))
    }

    override fun onDestroy() {
        // Disposing before super.onDestroy stops any pending success or error callback from
        // touching the dialog or starting the detail screen.
        downloads.dispose()
        super.onDestroy()
    }
}
