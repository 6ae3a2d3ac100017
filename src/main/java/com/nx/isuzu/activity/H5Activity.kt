/*
 * Hosts a web page in an Html5WebView and links it to native code through a JavaScript interface
 * registered under BRIDGE_NAME. initData reads the launch extras into fields, builds the header,
 * web view and pull-to-refresh layout, then loads the first URL. Each finished page load injects a
 * bootstrap script, flushes queued native messages and sends a nativeReady event. Page requests
 * arrive as JSON text, are handled on the UI thread and answered through dispatchToH5 with a
 * success or error envelope carrying the caller's callbackId. File-chooser requests pass through
 * an action sheet, runtime permissions and activity results back into a stored WebView callback,
 * while a companion list of weak references lets callers find a live traffic-mall instance and
 * close pages opened with notifyOnClose.
 */
package com.nx.isuzu.activity

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.ISUZUImageSourceSheetHelper
import com.nx.kv.baselibrary.log.L
import com.nx.kv.baselibrary.widget.CommonToast
import com.nx.kv.cc.web.Html5WebView
import com.nx.kv.cc.widget.CommonActionSheetDialog
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.show
import com.nx.kv.commonutils.AppVersionInfoUtil

import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_html_web.*

import org.json.JSONObject

/**
 * 通用 H5 容器页
 *
 * 为页面提供与 H5 的桥接能力，实现拍照、相册、返回等基础交互。
 */
class H5Activity : BaseActivity() {

    /**
     * Created in initView and set to null in onDestroy after destroy(), so every use goes through
     * a safe call and does nothing once the screen is torn down.
     */
    private var webView: Html5WebView? = null

    /**
     * Launch URL. It is also the fallback for the current URL and the reference origin for
     * isInitialOrigin; when it is null nothing loads and isInitialOrigin returns false.
     */
    private var initialUrl: String? = null
    /**
     * Header title from the launch extras, replaced by the setTitle action. While it is non-blank,
     * onReceivedTitle leaves the header alone.
     */
    private var initialTitle: String? = null
    private var showHeader: Boolean = true
    /**
     * A value of 0 means no right header icon; the size is in dp and is converted by dpToPx before
     * use.
     */
    private var rightIconRes: Int = 0
    private var rightIconSizeDp: Int = 44
    /**
     * Used only by openHeaderRightPage when the right header icon is tapped.
     */
    private var rightActionUrl: String? = null
    private var rightActionTitle: String? = null
    private var rightActionShowHeader: Boolean = true
    /**
     * Not read here except to pass it unchanged to every page this screen opens.
     */
    private var includeVehicleOnlineStatus: Boolean = false
    /**
     * Read by reopenTrafficMallIfExists, which finishes other live instances that have this flag
     * set.
     */
    private var notifyOnClose: Boolean = false
    /**
     * Sent as the Referer header on the first load and on in-page navigations. The setReferrer
     * action can replace it, and openPage passes it on, but openHeaderRightPage does not.
     */
    private var referrer: String? = null
    /**
     * Only PAGE_KEY_TRAFFIC_MALL is checked. It enables pull-to-refresh and makes the instance
     * findable by reopenTrafficMallIfExists.
     */
    private var pageKey: String? = null
    /**
     * False from onPageStarted until onPageFinished; while it is false, dispatchToH5 queues
     * messages instead of running script.
     */
    private var pageReady = false
    // The bridge answers only pages of the origin that this screen was opened with.
    @Volatile
    private var bridgeTrusted = true
    /**
     * Set by an openPage request with notifyOnClose and consumed in onResume, which sends one
     * pageClosed event.
     */
    private var shouldNotifyPageClosed = false
    /**
     * Source of refresh request ids: the first refresh sends "1", the next "2", and so on.
     */
    private var refreshSequence = 0
    /**
     * Non-null while a refresh waits for the page's reply. It blocks a second start and lets stale
     * or timed-out replies be rejected.
     */
    private var activeRefreshId: String? = null
    /**
     * The timeout runnable posted on the refresh layout, kept so it can be removed when the
     * refresh ends early.
     */
    private var refreshTimeout: Runnable? = null
    /**
     * Messages built while the page is not ready, kept in order. onPageFinished flushes them and
     * onDestroy clears them.
     */
    private val pendingBridgeMessages = mutableListOf<String>()

    /**
     * Pending chooser callbacks. The single-Uri form comes from the older openFileChooser
     * overloads and the array form from onShowFileChooser; each is given a value once and then
     * cleared.
     */
    private var uploadMessage: android.webkit.ValueCallback<Uri>? = null
    private var uploadCallbackAboveL: android.webkit.ValueCallback<Array<Uri>>? = null
    /**
     * Content URI of the file handed to the camera app. It is returned to the page when the camera
     * result carries no data.
     */
    private var photoUri: Uri? = null

    /**
     * Request codes work out to photo 1, file browser 2, album 4, camera permission 5, video
     * permission 6 and album permission 7, so onRequestPermissionsResult can tell the three
     * permission requests apart.
     */
    private val requestTakePhoto = 0x01
    private val fileChooserResultCode = 2
    private val reqChoose = fileChooserResultCode + 2
    private val cameraPermissionsRequestCode = reqChoose + 1
    private val videoPermissionsRequestCode = reqChoose + 2
    private val albumPermissionsRequestCode = videoPermissionsRequestCode + 1

