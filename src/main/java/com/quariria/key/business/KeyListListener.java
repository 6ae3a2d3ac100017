/*
 * Parses the reply to a shared-key list request. The data bean's resData is decrypted with
 * CryptoHelper and read as a JSON object. Its "result" array is deserialized through
 * KeyListTypeToken into VirtualkeyBean items, which are copied one by one into QuaririaSecureKey
 * objects. The paging fields of the same object decide whether more pages exist, and the list and
 * that flag go to the caller in a single call.
 */
package com.quariria.key.business;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quariria.key.business.bean.QuaririaSecureKey;
import com.quariria.key.callback.QuaririaKeysCallback;
import com.quariria.key.compat.stone.business.bean.VirtualkeyBean;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.request.KpreHelper;
import com.quariria.key.components.implementation.http.response.KeySharedQuerryResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.crypto.CryptoHelper;
import com.quariria.key.tools.ByteTools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Converts a shared-key query response into QuaririaSecureKey objects. A missing data bean gives
 * 3003, and a missing "result" array gives 9999.
 */
final class KeyListListener implements DisposeDataListener {

    KeyListListener(QuaririaKeysCallback callback) {
        super();
        this.callback = callback;
    }

    private QuaririaKeysCallback callback;
    
	@Override
	public void onSuccess(Object response) {
		KeySharedQuerryResponse r = (KeySharedQuerryResponse) response;
		KeySharedQuerryResponse.DataBean dataBean = r.getData();
		if (null == dataBean) {
			final int errorCode = 3003;
			callback.onError(new QuaririaException(errorCode));
			return;
		}
		
		String resDataString = dataBean.getResData();
		// resDataString is not checked before decryption. If the decrypted text parses to null,
		// control falls through to the 9999 error at the end.
		String responseStr = CryptoHelper.getInstance().decrypt(resDataString);
		JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
		if (jo != null) {
			JsonArray ja = jo.getAsJsonArray("result");
			if (ja != null) {
				LogUtils.d(KeyQueryManager.class, "key Query keys success");
				// The token subclass keeps the generic type List<VirtualkeyBean> at runtime, which
				// Gson needs to build typed beans rather than plain maps.
				final Type type = new KeyListTypeToken(this).getType();
				 List<VirtualkeyBean> keyList = new Gson().fromJson(ja.toString(), type);
				List<QuaririaSecureKey> keys = new ArrayList<QuaririaSecureKey>();
				for (VirtualkeyBean b : keyList) {
					// Null array entries are skipped, so the returned list can be shorter than the
					// "result" array.
					if (null != b) {
						QuaririaSecureKey k = new QuaririaSecureKey();
						
						k.setVin(b.getVin());
						//字符串的kpre转换为long
						k.setKpre(KpreHelper.transStringKpreToLong(b.getKpre()));
						k.setKpreArray(ByteTools.hexStringToBytes(b.getKpre()));
						k.setReceiverMobile(b.getRecMobileNo());
						k.setStartTimestamp(b.getStartDate());
						k.setEndTimestamp(b.getEndDate());
						k.setLongitude(b.getParkingLng());
						k.setLatitude(b.getParkingLat());
						k.setKeyId(b.getKeyId());
						k.setOwnerUserId(b.getOwnerUserId());
						k.setOwnerMobile(b.getOwnerMobileNo());
						k.setCreateTimestamp(b.getCreateDate());
						
						// Style values other than 1, 2 or 4 fall back to 1; the kept values are
						// the same bits that decodeStyles reads.
						int styleFlag = 1;
						if (b.getStyle() == 1) {
							styleFlag = 1;
						} else if (b.getStyle() == 2) {
							styleFlag = 2;
						} else if (b.getStyle() == 4) {
							styleFlag = 4;
						}
						k.setStyle(styleFlag);
						// Status n from 0 to 6 becomes the single bit 1 << n, so status 3 becomes
						// 8, matching the mask decodeStatuses reads. Any other status falls back
						// to 1, the same as status 0.
						int statusFlag = 1 << 0;
						if (b.getStatus() == 0) {
	            			statusFlag = 1 << 0;
	            		} else if (b.getStatus() == 1) {
	            			statusFlag = 1 << 1;
	            		} else if (b.getStatus() == 2) {
	            			statusFlag = 1 << 2;
	            		} else if (b.getStatus() == 3) {
	            			statusFlag = 1 << 3;
	            		} else if (b.getStatus() == 4) {
	            			statusFlag = 1 << 4;
	            		} else if (b.getStatus() == 5) {
	            			statusFlag = 1 << 5;
	            		} else if (b.getStatus() == 6) {
	            			statusFlag = 1 << 6;
	            		}
						k.setStatus(statusFlag);
						
						k.setExt(b.getExt());
						k.setLicenseNumber(b.getLicenseNo());
						
						keys.add(k);
					}
				}
				
				// calc has_more_data
				boolean moreData = false;
				if (null != jo) {
					int pn = KeyQueryManager.parseIntOrZero(jo.getAsJsonPrimitive("pageNo"));
					int ps = KeyQueryManager.parseIntOrZero(jo.getAsJsonPrimitive("pageSize"));
					int tc = KeyQueryManager.parseIntOrZero(jo.getAsJsonPrimitive("totalCount"));
					// More data exists when totalCount exceeds pageNo times pageSize: pageNo 2,
					// pageSize 10 and totalCount 25 give 25 > 20, which is true. Missing or
					// unparsable fields count as 0, so a reply with no paging fields gives false.
					if (pn >= 0 && ps >= 0) {
						moreData = (tc) > (pn * ps);
					}
				}
				
				final boolean hasMoreData = moreData;
				callback.onSuccess(keys, hasMoreData);
				return;
			}
		}
		
		// Reached when the decrypted text is not a JSON object or has no "result" array.
		final int errorCode = 9999;
		callback.onError(new QuaririaException(errorCode));
	}

	@Override
	public void onFailure(OkHttpException exception) {
		// Transport failures pass their code and message to the caller unchanged.
		final int errorCode = exception.getErrorCode();
		final String errorMsg = exception.getErrorMessage();
		callback.onError(new QuaririaException(errorCode, errorMsg));
	}

}
