/*
 * Keeps a device key and certificate through a V2X SDK instance, with its files under a directory
 * named after the phone number. Construction copies the bundled root and client certificates from
 * assets, creates key and cert folders, then obtains the SDK. If copying fails or no instance
 * comes back, it posts PkiEvent 254 or 255 on the pki_message RxBus channel. willUpdateCertificate
 * either asks the listener for a certificate or posts PkiEvent(0) when the stored one is still in
 * date. The host passes the fetched base64 certificate to importCertificate, which re-asks the
 * listener on failure until the retry budget runs out.
 */
package com.solbedor.libpki

import android.content.Context
import android.util.Log
import cn.com.talvevo.iot.http.HttpsUtil
import cn.com.talvevo.iot.v2x.V2XSdkImpl
import cn.com.talvevo.iot.v2x.V2XSdkInterface
import com.android.icore.ALog
import com.blankj.rxbus.RxBus
import com.solbedor.libpki.util.FileKit
import com.solbedor.libpki.util.PkiEvent
import java.io.File
import java.io.FileOutputStream
import java.util.Date

class JitPkiService(val context: Context,private val pkiCertListener: PkiCertListener,private val phoneNumber: String) {

    private val TAG = "pki_sdk"
    private var jitSdk: V2XSdkInterface? = null
    /**
     * Cached CSR: generateUserP10 only creates one while this is null or empty, and an expired
     * certificate replaces it with one for a fixed subject.
     */
    private var p10: String? = null
    //密钥证书路径
    var path = ""
    private val HASH_ALG = "sha1"//散列算法
    private val MAX_RETRY = 5
    /**
     * Remaining re-requests after failed imports; with MAX_RETRY 5, five failures each re-ask the
     * listener and the sixth posts PkiEvent(1).
     */
    private var retryCount = MAX_RETRY