    override fun getLayoutId(): Int = R.layout.activity_html_web

    /**
     * Missing extras fall back to defaults: header shown, icon size 44 dp, no notify on close. The
     * instance is registered in the companion list before the view is built and stays there until
     * onDestroy.
     */
    override fun initData(savedInstanceState: Bundle?) {
        initialUrl = intent.getStringExtra(EXTRA_URL)
        initialTitle = intent.getStringExtra(EXTRA_TITLE)
        showHeader = intent.getBooleanExtra(EXTRA_SHOW_HEADER, true)
        rightIconRes = intent.getIntExtra(EXTRA_RIGHT_ICON_RES, 0)
        rightIconSizeDp = intent.getIntExtra(EXTRA_RIGHT_ICON_SIZE_DP, 44)
        rightActionUrl = intent.getStringExtra(EXTRA_RIGHT_ACTION_URL)
        rightActionTitle = intent.getStringExtra(EXTRA_RIGHT_ACTION_TITLE)
        rightActionShowHeader = intent.getBooleanExtra(EXTRA_RIGHT_ACTION_SHOW_HEADER, true)
        includeVehicleOnlineStatus = intent.getBooleanExtra(EXTRA_INCLUDE_VEHICLE_ONLINE_STATUS, false)
        notifyOnClose = intent.getBooleanExtra(EXTRA_NOTIFY_ON_CLOSE, false)
        referrer = intent.getStringExtra(EXTRA_REFERRER)
        pageKey = intent.getStringExtra(EXTRA_PAGE_KEY)
        trackActivity(this)
        initView()
    }

    override fun bindEvent() {}

    override fun dataObserver() {}

    override fun getNetData() {}

    /**
     * Sets up the header first, then the web view, then the refresh layout, and loads the URL
     * last. The interface and both clients are attached before loadInitialPage, so the first
     * page's start and finish events are seen.
     */
    private fun initView() {
        // When the header is hidden, its title, back action and right icon are never configured.
        lightHeaderView?.visibility = if (showHeader) View.VISIBLE else View.GONE
        if (showHeader) {
            lightHeaderView?.setTitle(initialTitle ?: "详情")
            lightHeaderView?.setOnBackActionClickListener { goBackOrFinish() }
            if (rightIconRes != 0) {
                // The size is applied before the icon is set.
                lightHeaderView?.setRightFirstIconSize(dpToPx(rightIconSizeDp))
                lightHeaderView?.setRightFirstIcon(rightIconRes)
                lightHeaderView?.setOnRightFirstIconClickListener { openHeaderRightPage() }
            }
        }
        applyLightPageStatusBar()

        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The web view is built in code and placed into web_layout, filling it.
        webView = Html5WebView(this)
        webView?.layoutParams = layoutParams
        webView?.setBackgroundColor(Color.WHITE)
        // Registered before any URL loads so the first page can already call the native object.
        webView?.addJavascriptInterface(H5JavascriptBridge(), BRIDGE_NAME)
        webView?.webViewClient = HybridWebViewClient()
        webView?.webChromeClient = HybridWebChromeClient()
        findViewById<FrameLayout>(R.id.web_layout)?.addView(webView)

        // Refresh starts enabled only for the traffic-mall key; onPageFinished narrows this
        // further to the mall index path.
        h5SwipeRefreshLayout?.let { refreshLayout ->
            refreshLayout.isEnabled = pageKey == PAGE_KEY_TRAFFIC_MALL
            refreshLayout.setColorSchemeResources(
                android.R.color.holo_green_dark,
                android.R.color.holo_blue_dark,
                android.R.color.holo_orange_dark
            )
            // The swipe gesture starts only when the web view is at its top:
            // canScrollVertically(-1) is true while content can still scroll up, and that blocks
            // the refresh.
            refreshLayout.setOnChildScrollUpCallback { _, _ ->
                webView?.canScrollVertically(-1) ?: false
            }
            refreshLayout.setOnRefreshListener {
                startTrafficMallRefresh()
            }
        }

        loadInitialPage()
    }

    private fun isTrafficMallIndex(): Boolean {
        if (pageKey != PAGE_KEY_TRAFFIC_MALL) {
            return false
        }
        val url = webView?.url ?: initialUrl ?: return false
        val uri = Uri.parse(url)
        return uri.path == "/traffic-mall/index"
    }

    private fun startTrafficMallRefresh() {
        // A refresh outside the ready mall index just stops the spinner and sends nothing.
        if (!pageReady || !isTrafficMallIndex()) {
            h5SwipeRefreshLayout?.isRefreshing = false
            return
        }
        // A refresh already in flight keeps its spinner; no second event is sent.
        if (activeRefreshId != null) {
            return
        }
        val requestId = (++refreshSequence).toString()
        activeRefreshId = requestId
        // The page is expected to answer with a completeTrafficMallRefresh action carrying the
        // same requestId.
        dispatchToH5(JSONObject().apply {
            put("event", "refreshTrafficMall")
            put("requestId", requestId)
        }.toString())
        // The timeout ends this refresh after 75 seconds using the captured id. If a newer refresh
        // has taken over, the id no longer matches and the runnable does nothing.
        val runnable = Runnable {
            finishTrafficMallRefresh(requestId)
        }
        h5SwipeRefreshLayout?.postDelayed(runnable, 75_000L)
        refreshTimeout = runnable
    }

