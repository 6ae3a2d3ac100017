/*
 * Provides the entry points for querying shared and owned digital keys, freezing or thawing a
 * shared key, and downloading a key. Each public method first throws on a null callback, then
 * reports 1010 if the SDK is not initialized. The query methods also report 4000 when there is no
 * network. Each then builds a request and hands it to RequestCenter with a listener that later
 * reports to the caller's callback. Query filters come either as a parameter map rewritten by
 * buildQueryParams or as a VIN list plus bit flags decoded by decodeStyles and decodeStatuses.
 */
package com.quariria.key.business;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonPrimitive;
import com.quariria.key.business.keycheck.FreezeAction;
import com.quariria.key.cache.ContextCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.callback.QuaririaKeysCallback;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.FreezeOrThawSharedKeyRequest;
import com.quariria.key.components.implementation.http.request.KeyLoadRequest;
import com.quariria.key.components.implementation.http.request.OwnedKeyQueryRequest;
import com.quariria.key.components.implementation.http.request.SharedKeyQueryRequest;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.model.cert.info.CertificateInfo;
import com.quariria.key.crypto.CryptoSession;
import com.quariria.key.security.module.ModuleHandler;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.StringUtils;
import com.loader.ResourceLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KeyQueryManager {
	/**
	 * Tag string that SharedKpreListener passes to LogUtils.
	 */
	static final String logTag = "O0000Oo";
	
	/**
	 * Map-based query. A non-null caller map is rewritten in place by buildQueryParams, so after
	 * the call it holds the request keys instead of the keys that were passed in.
	 */
	public static void querySharedKeys(HashMap<String, Object> hashMap, final QuaririaKeysCallback callback) {
		if (null == callback) {
			throw new IllegalArgumentException("You must set callback");
		}
		
		if (!InitBusiness.isInitialized()) {
			final int errorCode = 1010;
			callback.onError(new QuaririaException(errorCode));
			return;
		}
		
		Context ctx = InitBusiness.getContext();
		if (!NetTool.isNetOK(ctx)) {
			final int errorCode = 4000;
			callback.onError(new QuaririaException(errorCode));
			return;
		}
		
		SharedKeyQueryRequest request = new SharedKeyQueryRequest(buildQueryParams(hashMap));
		
		DisposeDataListener listener = new KeyListListener(callback);
		RequestCenter.requestSharedKeyList(request, listener);
	}
	
	/**
	 * Unlike the map form, this rejects a null or empty VIN list, or flags that decode to no style
	 * or no status, with 3000 before any request is sent.
	 */
	public static void querySharedKeys(List<String> vinList,
			int keyStyleFlag, int keyStatusFlag, int pageNo, final QuaririaKeysCallback callback) {
		
		if (null == callback) {
			throw new IllegalArgumentException("You must set callback");
		}
		
		if (!InitBusiness.isInitialized()) {
			final int errorCode = 1010;
			callback.onError(new QuaririaException(errorCode));
			return;
		}
		
		Context ctx = InitBusiness.getContext();
		if (!NetTool.isNetOK(ctx)) {
			final int errorCode = 4000;
			callback.onError(new QuaririaException(errorCode));
			return;
		}
		
		// A keyStyleFlag of 5 gives styles [1, 4]. A keyStatusFlag of 0 gives an empty list, which
		// leads to the 3000 error below.
		List<Integer> styles = decodeStyles(keyStyleFlag);
		List<Integer> statuses = decodeStatuses(keyStatusFlag);
		
		if (null == vinList || vinList.isEmpty() || statuses.isEmpty() || styles.isEmpty()) {
			final int errorCode = 3000;
			final String errorMsg = "invalid input \"vin\"";
			callback.onError(new QuaririaException(errorCode, errorMsg));
			return;
		}
		
		SharedKeyQueryRequest request = new SharedKeyQueryRequest(vinList, styles, statuses, pageNo);
		
		DisposeDataListener listener = new KeyListListener(callback);
		
		RequestCenter.requestSharedKeyList(request, listener);
	}
	
	public static void queryOwnedKeys(HashMap<String, Object> hashMap, final QuaririaKeysCallback callback) {
		if (null == callback) {
			throw new IllegalArgumentException("You must set callback");
		}
		
		if (!InitBusiness.isInitialized()) {
			final int errorCode = 1010;
			callback.onError(new QuaririaException(errorCode));
			return;
		}
		
		Context ctx = InitBusiness.getContext();
		if (!NetTool.isNetOK(ctx)) {
			final int errorCode = 4000;
			callback.onError(new QuaririaException(errorCode));
			return;
		}
		
		// Before the request is sent, the loaded module class is instantiated by reflection and
		// its method is invoked with the context. A failure in either step is rethrown unchecked,
		// so the caller gets an exception instead of onError and no request is made.
		OwnedKeyQueryRequest request = new OwnedKeyQueryRequest(buildQueryParams(hashMap));
		
		// create the module class found by the loader and hand it the context
		Object module;
		try {
			module = ((Class<?>) ResourceLoader.load((char) 32359, 33, 1518)).getDeclaredConstructor().newInstance();
		} catch (Throwable e) {
			// The cause is preferred, so an exception thrown inside the invoked constructor
			// reaches the caller instead of the reflection wrapper around it.
			throw rethrow(null != e.getCause() ? e.getCause() : e);
		}
		// Falls back to the cached context when InitBusiness returns none.
		Context context = InitBusiness.getContext();
		if (null == context) {
			context = ContextCache.getInstance().getContext();
		}
		try {
			((Class<?>) ResourceLoader.load((char) 32359, 33, 1518))
					.getMethod("O00000oO", Context.class, ModuleHandler.Listener.class)
					.invoke(module, context, null);
		} catch (Throwable e) {
			throw rethrow(null != e.getCause() ? e.getCause() : e);
		}
        
		RequestCenter.requestOwnedSecureKeys(request, new OwnedKeyListListener(callback));
	}
	
	/**
	 * Same reflection step and listener as the map-based owned query, but the VIN list and flags
	 * are validated like the list form of the shared query.
	 */
	public static void queryOwnedKeys(List<String> vinList, int keyStyleFlag, int keyStatusFlag, int pageNo, final QuaririaKeysCallback callback) {
		if (null == callback) {
			throw new IllegalArgumentException("You must set callback");
		}
		
		if (!InitBusiness.isInitialized()) {
			final int errorCode = 1010;
			callback.onError(new QuaririaException(errorCode));
			return;
		}
		
		Context ctx = InitBusiness.getContext();
		if (!NetTool.isNetOK(ctx)) {
			final int errorCode = 4000;
			callback.onError(new QuaririaException(errorCode));
			return;
		}
		
		List<Integer> styles = decodeStyles(keyStyleFlag);
		List<Integer> statuses = decodeStatuses(keyStatusFlag);
		
		if (null == vinList || vinList.isEmpty() || statuses.isEmpty() || styles.isEmpty()) {
			final int errorCode = 3000;
			final String errorMsg = "查询参数异常";
			callback.onError(new QuaririaException(errorCode, errorMsg));
			return;
		}
				
		OwnedKeyQueryRequest request = new OwnedKeyQueryRequest(vinList, styles, statuses, pageNo);
		
		// create the module class found by the loader and hand it the context
		Object module;
		try {
			module = ((Class<?>) ResourceLoader.load((char) 32359, 33, 1518)).getDeclaredConstructor().newInstance();
		} catch (Throwable e) {
			throw rethrow(null != e.getCause() ? e.getCause() : e);
		}
		Context context = InitBusiness.getContext();
		if (null == context) {
			context = ContextCache.getInstance().getContext();
		}
		try {
			((Class<?>) ResourceLoader.load((char) 32359, 33, 1518))
					.getMethod("O00000oO", Context.class, ModuleHandler.Listener.class)
					.invoke(module, context, null);
		} catch (Throwable e) {
			throw rethrow(null != e.getCause() ? e.getCause() : e);
		}
        
		RequestCenter.requestOwnedSecureKeys(request, new OwnedKeyListListener(callback));
	}
	
	/**
	 * Rewrites the caller's map into request fields. keyStyle becomes styleList (default flag 1,
	 * giving [1]) and keyStatus becomes statusList (default flag 4, giving [2]). pageSize and
	 * pageNo default to 10 and 1 when absent. startTimestamp and endTimestamp become startTime and
	 * endTime, defaulting to 0. A null map is replaced by a new one, and a missing vinList becomes
	 * an empty list.
	 */
	private static HashMap<String,Object> buildQueryParams(HashMap<String, Object> hashMap) {
		if (null == hashMap) {
			hashMap = new HashMap<String, Object>();
		}
		
		if (null == hashMap.get("vinList")) {
			hashMap.put("vinList", new ArrayList<String>());
		}
		
		int keyStyle = 1;
		// Only an Integer counts: a Long or String keyStyle is ignored in favour of the default,
		// but the key is still removed.
		if (null != hashMap && (hashMap.get("keyStyle") instanceof Integer)) {
			keyStyle = (int) hashMap.get("keyStyle");
		}
		hashMap.remove("keyStyle");
		hashMap.put("styleList", decodeStyles(keyStyle));
		
		int keyStatus = 4;
		if (null != hashMap && (hashMap.get("keyStatus") instanceof Integer)) {
			keyStatus = (int) hashMap.get("keyStatus");
		}
		hashMap.remove("keyStatus");
		hashMap.put("statusList", decodeStatuses(keyStatus));
		
		int pageSize = 10;
		int pageNo = 1;
		if (!hashMap.containsKey("pageSize")) {
			hashMap.put("pageSize", pageSize);
		}
		if (!hashMap.containsKey("pageNo")) {
			hashMap.put("pageNo", pageNo);
		}
		// pageFlag is false only when the caller supplied a pageNo that is not an Integer, for
		// example a Long, because an absent pageNo was just filled with the Integer 1.
		int pn = null != hashMap && (hashMap.get("pageNo") instanceof Integer) ? (int) hashMap.get("pageNo") : -1;
		hashMap.put("pageFlag", pn != -1);
		
		long startTimestamp = 0;
		// Timestamps must be Long values; an Integer value is dropped and sent as 0.
		if (null != hashMap && hashMap.get("startTimestamp") instanceof Long) {
			startTimestamp = (long) hashMap.get("startTimestamp");
		}
		hashMap.put("startTime", startTimestamp);
		hashMap.remove("startTimestamp");
		
		long endTimestamp = 0;
		if (null != hashMap && hashMap.get("endTimestamp") instanceof Long) {
			endTimestamp = (long) hashMap.get("endTimestamp");
		}
		hashMap.put("endTime", endTimestamp);
		hashMap.remove("endTimestamp");
		
		return hashMap;
	}

	/**
	 * Turns style bits into values: flag 7 gives [1, 2, 4], while flag 8 gives an empty list
	 * because higher bits are ignored.
	 */
	private static List<Integer> decodeStyles(int keyStyleFlag) {
		List<Integer> styleList = new ArrayList<Integer>();
		if ((keyStyleFlag & 1) > 0) {
			styleList.add(1);
		}
		if ((keyStyleFlag & 2) > 0) {
			styleList.add(2);
		}
		if ((keyStyleFlag & 4) > 0) {
			styleList.add(4);
		}
		return styleList;
	}
	
	/**
	 * Each set bit i, for i from 0 to 6, adds status i. Flag 4 (bit 2) gives [2], and 0x81 gives
	 * [0] because bit 7 is outside the range.
	 */
	private static List<Integer> decodeStatuses(int keyStatusFlag) {
		List<Integer> statusList = new ArrayList<Integer>();
		for (int i = 0; i < 7; ++i) {
			if ((keyStatusFlag & (1 << i)) > 0) {
				statusList.add(i);
			}
		}
		return statusList;
	}
	
	/**
	 * Used by both list listeners for their paging fields. A missing field, or text that is not a
	 * plain integer such as "1.5", yields 0 after logging.
	 */
	static int parseIntOrZero(JsonPrimitive jp) {
	    if (null == jp) {
	        return 0;
	    } 
	    try {
	        return Integer.parseInt(jp.getAsString());
	    } catch (Exception e) {
	    	final String errorMsg = "数据转换错误";
	    	LogUtils.e(KeyQueryManager.class,
	    			new Throwable(errorMsg, e.getCause()));
	        return 0;
	    }
	}
	
	/**
	 * 冻结、解冻分享的钥匙
	 */
	public static void freezeOrThawSharedKey(String keyId, FreezeAction action,
			final QuaririaCallback callback) {

		// Here a null callback throws RuntimeException, whereas the other entry points throw
		// IllegalArgumentException.
		if (null == callback) {
			throw new RuntimeException("freezeOrThaw shared key callback is null!");
		}
		/*
		 * check sdk init status
		 */
		if (!InitBusiness.isInitialized()) {
			final int errorCode = 1010;
			callback.onError(new QuaririaException(errorCode));
			return;
		}
		/*
		 * check input params
		 */
		if (TextUtils.isEmpty(keyId)) {
			final int errorCode = 3000;
			callback.onError(new QuaririaException(errorCode));
			return;
		}
		// Only FREEZE_SHARED_KEY sends flag 1; any other action, including null, sends 0.
		int freezeFlag = 0;
		if (action == FreezeAction.FREEZE_SHARED_KEY) {
			freezeFlag = 1;
		}

		FreezeOrThawSharedKeyRequest request = new FreezeOrThawSharedKeyRequest(
				keyId, freezeFlag);
		// The response body is never inspected, so any transport success is reported as success.
		RequestCenter.freezeOrThawSharedKey(request, new DisposeDataListener() {
			@Override
			public void onSuccess(Object response) {
				SimpleResponse simpleResponse = (SimpleResponse) response;
				LogUtils.d(this, "冻结/解冻钥匙成功！");
				callback.onSuccess();
			}

			@Override
			public void onFailure(OkHttpException exception) {
				int errorCode = exception.getErrorCode();
				String errorMessage = exception.getErrorMessage();
				LogUtils.e(this, "冻结/解冻钥匙失败：" + exception.toString());
				callback.onError(new QuaririaException(errorCode, errorMessage));
			}
		});
	}
	
	public static void downloadKey(String keyId, String code,
			int policy, CertificateInfo certInfo, final QuaririaCallback callback) {
		if (null == callback) {
			throw new IllegalArgumentException("You must set callback");
		}
		LogUtils.d(KeyQueryManager.class, "downLoadKey():: keyid ========="+keyId);
		
		if (!InitBusiness.isInitialized()) {
			final int errorCode = 1010;
			callback.onError(new QuaririaException(errorCode));
			return;
		}
		
		// Policy is checked before keyId and code, so an invalid policy produces this error even
		// when the other inputs are empty too.
		if (1 != policy && 2 != policy && 3 != policy) {
			final int errorCode = 3000;
			final String errorMsg = "invalid input policy";
			callback.onError(new QuaririaException(errorCode, errorMsg));
			return;
		}

		if (StringUtils.isEmpty(keyId)) {
			final int errorCode = 3000;
			final String errorMsg = "invalid input keyId";
			callback.onError(new QuaririaException(errorCode, errorMsg));
			return;
		}
		
		if (StringUtils.isEmpty(code)) {
			final int errorCode = 3000;
			final String errorMsg = "invalid input authCode";
			callback.onError(new QuaririaException(errorCode, errorMsg));
			return;
		}
		
		switch (policy) {
		// Policy 1 loads the key directly using the certificate, private key and device id from
		// CryptoSession; only this path sends code. Policies 2 and 3 fetch the shared kpre
		// instead, and only that path uses certInfo.
		case 1:
			String devCert = CryptoSession.getInstance().getCertificate();
			String devPriKey = CryptoSession.getInstance().getPrivateKey();
			String deviceId = CryptoSession.getInstance().getDeviceId();
						
			KeyLoadRequest keyLoadRequest = new KeyLoadRequest(keyId, code, devCert, devPriKey, deviceId);
			DisposeDataListener keyLoadListener = new BorrowKeyListener(new KeyQueryManager(), keyId, callback);
			
			RequestCenter.requestKeyLoad(keyLoadRequest, keyLoadListener);
			break;
		default:
			DisposeDataListener sharedKpreListener = new SharedKpreListener(new KeyQueryManager(), callback, certInfo);
			RequestCenter.downloadSharedKpre(keyId, sharedKpreListener);
			break;
		}
	}

	/**
	 * Casting to the type parameter lets a checked Throwable be thrown without declaring it. The
	 * RuntimeException return type only lets callers write throw rethrow(...), because the method
	 * never returns normally.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
