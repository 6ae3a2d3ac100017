/*
 * Shows the web page named by the "src" intent extra in an Html5WebView that is created in code,
 * and answers the page's file-upload requests. When the page asks for a file, the chrome client
 * stores the WebView's callback in one of two fields and calls takePhoto. takePhoto shows a sheet
 * offering camera, album or video. Each choice checks runtime permissions and then starts a
 * capture or picker activity, or leaves that to onRequestPermissionsResult. onActivityResult
 * passes the chosen Uri(s) back through the stored callback and clears it, and cancelPendingUpload
 * sends an empty answer when permission is refused.
 */
package com.nx.isuzu.activity

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.LinearLayout
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.ISUZUImageSourceSheetHelper
import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.baselibrary.log.L
import com.nx.kv.baselibrary.widget.CommonToast
import com.nx.kv.cc.web.Html5WebView
import com.nx.kv.cc.widget.CommonActionSheetDialog
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.show
import kotlinx.android.synthetic.main.activity_html_web.*
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class WebActivity : BaseActivity() {
    override fun bindEvent() {

    }

    override fun getLayoutId(): Int = R.layout.activity_html_web

    override fun dataObserver() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        initView()
    }

    override fun getNetData() {

    }

    /**
     * Initial address, loaded in initView and loaded again by a double back press in onKeyDown.
     */
    private var mUrl: String? = null
    private var mWebView: Html5WebView? = null
    /**
     * Single-Uri callback stored by the openFileChooser overloads; onActivityResult answers it
     * only when mUploadCallbackAboveL is null.
     */
    private var mUploadMessage: ValueCallback<Uri?>? = null
    /**
     * Array callback stored by onShowFileChooser; it takes priority over mUploadMessage in
     * onActivityResult.
     */
    private var mUploadCallbackAboveL: ValueCallback<Array<Uri>>? = null
    /**
     * Request codes are chained: FILECHOOSER_RESULTCODE 2, REQ_CAMERA 3, REQ_CHOOSE 4, then
     * permission codes camera 5, album 6, video 7.
     */
    private val FILECHOOSER_RESULTCODE = 2
    private val REQ_CAMERA = FILECHOOSER_RESULTCODE + 1
    private val REQ_CHOOSE = REQ_CAMERA + 1

    private val CAMERA_PERMISSIONS_REQUEST_CODE = REQ_CHOOSE + 1
    private val VIDEO_PERMISSIONS_REQUEST_CODE = CAMERA_PERMISSIONS_REQUEST_CODE + 2
    private val ABLUM_PERMISSIONS_REQUEST_CODE = CAMERA_PERMISSIONS_REQUEST_CODE + 1

    /**
     * Absolute path of the last file made by createImageFile.
     */
    private var currentPhotoPath: String? = null

    private fun initView() {
        // Falls back to a fixed title when the "title" extra is absent.
        lightHeaderView?.let {
            it.setTitle(intent.getStringExtra("title") ?: "详情")
        }
        // The header back button only walks web history or finishes; the double-press reload in
        // onKeyDown does not apply here.
        lightHeaderView?.setOnBackActionClickListener {
            if (mWebView != null && mWebView!!.canGoBack()) {
                //返回上一个页面
                mWebView!!.goBack()
            } else {
                finish()
            }
        }
        applyLightPageStatusBar()

        mUrl = intent.getStringExtra("src")
        L.i(intent.getStringExtra("src"))
        val mWebViewParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        // The WebView is built with the application context and added to web_layout, so onDestroy
        // must detach it and destroy it.
        mWebView = Html5WebView(BaseApplication.getContext())
        mWebView?.layoutParams = mWebViewParam
        mWebView?.setBackgroundColor(Color.WHITE)
        web_layout?.addView(mWebView)
        // Nothing is loaded when the "src" extra is missing.
        mUrl?.let { mWebView?.loadUrl(it) }
        mWebView?.webChromeClient = Html5WebChromeClient()
    }

    inner class Html5WebChromeClient : Html5WebView.BaseWebChromeClient() {

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            L.i("newProgress" + newProgress)
            // The bar stays visible below 100 and hides once loading reaches 100.
            if (newProgress < 100) {
                progressBar.show()
            } else {
                progressBar.gone()
            }
            progressBar.progress = newProgress
        }

        /**
         * Unlike the other overloads, this one skips the source sheet and opens the system picker
         * limited to images, with request code FILECHOOSER_RESULTCODE.
         */
        protected fun openFileChooser(
            uploadMsg: ValueCallback<*>,
            acceptType: String
        ) {
            mUploadMessage = uploadMsg as ValueCallback<Uri?>
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "image/*"
            this@WebActivity.startActivityForResult(
                Intent.createChooser(i, "File Browser"),
                FILECHOOSER_RESULTCODE
            )
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: WebChromeClient.FileChooserParams
        ): Boolean {
            // Returning true tells the WebView that the app will call filePathCallback itself.
            // Every path after this must answer it, either through onActivityResult or
            // cancelPendingUpload.
            mUploadCallbackAboveL = filePathCallback
            takePhoto()
            return true
        }

        override fun openFileChooser(
            uploadMsg: ValueCallback<Uri?>,
            acceptType: String,
            capture: String
        ) {
            mUploadMessage = uploadMsg
            takePhoto()
        }

        protected fun openFileChooser(uploadMsg: ValueCallback<Uri?>) {
            mUploadMessage = uploadMsg
            takePhoto()
        }
    }

    /**
     * Request code for the camera capture. onActivityResult does not branch on request codes, so
     * any result is routed by which callback field is set.
     */
    val REQUEST_TAKE_PHOTO = 1;
    //图片上传
    fun takePhoto() {
        // First lambda is the camera and second is the album; the extra action item starts video
        // capture through the same camera permission check.
        ISUZUImageSourceSheetHelper.show(this, {
            checkCameraPermission()
        }, {
            checkAblumPermission()
        }, listOf(CommonActionSheetDialog.ActionItem("视频选择", {
            checkCameraPermission(true)
        })))
    }

    //检查照相机权限
    fun checkCameraPermission(isVideo: Boolean = false) {
        // Both CAMERA and WRITE_EXTERNAL_STORAGE must be granted. If either is missing, both are
        // requested, and the request code decides whether photo or video resumes after the grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            if (isVideo) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    VIDEO_PERMISSIONS_REQUEST_CODE
                )
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    CAMERA_PERMISSIONS_REQUEST_CODE
                )
            }
        } else {
            if (isVideo) {
                video()
            } else {
                dispatchTakePictureIntent()
            }
        }
    }

    private var photoURI: Uri? = null

    /**
     * The camera writes into a FileProvider Uri kept in photoURI. The result intent may carry no
     * data, so onActivityResultAboveL falls back to photoURI. If no camera app resolves or file
     * creation fails, nothing is launched.
     */
    private fun dispatchTakePictureIntent() {
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
            // Ensure that there's a camera activity to handle the intent
            takePictureIntent.resolveActivity(packageManager)?.also {
                // Create the File where the photo should go
                val photoFile: File? = try {
                    createImageFile()
                } catch (ex: IOException) {
                    // Error occurred while creating the File
                    null
                }
                // Continue only if the File was successfully created
                photoFile?.also {
                    // The authority string must match a FileProvider declared for this app, or
                    // getUriForFile throws.
                    photoURI = FileProvider.getUriForFile(
                        this,
                        "com.nx.isuzu.PhotoPicker",
                        it
                    )
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO)
                }
            }
        }
    }

    /**
     * Throws when the app-specific pictures directory is unavailable. Otherwise it creates an
     * empty .jpg with a timestamp prefix and records its path.
     */
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir: File? =
            getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        if (null == storageDir)
            throw NullPointerException()
        return File.createTempFile(
            "JPEG_${timeStamp}_", /* prefix */
            ".jpg", /* suffix */
            storageDir /* directory */
        ).apply {
            // Remember the path of the created file
            currentPhotoPath = absolutePath
        }
    }

    //检查相册权限
    fun checkAblumPermission() {
        // Only storage is checked here, but both permissions are requested, so
        // onRequestPermissionsResult reads the storage grant at index 1.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                ABLUM_PERMISSIONS_REQUEST_CODE
            )
        } else {
            showAblum()
        }
    }

    /**
     * 调相册
     */
    fun showAblum() {
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"
        // The picked image's Uri returns as data.data under request code 4 (REQ_CHOOSE).
        startActivityForResult(i, REQ_CHOOSE)
    }

    /**
     * 调视频
     */
    fun video() {
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        // The video result also ends in onActivityResult, which ignores the request code.
        this@WebActivity.startActivityForResult(intent, 16)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_PERMISSIONS_REQUEST_CODE) {
            // 如果请求被取消，则结果数组为空。
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dispatchTakePictureIntent()
            } else {
                CommonToast.show(this@WebActivity, "你拒绝了权限，该功能不可用\n可在应用设置里授权拍照哦")
                // Answers the pending page callback with an empty result so the page is not left
                // waiting.
                cancelPendingUpload()
            }
        } else if (requestCode == ABLUM_PERMISSIONS_REQUEST_CODE) {
            // Index 1 is WRITE_EXTERNAL_STORAGE; the size check covers an empty array from a
            // cancelled request.
            if (grantResults.size > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                showAblum()
            } else {
                CommonToast.show(this@WebActivity, "你拒绝了权限，该功能不可用\n可在应用设置里授权查看相册哦")
                cancelPendingUpload()
            }
        } else if (requestCode == VIDEO_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                video()
            } else {
                CommonToast.show(this@WebActivity, "你拒绝了权限，该功能不可用\n可在应用设置里授权查录制视频哦")
                cancelPendingUpload()
            }
        }
    }

    private fun cancelPendingUpload() {
        // The array callback gets an empty array and the single callback gets null; both fields
        // are cleared so a later chooser starts fresh.
        mUploadCallbackAboveL?.onReceiveValue(arrayOf())
        mUploadCallbackAboveL = null
        mUploadMessage?.onReceiveValue(null)
        mUploadMessage = null
    }

    @TargetApi(21)
    private fun onActivityResultAboveL(requestCode: Int, resultCode: Int, data: Intent?) {
        // Camera with no data gives [photoURI]. A picked file gives its dataString as one Uri.
        // When clipData and dataString are both present, dataString is checked last and replaces
        // the clip items.
        var results: Array<Uri>? = null
        // A cancelled result leaves results null, and the callback receives an empty array.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                if (photoURI != null) {
                    results = arrayOf(photoURI!!)
                }
            } else {
                val dataString = data.dataString
                val clipData = data.clipData
                if (clipData != null) {
                    results = Array(clipData.itemCount) { Uri.EMPTY }
                    for (i in 0 until clipData.itemCount) {
                        val item = clipData.getItemAt(i)
                        results[i] = item.uri
                    }
                }
                if (dataString != null) {
                    results = arrayOf(Uri.parse(dataString))
                }
            }
        }

        // Non-null is asserted because onActivityResult calls this only when mUploadCallbackAboveL
        // is set.
        mUploadCallbackAboveL!!.onReceiveValue(results ?: arrayOf())
        mUploadCallbackAboveL = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // With no upload pending, results from any request are ignored.
        if (null == mUploadMessage && null == mUploadCallbackAboveL) return

        var result: Uri? = null
        // Only the single-Uri path uses this value; a camera result without data yields null here.
        if (data != null && resultCode == RESULT_OK) {
            result = data.data
        }
        if (mUploadCallbackAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, data)
        } else if (mUploadMessage != null) {
            mUploadMessage?.onReceiveValue(result)
            mUploadMessage = null
        }
    }

    //Activity销毁时，将WebView移除
    override fun onDestroy() {
        if (null != mWebView) {
            // Loads a blank page and clears history before detaching. The cast assumes the WebView
            // still has a parent.
            mWebView!!.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            mWebView!!.clearHistory()
            val parent = mWebView!!.parent as ViewGroup
            parent.removeView(mWebView)
            mWebView!!.destroy()
            mWebView = null
        }
        // super runs last, after the WebView is released.
        super.onDestroy()
    }

    /**
     * Time of the previous back press, updated on every press.
     */
    private var mOldTime: Long = 0
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two presses within 1500 ms reload mUrl with history cleared, and the activity stays
            // open. For example, presses at 0 and 1200 ms reload, and a third press at 2000 ms is
            // 800 ms after the second, so it reloads too.
            if (System.currentTimeMillis() - mOldTime < 1500) {
                mWebView?.clearHistory() //清除返回记录
                mUrl?.let { mWebView?.loadUrl(it) }//reload当前页面
            } else {
                if (mWebView?.canGoBack() == true) {
                    //返回上一个页面
                    mWebView?.goBack()
                } else {
                    // When opened with flag "appeal", CarManagerActivity is brought to the front
                    // with a flag extra before this activity finishes.
                    if ("appeal".equals(intent.getStringExtra("flag"))) {
                        val primaryIntent =
                            Intent(this, CarManagerActivity::class.java)
                        primaryIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        primaryIntent.putExtra("flag", "AppealCarActivity")
                        startActivity(primaryIntent)
                    }
                    finish()
                }
            }
            mOldTime = System.currentTimeMillis()
            return true
        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event)
    }
}
