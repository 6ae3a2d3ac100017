/*
 * Keeps one JitPkiService per phone number, makes one of them current, and builds JSON certificate
 * requests that it posts on the RxBus NOTIFICATION tag for another component to handle. prepare or
 * prepareIfInstalled must run first, because they set jitPkiService, which signing, SSL params and
 * buildNewCertificate all read. Until then those calls return null, or send a request whose
 * userP10 is null. Each service calls back through PkiCertListener, which either posts a query
 * (event 161, carrying a subject) or an application (event 160, carrying a P10 request). A
 * separate path builds SSL parameters from asset files without using any service.
 */
package com.solbedor.libpki

import android.content.Context
import android.text.TextUtils
import android.util.Log
import cn.com.talvevo.iot.http.HttpsUtil
import com.android.icore.ALog
import com.blankj.rxbus.RxBus
import com.solbedor.libpki.util.PkiEvent
import com.solbedor.libpki.util.PkiUtils
import com.solbedor.libpki.util.SSLHelper
import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.commonutils.DeviceInfoUtil
import com.nx.kv.commonutils.PrefUtils
import java.io.InputStream

class PkiManager {
	private val TAG = "isuzu_tag"
	/**
	 * Keyed by phone number. Services are created on the first prepare for a phone and reused
	 * after that; nothing removes them.
	 */
	private val pkiServiceMap by lazy {
		HashMap<String, JitPkiService>(2)
	}
	private val CERT_ACCESS = "PFX_PASSWORD_PLACEHOLDER"
	companion object {
		const val NOTIFICATION = "pki_message"
		const val CERT_TYPE = "12"
		const val FIX_SUBJECT = "/CN=0987654321"
		private var instance: PkiManager? = null
		/**
		 * Creates the instance on the first call and returns that same instance afterwards.
		 */
		fun getInstance(): PkiManager {
			if (instance == null) {
				instance = PkiManager()
			}
			return instance!!
		}
	}
	/**
	 * Replaced by every prepare or prepareIfInstalled call, and null before the first one.
	 */
	var jitPkiService: JitPkiService? = null

	fun applyPkiCertificate(phoneNumber: String) {
		buildNewCertificate(phoneNumber)
	}

	private fun buildNewCertificate(phoneNumber: String) {
		// Device id, an underscore, then the phone. For example, device "D1" and phone "138" give
		// "D1_138".
		val userCode = DeviceInfoUtil.getDeviceId() + "_" + phoneNumber
		// With no prepared service, userP10 is null and the request is still posted.
		val userP10 = jitPkiService?.generateUserP10(FIX_SUBJECT)
		Log.w(TAG, "certificate make p10:" + userP10?.length)
		val userInfo: MutableMap<String, String> = HashMap()
		userInfo["userCode"] = userCode
		val queryMap: MutableMap<String, Any?> = HashMap()
		queryMap["certType"] = CERT_TYPE
		queryMap["transId"] = ""
		queryMap["userInfo"] = userInfo
		queryMap["userP10"] = userP10
		val body = PkiUtils.toJson(queryMap)
		RxBus.getDefault().post(PkiEvent(160, body), NOTIFICATION)
	}

	/**
	 * The string passed in becomes the phone part of userCode and of the subject. A query sends
	 * subject where an application sends userP10.
	 */
	private fun queryCertificateExist(phoneNumber: String) {
		val userCode = DeviceInfoUtil.getDeviceId() + "_" + phoneNumber
		val subject = makeSubjectName(userCode)
		Log.w(TAG, "certificate subject:" + subject)
		val userInfo: MutableMap<String, String> = HashMap()
		userInfo["userCode"] = userCode
		val queryMap: MutableMap<String, Any?> = HashMap()
		queryMap["certType"] = CERT_TYPE
		queryMap["transId"] = ""
		queryMap["userInfo"] = userInfo
		queryMap["subject"] = subject
		val body = PkiUtils.toJson(queryMap)
		RxBus.getDefault().post(PkiEvent(161, body), NOTIFICATION)
	}

	private fun makeSubjectName(userCode: String): String {
		val format = StringBuilder("/CN=APP_%s,O=JIM,C=CN")
		// For userCode "D1_138" this returns "/CN=APP_D1_138,O=JIM,C=CN".
		return String.format(format.toString(), userCode)
	}

	fun getSSlSocketFactory(): HttpsUtil.SSLParams? {
		return jitPkiService?.getSSLParams()
	}

