package com.nx.isuzu.widget

import android.content.Context
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

/**
 * Bottom sheet that shows one of the HTML documents shipped in assets, such as
 * user_agreement.html. The title is the document's own title once the page has loaded.
 */
class AboutDocumentBottomDialog(
    context: Context,
    private val assetFileName: String
) : CommonBaseBottomDialog(context, "", null, 0) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(context).apply {
            // Seven tenths of the screen, so the close button above stays in reach.
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                (context.resources.displayMetrics.heightPixels * 0.7f).toInt()
            )
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String?) {
                    setTitle(view.title)
                }
            }
            loadUrl("file:///android_asset/$assetFileName")
        }
        setDialogContentView(webView)
    }
}