    init {

        // Exceptions are swallowed so construction succeeds even when setup fails; jitSdk may then
        // stay null.
        try {
            initSdk(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun initSdk(context: Context) {
        // Files must be in place first, because initJitSDK passes their paths to the SDK.
        prepareKeyAndCertFiles(context)

        initJitSDK()
    }

    fun willUpdateCertificate(){
        // Each update cycle starts with the full retry budget.
        resetRetryCount()
        ALog.w(TAG, "keyCertStatus:" + jitSdk?.keyCertStatus)
        // With no SDK the status is null, so only the else branch logs.
        when (jitSdk?.keyCertStatus) {
            0 -> applyNewCertificate()
            1 -> applyCertificateAfterQuery()//查询证书
            2,3 -> whetherUpdateCertificate()
            else -> ALog.w("unknown keyCertStatus:" + jitSdk?.keyCertStatus)
        }
    }

    private fun initJitSDK() {
        jitSdk = V2XSdkImpl.getInstance(
            "",
            path + "/key",
            path + "/cert",
            path + "/rootcertclient.pem"//客户端信任根证书
        )
        // Runs only when getInstance returned null.
        jitSdk?:let {
            RxBus.getDefault().post(PkiEvent(255), "pki_message")
        }

    }

    private fun prepareKeyAndCertFiles(context: Context) {
        path = getPkiFilePath(context)
        // Existing files are kept, so assets are copied only when missing.
        if(!File(path + "/rootcertclient.pem").exists()) copyAssetFile("rootcertclient.pem", path, context)
        if(!File(path + "/client.crt").exists()) copyAssetFile("client.crt", path, context)
        File("$path/key").apply {
            if(!exists()) mkdirs()
        }
        File("$path/cert").apply {
            if(!exists()) mkdirs()
        }
        Log.w(TAG, "cert path:$path has built")
    }

    private fun getPkiFilePath(context: Context): String {
        return try{
           // The !! throws when no external files dir is available; the catch then falls back to
           // internal storage, giving filesDir plus /pki_ and the phone number.
           context.getExternalFilesDir(null)!!.absolutePath + File.separator+"pki_"+phoneNumber
        }catch (e:Exception){
            e.printStackTrace()
           context.filesDir.absolutePath + File.separator+"pki_"+phoneNumber
        }


    }

    /**
     * 证书查询后再申请
     */
    private fun applyCertificateAfterQuery() {
        pkiCertListener.onNewCertificateAfterQuery(phoneNumber)
    }

    /**
     * 证书查询后再更新
     */
    private fun whetherUpdateCertificate() {
        val now = Date()
        // Expired once the current time is past the certificate's not-after date.
        if (now.after(jitSdk?.certValidityNotAfter)) {
            ALog.i(TAG, "certificate expired")
            //证书无效，将重新生成并向网络端申请新的证书
            //证书删除
            jitSdk?.cleanKeyCert()
            //证书生成
            p10 = jitSdk?.genCsr("/CN=0987654321")
            Log.w(TAG, "certificate make p10 size=" + p10?.length)
            //证书申请
            pkiCertListener.onNewCertificate(phoneNumber)
        } else {
            Log.i(TAG, "certificate normal")
            RxBus.getDefault().post(PkiEvent(0), "pki_message")
            //证书有效，正常使用
        }

    }

    private fun applyNewCertificate() {
        Log.w(TAG, "will apply certificate")
        pkiCertListener.onNewCertificate(phoneNumber)
    }

    /**
     * 证书导入
     *
     * @param cert64       证书的base64字符串
     */
    fun importCertificate(cert64: String?) {
        // Empty input fails at once without using a retry.
        if (cert64.isNullOrEmpty()) {
            ALog.w(TAG, "import cert:cert64 is null")
            RxBus.getDefault().post(PkiEvent(1), "pki_message")
            return
        }
        try {
            Log.w(TAG, "certificate:$cert64")
            jitSdk?.certImport(cert64)
                .also { ALog.i(TAG, "证书导入结果:$it") }
            RxBus.getDefault().post(PkiEvent(0), "pki_message")
        } catch (e: Exception) {
            ALog.i(TAG, "证书导入失败:$e")
            // Each retry asks the listener again; the next importCertificate call handles the
            // result.
            if(retryCount>=1){
                retryCount -= 1
                Log.w(TAG, "=== cert retry apply ===")
                pkiCertListener.onNewCertificate(phoneNumber)
            }else{
                RxBus.getDefault().post(PkiEvent(1), "pki_message")
            }

        }
    }

    private fun resetRetryCount(){
        retryCount = MAX_RETRY
    }


    /**
     * 生成用户p10 csr
     *
     * @param subject 请求内容
     */
    fun generateUserP10(subject: String): String? {
        try {
            if (p10.isNullOrEmpty()) {
                p10 = jitSdk?.genCsr(subject)
                Log.w(TAG, "generate p10 csr")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return p10
    }

    /**
     * p7格式签名
     *
     * @param originStr 原数据
     * @return p7格式数据
     */
    fun p7Sign(originStr: String?): String? {
        if (originStr.isNullOrEmpty()) return null
        var signatureResult: String? = null
        try {
            // Signs the string's UTF-8 bytes with SHA-1; any exception yields null.
            signatureResult = jitSdk?.pkcs7Sign(originStr.toByteArray(), false, HASH_ALG)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return signatureResult
    }

    /**
     * https接口交互获取SSLParams
     */
    fun getSSLParams(): HttpsUtil.SSLParams? {
        return jitSdk?.getSslSocketFactory(//接口通信需使用此SSL
            arrayOf(path + "/rootcertclient.pem"))
    }

    /**
     * 从assets的pki目录中复制文件到目标目录
     *
     * @param fileName  String 文件名
     * @param targetDir String 目标目录
     * @param context   Context
     */
    private fun copyAssetFile(fileName: String, targetDir: String, context: Context) {
        try {
            // Assets are read from the pki subfolder; a failure posts PkiEvent(254) and setup
            // continues.
            val open = context.assets.open("pki/$fileName")
            val file = File(targetDir, fileName)
            if (!file.parentFile.exists()) file.parentFile.mkdirs()
            val os = FileOutputStream(file)
            FileKit.copyStream(open, os)
            Log.w(TAG, "copyAssetFile ok")
        } catch (e: Exception) {
            ALog.w(TAG, "copyAssetFile: failed:$e")
            RxBus.getDefault().post(PkiEvent(254), "pki_message")
        }
    }
}