    /**
     * Called with no argument from onPageStarted and onDestroy to cancel whatever is running. A
     * null or mismatched id is ignored, so a late timeout cannot end a newer refresh.
     */
    private fun finishTrafficMallRefresh(requestId: String? = activeRefreshId) {
        if (requestId == null || requestId != activeRefreshId) {
            return
        }
        // The pending timeout is removed so it cannot fire after the refresh has already ended.
        refreshTimeout?.let {
            h5SwipeRefreshLayout?.removeCallbacks(it)
        }
        refreshTimeout = null
        activeRefreshId = null
        h5SwipeRefreshLayout?.isRefreshing = false
    }

    /**
     * Loads nothing when the launch URL is null. The Referer header is added only for a non-blank
     * referrer.
     */
    private fun loadInitialPage() {
        val url = initialUrl ?: return
        val referer = referrer
        if (!referer.isNullOrBlank()) {
            webView?.loadUrl(url, mapOf("Referer" to referer))
        } else {
            webView?.loadUrl(url)
        }
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 1.75 gives 17.5 + 0.5 = 18.
     */
    private fun dpToPx(value: Int): Int {
        val density = resources.displayMetrics.density
        return (value * density + 0.5f).toInt()
    }

    /**
     * Its methods are called by page script on a WebView background thread. The getters return
     * JSON text synchronously, while postMessage moves the work to the UI thread.
     */
    private inner class H5JavascriptBridge {
        @JavascriptInterface
        fun getAuthInfo(): String {
            // An untrusted page gets an empty JSON object instead of the auth data.
            if (!bridgeTrusted) return "{}"
            return buildAuthInfo().toString()
        }

        @JavascriptInterface
        fun getAppInfo(): String {
            return buildAppInfo().toString()
        }

        @JavascriptInterface
        fun postMessage(message: String?) {
            if (!bridgeTrusted) return
            // Handling touches views and the WebView, so it runs on the UI thread.
            runOnUiThread {
                handleBridgeMessage(message)
            }
        }
    }

    /**
     * Expects text like {"action":"toast","callbackId":"cb_1","params":{"message":"hi"}}. A
     * missing params object becomes empty, and each branch replies once with either success or
     * error.
     */
    private fun handleBridgeMessage(message: String?) {
        if (message.isNullOrBlank()) {
            dispatchBridgeError(null, null, "empty_message")
            return
        }
        try {
            val root = JSONObject(message)
            // optString returns "" for missing keys, so a message without callbackId is answered
            // with an empty callbackId.
            val action = root.optString("action")
            val callbackId = root.optString("callbackId")
            val params = root.optJSONObject("params") ?: JSONObject()

            if (action.isBlank()) {
                dispatchBridgeError(null, callbackId, "missing_action")
                return
            }

            when (action) {
                "getAuthInfo" -> dispatchBridgeSuccess(action, callbackId, buildAuthInfo())
                "getAppInfo" -> dispatchBridgeSuccess(action, callbackId, buildAppInfo())
                "goBack" -> {
                    // Reports success whether it navigated back in history or finished the screen.
                    goBackOrFinish()
                    dispatchBridgeSuccess(action, callbackId, JSONObject())
                }
                "closePage", "closeContainer" -> {
                    // The reply is queued before finish() so it goes out while the page is still
                    // attached.
                    dispatchBridgeSuccess(action, callbackId, JSONObject())
                    finish()
                }
                "toast" -> {
                    val text = params.optString("message")
                    if (text.isNotBlank()) {
                        CommonToast.show(this, text)
                        dispatchBridgeSuccess(action, callbackId, JSONObject())
                    } else {
                        dispatchBridgeError(action, callbackId, "missing_message")
                    }
                }
                "openLogin" -> {
                    // Only starts the login screen; success does not mean the user logged in.
                    startActivity(Intent(this, LoginActivity::class.java))
                    dispatchBridgeSuccess(action, callbackId, JSONObject())
                }
                "setTitle" -> {
                    val newTitle = params.optString("title")
                    // optString never returns null, so this check amounts to a blank check.
                    if (newTitle.isNullOrBlank()) {
                        dispatchBridgeError(action, callbackId, "missing_title")
                    } else {
                        initialTitle = newTitle
                        lightHeaderView?.setTitle(newTitle)
                        dispatchBridgeSuccess(action, callbackId, JSONObject())
                    }
                }
                "openPage" -> {
                    val targetUrl = params.optString("url")
                    if (targetUrl.isNullOrBlank()) {
                        dispatchBridgeError(action, callbackId, "missing_url")
                        return
                    }
                    // When true, this screen sends pageClosed on its next onResume, which is
                    // typically when the opened page closes and this one returns to the front.
                    val targetNotifyOnClose = params.optBoolean("notifyOnClose", false)
                    if (targetNotifyOnClose) {
                        shouldNotifyPageClosed = true
                    }
                    // The new page inherits includeVehicleOnlineStatus and referrer but gets no
                    // pageKey and no right action. A missing title becomes "", so the new header
                    // starts empty and then shows the page's own title.
                    startActivity(
                        createIntent(
                            this,
                            H5PageConfig(
                                url = targetUrl,
                                title = params.optString("title"),
                                showHeader = params.optBoolean("showHeader", true),
                                includeVehicleOnlineStatus = includeVehicleOnlineStatus,
                                notifyOnClose = targetNotifyOnClose,
                                referrer = referrer
                            )
                        )
                    )
                    dispatchBridgeSuccess(action, callbackId, JSONObject())
                }
                "completeTrafficMallRefresh" -> {
                    // The reply must carry the active id and arrive while still on the mall index.
                    // A reply "1" that comes after the timeout has cleared the id gets
                    // stale_refresh.
                    val requestId = params.optString("requestId")
                    if (isTrafficMallIndex() && requestId == activeRefreshId) {
                        finishTrafficMallRefresh(requestId)
                        dispatchBridgeSuccess(action, callbackId, JSONObject())
                    } else {
                        dispatchBridgeError(action, callbackId, "stale_refresh")
                    }
                }
                "setReferrer" -> {
                    val value = params.optString("referrer", params.optString("value", params.optString("url")))
                    if (value.isNullOrBlank()) {
                        dispatchBridgeError(action, callbackId, "missing_referrer")
                    } else {
                        referrer = value
                        dispatchBridgeSuccess(action, callbackId, JSONObject())
                    }
                }
                else -> dispatchBridgeError(action, callbackId, "unsupported_action")
            }
        } catch (error: Throwable) {
            // Malformed JSON and any other failure in a branch end here, reported without action
            // or callbackId, so no page callback can be matched.
            dispatchBridgeError(null, null, error.message ?: "invalid_message")
        }
    }

    /**
     * Runs on every page finish, since each new document starts without the page-side bridge
     * object.
     */
    private fun injectBridgeBootstrap() {
        runJavascript(buildBridgeBootstrapScript())
    }

    /**
     * Builds script that creates or reuses the page-side bridge object. It wraps the native
     * getters with JSON parsing that falls back to {}, and call() registers a one-shot callback
     * under a random id. _dispatch parses native messages, runs and deletes the matching callback,
     * then forwards to the two global hooks. It also adds native.setReferrer as a Promise and
     * native.closeContainer. Existing callbacks survive re-injection because the old _callbacks
     * map is reused.
     */
    private fun buildBridgeBootstrapScript(): String {
        // App info is captured when the script is built, so the embedded currentUrl is the URL at
        // injection time. JSON object text is also a valid script literal.
        val appInfoJson = buildAppInfo().toString()
        return """
            (function() {
              var bridge = window.IsuzuNativeBridge || {};
              bridge.__inited = true;
              bridge._callbacks = bridge._callbacks || {};
              bridge.getAuthInfo = function() {
                try {
                  return JSON.parse(window.IsuzuNative.getAuthInfo() || '{}');
                } catch (e) {
                  return {};
                }
              };
              bridge.getAppInfo = function() {
                try {
                  return JSON.parse(window.IsuzuNative.getAppInfo() || '{}');
                } catch (e) {
                  return {};
                }
              };
              bridge.postMessage = function(message) {
                if (typeof message !== 'string') {
                  message = JSON.stringify(message || {});
                }
                window.IsuzuNative.postMessage(message);
              };
              bridge.call = function(action, params, callback) {
                var callbackId = '';
                if (typeof callback === 'function') {
                  callbackId = 'cb_' + Date.now() + '_' + Math.random().toString(36).substring(2, 10);
                  bridge._callbacks[callbackId] = callback;
                }
                bridge.postMessage({
                  action: action,
                  params: params || {},
                  callbackId: callbackId
                });
                return callbackId;
              };
              bridge._dispatch = function(message) {
                var payload = message;
                if (typeof payload === 'string') {
                  try {
                    payload = JSON.parse(payload);
                  } catch (e) {
                    payload = { raw: message };
                  }
                }
                if (payload && payload.callbackId && bridge._callbacks[payload.callbackId]) {
                  var callback = bridge._callbacks[payload.callbackId];
                  delete bridge._callbacks[payload.callbackId];
                  callback(payload);
                }
                if (typeof window.onIsuzuNativeMessage === 'function') {
                  window.onIsuzuNativeMessage(payload);
                }
                if (window.IsuzuH5Bridge && typeof window.IsuzuH5Bridge.onNativeMessage === 'function') {
                  window.IsuzuH5Bridge.onNativeMessage(payload);
                }
              };
              window.IsuzuNativeBridge = bridge;
              window.native = window.native || {};
              window.native.setReferrer = function(params) {
                var referrer = params;
                if (params && typeof params === 'object') {
                  referrer = params.referrer || params.value || params.referer || params.url;
                }
                return new Promise(function(resolve, reject) {
                  bridge.call('setReferrer', { referrer: String(referrer || '') }, function(payload) {
                    if (payload && payload.success === false) {
                      reject(new Error(payload.message || 'setReferrer failed'));
                    } else {
                      resolve(payload && payload.data ? payload.data : {});
                    }
                  });
                });
              };
              window.native.closeContainer = function() {
                bridge.call('closeContainer', {});
              };
              window.__ISUZU_APP_INFO__ = $appInfoJson;
            })();
        """.trimIndent()
    }

    /**
     * Reads the login, user and default-car data held by DataManager, with "" for anything
     * missing. isLogin is true only for a non-blank token. hash prefers the login hash and
     * userHash prefers the user hash, while userId and id carry the same value.
     */
    private fun buildAuthInfo(): JSONObject {
        val loginInfo = DataManager.loginInfoBean?.data
        val userInfo = DataManager.userInfoBean?.data
        val defaultCar = DataManager.defaultCarInfoBean
        return JSONObject().apply {
            put("trusted", true)
            put("isLogin", !loginInfo?.token.isNullOrBlank())
            put("token", loginInfo?.token ?: "")
            put("hash", loginInfo?.hash ?: userInfo?.hash ?: "")
            put("userHash", userInfo?.hash ?: loginInfo?.hash ?: "")
            put("userId", userInfo?.id ?: "")
            put("id", userInfo?.id ?: "")
            put("phoneNumber", userInfo?.phoneNumber ?: "")
            put("nickName", userInfo?.nickName ?: "")
            put("name", userInfo?.name ?: "")
            put("vin", defaultCar?.vin ?: "")
            put("iccid", defaultCar?.iccid ?: "")
            put("mdn", defaultCar?.simPhoneNumber ?: "")
        }
    }

    /**
     * currentUrl comes from currentPageUrl and can be null before any URL is known.
     */
    private fun buildAppInfo(): JSONObject {
        return JSONObject().apply {
            put("platform", "Android")
            put("appVersion", AppVersionInfoUtil.getVersionName())
            put("appId", "com.nx.isuzu")
            put("osVersion", Build.VERSION.RELEASE ?: "")
            put("sdkInt", Build.VERSION.SDK_INT)
            put("currentUrl", currentPageUrl())
        }
    }

    private fun isInitialOrigin(url: String): Boolean {
        val page = Uri.parse(url)
        val initial = Uri.parse(initialUrl ?: return false)
        return page.scheme == initial.scheme && page.host == initial.host && page.port == initial.port
    }

    private fun currentPageUrl(): String? {
        return webView?.url ?: initialUrl
    }

    /**
     * Sent after each page finish, carrying fresh auth and app info. Like every dispatch, it is
     * dropped for an untrusted page.
     */
    private fun dispatchNativeReady() {
        val payload = JSONObject().apply {
            put("event", "nativeReady")
            put("data", JSONObject().apply {
                put("authInfo", buildAuthInfo())
                put("appInfo", buildAppInfo())
            })
        }
        dispatchToH5(payload.toString())
    }

    /**
     * Envelope shape: {"success":true,"action":...,"callbackId":...,"data":{...}}. A null action
     * or callbackId becomes "".
     */
    private fun dispatchBridgeSuccess(action: String?, callbackId: String?, data: JSONObject) {
        dispatchToH5(JSONObject().apply {
            put("success", true)
            put("action", action ?: "")
            put("callbackId", callbackId ?: "")
            put("data", data)
        }.toString())
    }

    /**
     * Same envelope as a success, but with success false and a message instead of data.
     */
    private fun dispatchBridgeError(action: String?, callbackId: String?, message: String) {
        dispatchToH5(JSONObject().apply {
            put("success", false)
            put("action", action ?: "")
            put("callbackId", callbackId ?: "")
            put("message", message)
        }.toString())
    }

    /**
     * Untrusted pages get nothing, not even queued messages. Before the page is ready messages
     * wait in the queue; after that the JSON is quoted into a string literal that _dispatch parses
     * back, so {"event":"x"} is passed as "{\"event\":\"x\"}". The && guard makes the call a no-op
     * when the bootstrap is missing.
     */
    private fun dispatchToH5(message: String) {
        if (!bridgeTrusted) return
        if (!pageReady) {
            pendingBridgeMessages.add(message)
            return
        }
        val quoted = JSONObject.quote(message)
        runJavascript("window.IsuzuNativeBridge && window.IsuzuNativeBridge._dispatch($quoted);")
    }

    /**
     * The queue is copied and cleared before sending, because dispatchToH5 may add to it again if
     * the page stops being ready.
     */
    private fun flushPendingBridgeMessages() {
        if (pendingBridgeMessages.isEmpty()) {
            return
        }
        val messages = pendingBridgeMessages.toList()
        pendingBridgeMessages.clear()
        messages.forEach { dispatchToH5(it) }
    }

    /**
     * KitKat and later evaluate the script without reading its result; older versions fall back to
     * a javascript: URL. With no web view, nothing runs.
     */
    private fun runJavascript(script: String) {
        webView?.let { view ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.evaluateJavascript(script, null)
            } else {
                view.loadUrl("javascript:$script")
            }
        }
    }

