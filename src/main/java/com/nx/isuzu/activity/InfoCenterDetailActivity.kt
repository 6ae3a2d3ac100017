/*
 * Shows one info-center message: a title, a date, an optional header image and an HTML body drawn
 * in a WebView that is resized to fit its content. initData chooses the source, either a JSON
 * "data" extra parsed into a PushInfoDetailModel or the plain "date" and "title" extras.
 * getNetData draws any parsed payload at once and then asks the view model for the full detail,
 * using the message id, receiverId and the stored login hash. dataObserver draws the image and
 * body again when that result arrives. A non-blank debug mock HTML extra skips the request
 * entirely.
 */
package com.nx.isuzu.activity

import android.net.Uri
import android.os.Bundle
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.support.v4.app.FragmentActivity
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.model.PushInfoDetailModel
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.ISuZuDateUtils
import com.nx.isuzu.viewModel.InfoCenterViewModel
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonutils.GlideUtils
import com.nx.kv.commonutils.JsonUtils
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.muserinfo.viewModel.BucketHelper
import com.nx.kv.projectstructureutils.base.structure.IView
import kotlinx.android.synthetic.main.activity_info_center_detail.*

class InfoCenterDetailActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key; when its value is not blank, getNetData renders that HTML with link
         * handoff turned off and sends no request.
         */
        const val EXTRA_DEBUG_MOCK_DETAIL_HTML = "extra_debug_mock_detail_html"
    }

    // No lock is taken on first access, so this relies on being read only from the activity's
    // callbacks; the activity is set as the view model's IView before the first use.
    private val infoCenterViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this as FragmentActivity).get(InfoCenterViewModel::class.java).also {
            it.setView(this as IView)
        }
    }

    // Set only in initData when the "data" extra is non-empty; while null, getNetData takes the
    // ids from the "id" and "receiverId" extras instead.
    private var pushInfoDetailModel: PushInfoDetailModel?=null

    override fun getLayoutId(): Int {
        return R.layout.activity_info_center_detail
    }

    override fun initData(savedInstanceState: Bundle?) {
        applyLightPageStatusBar()
        headerView.setOnBackActionClickListener {
            handleBackNavigation()
        }
        setStatisticsId("030201P")
        // Without a "data" extra, the header comes from the "date" and "title" extras; otherwise
        // getNetData sets the title from the payload and leaves the date unset.
        if (intent.getStringExtra("data").isNullOrEmpty())
        {
            date.text = ISuZuDateUtils.getDate(intent.getStringExtra("date"))
            title_t.text = intent.getStringExtra("title")
        }else
        {
            pushInfoDetailModel = JsonUtils.parseObject(intent.getStringExtra("data"),PushInfoDetailModel::class.java)
        }
    }

    override fun bindEvent() {}

    override fun dataObserver() {
        // Hides the loading dialog shown in getNetData and replaces the image and body drawn from
        // the payload; a null result still hides the dialog and loads an empty body.
        infoCenterViewModel.infoCenterDetailModel.observe(this, Observer {
            hideDialog()
            bindMessageImage(it?.data?.customData)
            loadMessageHtml(it?.data?.content)
        })
    }

    override fun getNetData() {
        val mockHtml = intent.getStringExtra(EXTRA_DEBUG_MOCK_DETAIL_HTML)
        // Returning here also skips the image binding, the title and the loading dialog.
        if (!mockHtml.isNullOrBlank()) {
            loadMessageHtml(content = mockHtml, openExternalLinks = false)
            return
        }
        // The payload is drawn before the request so content shows while the detail loads.
        pushInfoDetailModel?.let { detailModel ->
            L.i(JsonUtils.toJson(detailModel))
            bindMessageImage(detailModel.customData)
            loadMessageHtml(detailModel.content)
            title_t.text = detailModel.title
            showDialog("加载中")
            infoCenterViewModel.getMessageDetailInfo(
                detailModel.id,
                DataManager.loginInfoBean?.data?.hash,
                detailModel.receiverId
            )
        } ?: run {
            showDialog("加载中")
            infoCenterViewModel.getMessageDetailInfo(
                intent.getStringExtra("id"),
                DataManager.loginInfoBean?.data?.hash,
                intent.getStringExtra("receiverId")
            )
        }
    }

    private fun bindMessageImage(customData: String?) {
        // Only a value starting with "http", in any case, counts as an image URL; any other value
        // hides the image view.
        if (!customData.isNullOrEmpty() && customData.startsWith("http", ignoreCase = true)) {
            message_image.visibility = View.VISIBLE
            // The body's top margin is 8dp below an image and 32dp without one.
            updateBodyTopSpacing(hasImage = true)
            // The URL goes through BucketHelper.transform, and the image is loaded from the URL
            // its callback gives, with the same drawable as placeholder and error image.
            BucketHelper.transform(customData) { imageUrl ->
                GlideUtils.loadImageViewHolderAndErr(
                    imageUrl,
                    message_image,
                    R.drawable.image_general,
                    R.drawable.image_general
                )
            }
        } else {
            message_image.visibility = View.GONE
            updateBodyTopSpacing(hasImage = false)
        }
    }

    // Settings and client are applied on every call, since one detail can be rendered twice; with
    // openExternalLinks false, every link loads inside the WebView.
    private fun loadMessageHtml(content: String?, openExternalLinks: Boolean = true) {
        web_html.settings.defaultTextEncodingName = "utf-8"
        web_html.settings.javaScriptEnabled = false
        web_html.settings.loadWithOverviewMode = false
        web_html.settings.useWideViewPort = false
        web_html.isVerticalScrollBarEnabled = false
        web_html.setBackgroundColor(Color.TRANSPARENT)
        web_html.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Returning false lets the WebView load the URL itself.
                if (!openExternalLinks) {
                    return false
                }
                if (url.isNullOrBlank() || url.startsWith("about:blank", ignoreCase = true)) {
                    return false
                }
                // Other links are handed to an ACTION_VIEW intent; if startActivity throws, for
                // example when no app handles the link, the WebView loads it instead.
                return try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    true
                } catch (e: Exception) {
                    false
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Measure once right away and again after layout has settled
                view?.let { webView ->
                    webView.post {
                        updateWebViewHeight(webView)
                    }
                    webView.postDelayed({ updateWebViewHeight(webView) }, 200)
                }
            }
        }
        // The content is placed unescaped inside the body, and a null value gives an empty page.
        val html = """
            <html>
            <head>
                <meta name="viewport" content="width=device-width, initial-scale=1.0" />
                <style>
                    html, body { background:#FFFFFF; margin:0; padding:0; }
                    body { color:rgba(0,0,0,0.75); font-size:14px; line-height:21px; word-wrap:break-word; }
                    p { margin:0 0 12px 0; }
                    img { max-width:100%; height:auto; }
                    a { color:#7586A6; text-decoration:none; }
                </style>
            </head>
            <body>${content.orEmpty()}</body>
            </html>
        """.trimIndent()
        web_html.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
    }

    private fun updateWebViewHeight(webView: WebView) {
        // contentHeight is in CSS pixels and stays 0 until the page has been laid out, so early
        // measurements change nothing.
        val contentHeight = webView.contentHeight
        if (contentHeight <= 0) {
            return
        }
        // Adding 0.5 before truncating rounds to the nearest pixel: 301 at density 2.75 is 827.75,
        // which gives 828.
        val targetHeight = (contentHeight * resources.displayMetrics.density + 0.5f).toInt()
        val layoutParams = webView.layoutParams ?: return
        // Reassigning only on change avoids another layout pass when the delayed second
        // measurement matches the first.
        if (layoutParams.height != targetHeight) {
            layoutParams.height = targetHeight
            webView.layoutParams = layoutParams
        }
    }

    private fun updateBodyTopSpacing(hasImage: Boolean) {
        // Does nothing unless the WebView sits in a LinearLayout.
        val webViewParams = web_html.layoutParams as? LinearLayout.LayoutParams ?: return
        webViewParams.topMargin = dpToPx(if (hasImage) 8f else 32f)
        web_html.layoutParams = webViewParams
    }

    private fun dpToPx(value: Float): Int {
        // Rounds the same way as updateWebViewHeight: 8dp at density 1.3 is 10.4, plus 0.5 gives
        // 10.9, which truncates to 10.
        return (value * resources.displayMetrics.density + 0.5f).toInt()
    }

    private fun handleBackNavigation() {
        // With pushFlag "1", the app opens LoginActivity after storing IS_OUT as false when no
        // login is held, or MainTabActivity otherwise; the activity finishes in every case.
        if (intent.getStringExtra("pushFlag") == "1") {
            if (DataManager.loginInfoBean == null) {
                PrefUtils.put("IS_OUT", false)
                Intent().apply {
                    setClass(this@InfoCenterDetailActivity, LoginActivity::class.java)
                    startActivity(this)
                }
            } else {
                Intent().apply {
                    setClass(this@InfoCenterDetailActivity, MainTabActivity::class.java)
                    startActivity(this)
                }
            }
        }
        finish()
    }

}
