/*
 * Shows a web page whose URL arrives in the intent extra src, in a Html5WebView built in code and
 * placed in the web_layout frame. onKeyDown handles the back key: it walks back through page
 * history, reloads the first page on a quick second press, or closes the screen. onDestroy blanks
 * and detaches the view before destroying it. Html5WebChromeClient copies page-load progress into
 * a progress bar.
 */
package com.nx.isuzu.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.web.Html5WebView
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.show

class ShopActivity : BaseActivity() {
      private var mWebView: Html5WebView? = null

      private var mUrl: String? = null

      override fun initData(savedInstanceState: Bundle?) {
            initView()
      }

      /**
       * Time of the last back-key press in milliseconds; onKeyDown uses it to spot a second press
       * within 1500 ms.
       */
      private var mOldTime: Long = 0

      private fun initView() {
            topBar?.setTitle("详情")
            mUrl = intent.getStringExtra("src")
            L.i(intent.getStringExtra("src"))
            val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Built with the application context and sized to fill its parent. With no src extra,
            // nothing is loaded and the view stays blank.
            mWebView = Html5WebView(BaseApplication.getContext())
            mWebView?.layoutParams = params
            findViewById<FrameLayout>(R.id.web_layout)?.addView(mWebView)
            mUrl?.let {
                  mWebView?.loadUrl(it)
            }
      }


      inner class Html5WebChromeClient : Html5WebView.BaseWebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                  super.onProgressChanged(view, newProgress)
                  L.i("newProgress$newProgress")
                  // Below 100 the bar is shown and advanced; at 100 it is removed from the layout.
                  if (newProgress < 100) {
                        findViewById<ProgressBar>(R.id.progressBar).show()
                  } else{
                        findViewById<ProgressBar>(R.id.progressBar).gone()
                  }
                  findViewById<ProgressBar>(R.id.progressBar).progress = newProgress
            }
      }

      override fun getNetData() {}

      override fun bindEvent() {
      }

      override fun dataObserver() {
      }

      override fun getLayoutId(): Int = R.layout.activity_html_web_shop

      override fun onDestroy() {
            // The view is blanked, its history cleared and it is detached from its parent before
            // destroy. The field is then nulled so later handlers find no view.
            if (mWebView != null) {
                  mWebView!!.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
                  mWebView!!.clearHistory()
                  (mWebView!!.parent as ViewGroup).removeView(mWebView)
                  mWebView!!.destroy()
                  mWebView = null
            }
            super.onDestroy()
      }

      override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                  // Example: a press at 0 ms goes back a page, while a press at 1000 ms falls
                  // within 1500 ms and reloads mUrl with history cleared. mOldTime is reset on
                  // every press, so rapid presses keep reloading rather than leaving the screen.
                  if (System.currentTimeMillis() - mOldTime < 1500) {
                        mWebView?.clearHistory() // 返回清除历史
                        mUrl?.let { mWebView?.loadUrl(it) }
                  } else if (mWebView?.canGoBack() == true) {
                        mWebView?.goBack() // goBack()表示返回WebView的上一页面
                  } else {
                        finish()
                  }
                  mOldTime = System.currentTimeMillis()
                  // Every back press is consumed here, so the default back handling never runs for
                  // it.
                  return true
            }
            return super.onKeyDown(keyCode, event)
      }
}