    /**
     * Shared by the header back button, the hardware back key and the goBack action: it steps back
     * through history, and finishes only when there is none.
     */
    private fun goBackOrFinish() {
        webView?.let {
            if (it.canGoBack()) {
                it.goBack()
            } else {
                finish()
            }
        } ?: finish()
    }

    /**
     * Passes "" when no right-action URL was given; referrer and pageKey are not carried over.
     */
    private fun openHeaderRightPage() {
        startActivity(
            createIntent(
                context = this,
                config = H5PageConfig(
                    url = rightActionUrl ?: "",
                    title = rightActionTitle ?: "详情",
                    showHeader = rightActionShowHeader,
                    includeVehicleOnlineStatus = includeVehicleOnlineStatus
                )
            )
        )
    }

    /**
     * Offers camera, album and a video item. Each branch leads through a permission check to an
     * activity result, or to cancelPendingFileChooser.
     */
    private fun takePhoto() {
        ISUZUImageSourceSheetHelper.show(
            this,
            { checkCameraPermission() },
            { checkAlbumPermission() },
            listOf(CommonActionSheetDialog.ActionItem("视频选择") { checkCameraPermission(true) })
        )
    }

    /**
     * Both the photo and video paths need CAMERA and WRITE_EXTERNAL_STORAGE; only the request code
     * tells their permission results apart.
     */
    private fun checkCameraPermission(isVideo: Boolean = false) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        ) {
            if (isVideo) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    videoPermissionsRequestCode
                )
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    cameraPermissionsRequestCode
                )
            }
        } else {
            if (isVideo) {
                openVideoPicker()
            } else {
                dispatchTakePictureIntent()
            }
        }
    }

    /**
     * Checks only storage but requests both permissions. The result handler re-checks storage, so
     * denying the camera alone still opens the album.
     */
    private fun checkAlbumPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                albumPermissionsRequestCode
            )
        } else {
            showAlbum()
        }
    }

    /**
     * The result comes back under reqChoose, but onActivityResult does not switch on the code.
     */
    private fun showAlbum() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        startActivityForResult(intent, reqChoose)
    }

    /**
     * No output file is given, so the recorded video's URI arrives in the result intent's data.
     */
    private fun openVideoPicker() {
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        startActivityForResult(intent, 0x10)
    }

    /**
     * Needs an app that handles image capture. The photo file is exposed through the FileProvider
     * authority and passed as EXTRA_OUTPUT; if no app resolves or the file cannot be made, the
     * page's callback gets null.
     */
    private fun dispatchTakePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (e: IOException) {
                L.i(e.message ?: "create image file failed")
            }
            if (photoFile != null) {
                photoUri =
                    FileProvider.getUriForFile(this, "com.nx.isuzu.PhotoPicker", photoFile)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                startActivityForResult(takePictureIntent, requestTakePhoto)
            } else {
                cancelPendingFileChooser()
            }
        } else {
            cancelPendingFileChooser()
        }
    }

    /**
     * Delivers null to whichever callback is waiting and clears it, so it cannot be answered
     * twice.
     */
    private fun cancelPendingFileChooser() {
        uploadCallbackAboveL?.onReceiveValue(null)
        uploadCallbackAboveL = null
        uploadMessage?.onReceiveValue(null)
        uploadMessage = null
    }

    /**
     * Creates the file in the app-specific pictures folder. createTempFile places generated
     * characters between the prefix and ".jpg", as in JPEG_yyyyMMdd_HHmmss_<generated>.jpg.
     */
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val imageFileName = "JPEG_${timeStamp}_"
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        return File.createTempFile(
            imageFileName,
            ".jpg",
            storageDir
        )
    }

    /**
     * The camera and video branches check only the first result, which is CAMERA. A denial shows a
     * toast and releases the page's callback.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            cameraPermissionsRequestCode -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dispatchTakePictureIntent()
                } else {
                    CommonToast.show(this, "你拒绝了权限，该功能不可用\n可在应用设置里授权拍照哦")
                    cancelPendingFileChooser()
                }
            }
            albumPermissionsRequestCode -> {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    showAlbum()
                } else {
                    CommonToast.show(this, "你拒绝了权限，该功能不可用\n可在应用设置里授权查看相册哦")
                    cancelPendingFileChooser()
                }
            }
            videoPermissionsRequestCode -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openVideoPicker()
                } else {
                    CommonToast.show(this, "你拒绝了权限，该功能不可用\n可在应用设置里授权录制视频哦")
                    cancelPendingFileChooser()
                }
            }
        }
    }

    /**
     * For a successful result: no intent means the camera wrote to photoUri; a data string gives
     * one URI; clip data gives one URI per item; anything else falls back to photoUri. Any other
     * result code yields null, which is delivered as an empty array.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun onActivityResultAboveL(resultCode: Int, intent: Intent?) {
        val results: Array<Uri>? = when {
            resultCode == Activity.RESULT_OK -> when {
                intent == null -> {
                    photoUri?.let { arrayOf(it) }
                }
                intent.dataString != null -> arrayOf(Uri.parse(intent.dataString))
                intent.clipData != null -> {
                    val uris = mutableListOf<Uri>()
                    for (index in 0 until intent.clipData.itemCount) {
                        uris.add(intent.clipData.getItemAt(index).uri)
                    }
                    uris.toTypedArray()
                }
                else -> photoUri?.let { arrayOf(it) }
            }
            else -> null
        }
        uploadCallbackAboveL?.onReceiveValue(results ?: emptyArray())
        uploadCallbackAboveL = null
    }

    /**
     * Ignores the request code and returns early when no callback is waiting. The array callback
     * takes priority; the single callback gets data.data only for a successful result that has an
     * intent, otherwise null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (uploadMessage == null && uploadCallbackAboveL == null) return
        val uri: Uri? =
            if (data == null || resultCode != Activity.RESULT_OK) null else data.data
        if (uploadCallbackAboveL != null) {
            onActivityResultAboveL(resultCode, data)
        } else if (uploadMessage != null) {
            uploadMessage?.onReceiveValue(uri)
            uploadMessage = null
        }
    }

    /**
     * Sends one pageClosed event per flag set. It is queued if the page is loading and dropped if
     * the page is untrusted.
     */
    override fun onResume() {
        super.onResume()
        if (shouldNotifyPageClosed) {
            shouldNotifyPageClosed = false
            dispatchToH5(JSONObject().apply {
                put("event", "pageClosed")
            }.toString())
        }
    }

    /**
     * The refresh is cancelled first so its timeout cannot fire later. Readiness and the queue are
     * reset, and the interface is removed. The web view is then blanked, its history cleared, and
     * it is detached from the parent that initView added it to, destroyed and released.
     */
    override fun onDestroy() {
        untrackActivity(this)
        finishTrafficMallRefresh()
        pageReady = false
        pendingBridgeMessages.clear()
        webView?.let {
            if (Build.VERSION.SDK_INT >= 11) {
                it.removeJavascriptInterface(BRIDGE_NAME)
            }
            it.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            it.clearHistory()
            (it.parent as ViewGroup).removeView(it)
            it.destroy()
            webView = null
        }
        super.onDestroy()
    }

    /**
     * Back is always consumed here, stepping through web history before finishing the screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The progress bar stays visible below 100 and is hidden once loading reaches 100.
     */
    private inner class HybridWebChromeClient : Html5WebView.BaseWebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            if (newProgress < 100) {
                progressBar.show()
            } else {
                progressBar.gone()
            }
            progressBar.progress = newProgress
        }

        /**
         * The older chooser hooks store the single-Uri callback and show the same image source
         * sheet.
         */
        protected fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
            uploadMessage = uploadMsg
            takePhoto()
        }

        override fun openFileChooser(
            uploadMsg: ValueCallback<Uri>,
            acceptType: String,
            capture: String
        ) {
            uploadMessage = uploadMsg
            takePhoto()
        }

        /**
         * Returning true tells the WebView the result will arrive through filePathCallback. The
         * chooser params are not read.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: WebChromeClient.FileChooserParams
        ): Boolean {
            uploadCallbackAboveL = filePathCallback
            takePhoto()
            return true
        }

        // Opens the system file browser for images
        @Suppress("UNCHECKED_CAST")
        protected fun openFileChooser(uploadMsg: ValueCallback<*>, acceptType: String) {
            // Unlike the other hooks, this one skips the sheet and answers through request code 2.
            uploadMessage = uploadMsg as ValueCallback<Uri>
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "image/*"
            startActivityForResult(
                Intent.createChooser(intent, "File Browser"),
                fileChooserResultCode
            )
        }

        /**
         * The page's own title is used only when no launch or setTitle title is set.
         */
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            if (initialTitle.isNullOrBlank() && !title.isNullOrBlank()) {
                lightHeaderView?.setTitle(title)
            }
        }
    }

    private inner class HybridWebViewClient : WebViewClient() {
        /**
         * Every navigation queues messages until finished, recomputes trust for the new URL and
         * cancels any active refresh.
         */
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            pageReady = false
            bridgeTrusted = isInitialOrigin(url)
            finishTrafficMallRefresh()
        }

        /**
         * Both overloads route into handleUrlLoading.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url.toString()
            return handleUrlLoading(view, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return handleUrlLoading(view, url)
        }

        /**
         * Any scheme outside the web set goes to another app. Scheme matching ignores case, so
         * "HTTPS" counts as web, and a URL without a scheme parses as null and goes out too. Web
         * URLs are reloaded here with the Referer header, which returns true; without a referrer,
         * false lets the WebView load them itself.
         */
        private fun handleUrlLoading(view: WebView, url: String): Boolean {
            val scheme = Uri.parse(url).scheme?.lowercase(Locale.ROOT)
            if (scheme !in setOf("http", "https", "about", "data", "javascript")) {
                return openExternalUrl(url)
            }
            val referer = referrer
            if (!referer.isNullOrBlank()) {
                view.loadUrl(url, mapOf("Referer" to referer))
                return true
            }
            return false
        }

        /**
         * For intent: URIs, the browsable category is added and component, selector and flags are
         * cleared before launch. Any failure shows a toast. It always returns true, so the WebView
         * never loads these URLs itself.
         */
        private fun openExternalUrl(url: String): Boolean {
            try {
                val intent = if (url.startsWith("intent:", ignoreCase = true)) {
                    Intent.parseUri(url, Intent.URI_INTENT_SCHEME).apply {
                        addCategory(Intent.CATEGORY_BROWSABLE)
                        component = null
                        selector = null
                        flags = 0
                    }
                } else {
                    Intent(Intent.ACTION_VIEW, Uri.parse(url))
                }
                startActivity(intent)
            } catch (e: Exception) {
                CommonToast.show(this@H5Activity, "未检测到可打开此链接的应用")
            }
            return true
        }

        /**
         * Order matters: ready is set first so the flush and nativeReady go straight to script,
         * and the bootstrap is injected before them so _dispatch exists when they arrive.
         */
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            pageReady = true
            injectBridgeBootstrap()
            flushPendingBridgeMessages()
            dispatchNativeReady()
            h5SwipeRefreshLayout?.isEnabled = isTrafficMallIndex()
        }

        /**
         * Any certificate error cancels the load.
         */
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            handler?.cancel()
        }
    }

    companion object {
        const val BRIDGE_NAME = "IsuzuNative"
        const val PAY_REDIRECT_SCHEME = "app.redirect.example://"
        const val PAGE_KEY_TRAFFIC_MALL = "traffic_mall"
        /**
         * Weak references keep the list from holding finished instances. Compound reads and writes
         * also lock the list explicitly.
         */
        private val runningActivities = Collections.synchronizedList(mutableListOf<WeakReference<H5Activity>>())

        /**
         * Picks the most recently tracked live traffic-mall instance. If there is none it returns
         * false; otherwise it finishes every other live instance that has notifyOnClose and
         * returns true. With [mall A, page B with the flag, page C without], B finishes and A and
         * C stay.
         */
        fun reopenTrafficMallIfExists(): Boolean {
            val existing = synchronized(runningActivities) {
                runningActivities
                    .mapNotNull { it.get() }
                    .lastOrNull { it.pageKey == PAGE_KEY_TRAFFIC_MALL && !it.isFinishing && !it.isDestroyed }
            }
            if (existing == null) {
                return false
            }
            synchronized(runningActivities) {
                runningActivities
                    .mapNotNull { it.get() }
                    .filter { it !== existing && it.notifyOnClose && !it.isFinishing }
                    .forEach { it.finish() }
            }
            return true
        }

        /**
         * Drops cleared references and any earlier entry for the same instance before appending,
         * so each instance appears once and the newest is last.
         */
        private fun trackActivity(activity: H5Activity) {
            synchronized(runningActivities) {
                runningActivities.removeAll { it.get() == null || it.get() === activity }
                runningActivities.add(WeakReference(activity))
            }
        }

        private fun untrackActivity(activity: H5Activity) {
            synchronized(runningActivities) {
                runningActivities.removeAll { it.get() == null || it.get() === activity }
            }
        }

        const val EXTRA_URL = "src"
        const val EXTRA_TITLE = "title"
        const val EXTRA_SHOW_HEADER = "showHeader"
        const val EXTRA_RIGHT_ICON_RES = "rightIconRes"
        const val EXTRA_RIGHT_ICON_SIZE_DP = "rightIconSizeDp"
        const val EXTRA_RIGHT_ACTION_URL = "rightActionUrl"
        const val EXTRA_RIGHT_ACTION_TITLE = "rightActionTitle"
        const val EXTRA_RIGHT_ACTION_SHOW_HEADER = "rightActionShowHeader"
        const val EXTRA_INCLUDE_VEHICLE_ONLINE_STATUS = "includeVehicleOnlineStatus"
        const val EXTRA_NOTIFY_ON_CLOSE = "notifyOnClose"
        const val EXTRA_REFERRER = "referrer"
        const val EXTRA_PAGE_KEY = "pageKey"
        const val JS_BRIDGE_NAME = "IsuzuNativeBridge"

        /**
         * Right-action extras are written only when headerRightAction is set; otherwise the
         * reader's defaults apply, meaning icon 0 gives no icon.
         */
        fun createIntent(context: Context, config: H5PageConfig): Intent {
            return Intent(context, H5Activity::class.java).apply {
                putExtra(EXTRA_URL, config.url)
                putExtra(EXTRA_TITLE, config.title)
                putExtra(EXTRA_SHOW_HEADER, config.showHeader)
                putExtra(EXTRA_INCLUDE_VEHICLE_ONLINE_STATUS, config.includeVehicleOnlineStatus)
                putExtra(EXTRA_NOTIFY_ON_CLOSE, config.notifyOnClose)
                putExtra(EXTRA_REFERRER, config.referrer)
                putExtra(EXTRA_PAGE_KEY, config.pageKey)
                config.headerRightAction?.let { rightAction ->
                    putExtra(EXTRA_RIGHT_ICON_RES, rightAction.iconRes)
                    putExtra(EXTRA_RIGHT_ICON_SIZE_DP, rightAction.iconSizeDp)
                    putExtra(EXTRA_RIGHT_ACTION_URL, rightAction.url)
                    putExtra(EXTRA_RIGHT_ACTION_TITLE, rightAction.title)
                    putExtra(EXTRA_RIGHT_ACTION_SHOW_HEADER, rightAction.showHeader)
                }
            }
        }
    }
}
