/*
 * Shows one message in full, with title, HTML body, an optional image and a timestamp, all read
 * from intent extras in initData. The body is wrapped in a fixed stylesheet and rendered in a
 * WebView with JavaScript off, and links are passed on to other apps. After each page load the
 * WebView's height is set to fit its content, measured at once and again 200 ms later. Whether an
 * image is shown decides the WebView's top margin. Back navigation finishes the screen, first
 * opening login or the main tabs when the "pushFlag" extra equals "1".
 */
package com.nx.isuzu.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.ISuZuDateUtils
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.kv.cc.qmui.widget.QMUIRadiusImageView
import com.nx.kv.commonutils.GlideUtils
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.muserinfo.viewModel.BucketHelper

class MessageDetailActivity : BaseActivity() {
    private var title: String? = null
    private var content: String? = null
    private var customData: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_info_center_detail
    }

    override fun initData(savedInstanceState: Bundle?) {
        applyLightPageStatusBar()
        findViewById<CommonLightHeaderView>(R.id.headerView).setOnBackActionClickListener { handleBackNavigation() }
        title = intent.getStringExtra(MessageTitle)
        content = intent.getStringExtra(MessageContent)
        // The MessageImage extra is used only as an image URL, in bindMessageImage.
        customData = intent.getStringExtra(MessageImage)
        findViewById<TextView>(R.id.title_t).text = title
        val messageDate = intent.getLongExtra(MessageDate, 0)
        // A missing date extra defaults to 0, so any non-positive value shows an empty date.
        findViewById<TextView>(R.id.date).text = if (messageDate > 0L) {
            ISuZuDateUtils.getMessageDisplayTime(messageDate, false, true)
        } else {
            ""
        }
        // The image is bound before the HTML loads; whether it shows sets the WebView's top
        // margin.
        bindMessageImage(customData)
        loadMessageHtml(content)
    }

    override fun bindEvent() {}

    override fun getNetData() {}

    companion object {
        const val MessageTitle = "kMessageTitle"
        const val MessageContent = "kMessageContent"
        const val MessageImage = "kMessageImage"
        const val MessageDate = "kMessageDate"
    }

    private fun loadMessageHtml(html: String?) {
        findViewById<WebView>(R.id.web_html).settings.defaultTextEncodingName = "utf-8"
        findViewById<WebView>(R.id.web_html).settings.javaScriptEnabled = false
        findViewById<WebView>(R.id.web_html).settings.loadWithOverviewMode = false
        findViewById<WebView>(R.id.web_html).settings.useWideViewPort = false
        findViewById<WebView>(R.id.web_html).isVerticalScrollBarEnabled = false
        findViewById<WebView>(R.id.web_html).setBackgroundColor(Color.TRANSPARENT)
        findViewById<WebView>(R.id.web_html).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Returning false lets the WebView load null, blank and about:blank URLs itself;
                // every other URL is offered to other apps through ACTION_VIEW.
                if (url.isNullOrBlank() || url.startsWith("about:blank", ignoreCase = true)) {
                    return false
                }
                return try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    true
                } catch (_: Exception) {
                    false
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                view?.let { webView ->
                    webView.post {
                        updateWebViewHeight(webView)
                    }
                    // Measure again once the content has had time to lay out
                    webView.postDelayed({
                        updateWebViewHeight(webView)
                    }, 200)
                }
            }
        }

        // The message HTML is inserted as is and a null body becomes empty; img max-width keeps
        // images within the device-width viewport.
        val wrappedHtml = """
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
            <body>${html.orEmpty()}</body>
            </html>
        """.trimIndent()
        // With a null base URL the page loads against about:blank, which the link handler above
        // leaves to the WebView.
        findViewById<WebView>(R.id.web_html).loadDataWithBaseURL(null, wrappedHtml, "text/html", "utf-8", null)
    }

    private fun updateWebViewHeight(webView: WebView) {
        // contentHeight is in CSS pixels and is scaled by screen density with rounding, so 300 at
        // density 2.5 gives 750.
        val contentHeight = webView.contentHeight
        // A zero height means the content is not laid out yet; the delayed second call in
        // onPageFinished tries again.
        if (contentHeight <= 0) return
        val targetHeight = (contentHeight * resources.displayMetrics.density + 0.5f).toInt()
        val params = webView.layoutParams ?: return
        // Layout params are reassigned only when the height changes, which avoids a needless
        // relayout.
        if (params.height != targetHeight) {
            params.height = targetHeight
            webView.layoutParams = params
        }
    }

    override fun dataObserver() {

    }

    private fun bindMessageImage(data: String?) {
        // Only strings starting with "http", which includes "https", count as image URLs; anything
        // else hides the image.
        if (!data.isNullOrEmpty() && data.startsWith("http", ignoreCase = true)) {
            findViewById<QMUIRadiusImageView>(R.id.message_image).visibility = View.VISIBLE
            updateBodyTopSpacing(true)
            // The final URL arrives through the transform callback, and the same drawable serves
            // as placeholder and error image.
            BucketHelper.transform(data) { finalUrl ->
                GlideUtils.loadImageViewHolderAndErr(
                    finalUrl,
                        findViewById<QMUIRadiusImageView>(R.id.message_image),
                    R.drawable.image_general,
                    R.drawable.image_general
                )
            }
        } else {
            findViewById<QMUIRadiusImageView>(R.id.message_image).visibility = View.GONE
            updateBodyTopSpacing(false)
        }
    }

    private fun updateBodyTopSpacing(hasImage: Boolean) {
        val webView = findViewById<WebView>(R.id.web_html)
        // The margin is changed only when the WebView's params are LinearLayout params; otherwise
        // nothing changes.
        val params = webView.layoutParams as? LinearLayout.LayoutParams ?: return
        // The gap is 8dp below an image and 32dp when there is none.
        params.topMargin = if (hasImage) dpToPx(8f) else dpToPx(32f)
        findViewById<WebView>(R.id.web_html).layoutParams = params
    }

    private fun dpToPx(value: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel: 8dp at density 3 gives 24.5,
        // which becomes 24.
        return (value * resources.displayMetrics.density + 0.5f).toInt()
    }

    private fun handleBackNavigation() {
        // With pushFlag "1", another screen starts before this one finishes: login when
        // loginInfoBean is null, otherwise the main tabs.
        if (intent.getStringExtra("pushFlag") == "1") {
            if (DataManager.loginInfoBean == null) {
                // IS_OUT is stored as false before the login screen opens.
                PrefUtils.put("IS_OUT", false)
                val intent = Intent()
                intent.setClass(this@MessageDetailActivity, LoginActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent()
                intent.setClass(
                    this@MessageDetailActivity,
                    MainTabActivity::class.java
                )
                startActivity(intent)
            }
        }
        finish()
    }
}