	fun prepare(phone: String) {
		// Reusing the cached service keeps that phone's existing service instead of constructing a
		// new one.
		val service = pkiServiceMap[phone]
		if (service != null) {
			jitPkiService = service
		} else {
			jitPkiService = JitPkiService(BaseApplication.getContext(), object : PkiCertListener {
				override fun onNewCertificateAfterQuery(subject: String) {
					queryCertificateExist(subject)
				}
				override fun onNewCertificate(subject: String) {
					applyPkiCertificate(subject)
				}
			}, phone)
			pkiServiceMap[phone] = jitPkiService!!
		}
		ALog.w(TAG, "certificate prepared for:" + phone)
		// The selected service decides whether an update is due, and its listener may then post a
		// query or an application.
		jitPkiService?.willUpdateCertificate()
	}

	/**
	 * Does not use jitPkiService. Each call opens both assets and closes them in finally whether
	 * building succeeds or not, and any exception yields null.
	 */
	fun getTrustedSSLSocketFactory(context: Context): SSLHelper.SSLParams? {
		var certificate: InputStream? = null
		var keyStream: InputStream? = null
		return try {
			certificate = context.assets.open("pki/rootcertclient.pem")
			keyStream = context.assets.open("pki/app_preset.pfx")
			SSLHelper.getSslSocketFactory(arrayOf(certificate), keyStream, CERT_ACCESS)
		} catch (e: Exception) {
			ALog.e(TAG, "E1:" + e)
			null
		} finally {
			try {
				certificate?.close()
				keyStream?.close()
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
	}

	fun pkcs7Sign(originStr: String?): String? {
		return jitPkiService?.p7Sign(originStr)
	}

	fun importCertificate(phoneNumber: String?, certificate: String?) {
		// A null or empty phone posts PkiEvent(1) without the NOTIFICATION tag. A phone with no
		// cached service is silently ignored.
		if (TextUtils.isEmpty(phoneNumber)) {
			ALog.w(TAG, "importCertificate error:empty phoneNumber")
			RxBus.getDefault().post(PkiEvent(1))
		} else {
			val service = pkiServiceMap[phoneNumber]
			service?.importCertificate(certificate)
		}
	}

	/**
	 * Uses the cached service for this phone rather than the current one, so jitPkiService stays
	 * unchanged. Returns at once for a null or empty phone.
	 */
	fun reApplyCertificate(phoneNumber: String?) {
		if (phoneNumber.isNullOrEmpty()) {
			return
		}
		val service = pkiServiceMap[phoneNumber]
		val userCode = DeviceInfoUtil.getDeviceId() + "_" + phoneNumber
		val userP10 = service?.generateUserP10(FIX_SUBJECT)
		ALog.w(TAG, "certificate make2 p10:" + userP10?.length)
		val userInfo: MutableMap<String, String> = HashMap()
		userInfo["userCode"] = userCode
		val queryMap: MutableMap<String, Any?> = HashMap()
		queryMap["certType"] = CERT_TYPE
		queryMap["transId"] = ""
		queryMap["userInfo"] = userInfo
		queryMap["userP10"] = userP10
		val body = PkiUtils.toJson(queryMap)
		RxBus.getDefault().post(PkiEvent(160, body), NOTIFICATION)
	}

	fun prepareIfInstalled(phone: String) {
		// The flag is read before 1 is written, so installed is false only on a call made while
		// the flag is still unset.
		val installValue: Int? = PrefUtils.get("K_FIRST_CERTIFICATE", 0)
		val installed: Boolean = (installValue != null && installValue == 1)
		//首次记下写入应用本身
		PrefUtils.put("K_FIRST_CERTIFICATE", 1)
		val service = pkiServiceMap[phone]
		if (service != null) {
			jitPkiService = service
		} else {
			jitPkiService = JitPkiService(BaseApplication.getContext(), object : PkiCertListener {
				override fun onNewCertificateAfterQuery(subject: String) {
					queryCertificateExist(subject)
				}
				override fun onNewCertificate(subject: String) {
					applyPkiCertificate(subject)
				}
			}, phone)
			pkiServiceMap[phone] = jitPkiService!!
		}
		ALog.w(TAG, "certificate prepared0 for:" + phone + " #installValue:" + installValue)
		// When the flag was unset, no update check runs and event 166 is posted instead.
		if (installed) {
			jitPkiService?.willUpdateCertificate()
		} else {
			RxBus.getDefault().post(PkiEvent(166, 0), NOTIFICATION)
		}
	}
}
