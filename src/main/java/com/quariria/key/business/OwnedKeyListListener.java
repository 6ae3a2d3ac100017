/*
 * Parses the reply to an owned-key list request in the same way as the shared list. The data
 * bean's resData is decrypted with CryptoHelper and read as a JSON object. Its "result" array is
 * deserialized through OwnedKeyTypeToken into VirtualkeyBean items, which are copied into
 * QuaririaSecureKey objects. A missing data bean reports 3003, and a missing object or "result"
 * array reports 9999. Otherwise the keys and a has-more flag, computed from the paging fields, go
 * to the callback in one call.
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

final class OwnedKeyListListener implements DisposeDataListener {

    OwnedKeyListListener(QuaririaKeysCallback callback) {
        super();
        this.callback = callback;
    }

    private QuaririaKeysCallback callback;

    @Override
    public void onSuccess(Object response) {
        // A response of any other type throws ClassCastException here instead of reaching the
        // callback.
        KeySharedQuerryResponse r = (KeySharedQuerryResponse) response;
        KeySharedQuerryResponse.DataBean dataBean = r.getData();
        if (null == dataBean) {
            final int errorCode = 3003;
            callback.onError(new QuaririaException(errorCode));
            return;
        }
        String resDataString = dataBean.getResData();
        String responseStr = CryptoHelper.getInstance().decrypt(resDataString);
        // Gson returns null for a null string, so a failed decryption that yields null ends at the
        // 9999 error below.
        JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
        if (jo != null) {
            JsonArray ja = jo.getAsJsonArray("result");
            if (ja != null) {
                LogUtils.d(KeyQueryManager.class, "key Query keys success");
                // Deserializing through the type token keeps the element type, so each entry
                // becomes a VirtualkeyBean rather than a map.
                final Type type = new OwnedKeyTypeToken(this).getType();
                List<VirtualkeyBean> keyList = new Gson().fromJson(
                        ja.toString(), type);
                List<QuaririaSecureKey> keys = new ArrayList<>();
                for (VirtualkeyBean b : keyList) {
                    // Null entries in the array are skipped, so the list may be shorter than
                    // "result".
                    if (null != b) {
                        QuaririaSecureKey k = new QuaririaSecureKey();

                        k.setVin(b.getVin());
                        // The kpre hex string is kept both as a long through KpreHelper and as raw
                        // bytes.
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

                        // A style outside 1, 2 and 4 falls back to 1, the value the default branch
                        // leaves in place.
                        int styleFlag = 1;
                        switch (b.getStyle()) {
                            case 1:
                                styleFlag = 1;
                                break;
                            case 2:
                                styleFlag = 2;
                                break;
                            case 4:
                                styleFlag = 4;
                                break;
                            default:
                                break;
                        }
                        k.setStyle(styleFlag);
                        // Status n from 0 to 6 becomes the bit 1 << n, so status 5 gives 32. Any
                        // other status stays at 1, the same as status 0.
                        int statusFlag = 1;
                        switch (b.getStatus()) {
                            case 0:
                                statusFlag = 1 << 0;
                                break;
                            case 1:
                                statusFlag = 1 << 1;
                                break;
                            case 2:
                                statusFlag = 1 << 2;
                                break;
                            case 3:
                                statusFlag = 1 << 3;
                                break;
                            case 4:
                                statusFlag = 1 << 4;
                                break;
                            case 5:
                                statusFlag = 1 << 5;
                                break;
                            case 6:
                                statusFlag = 1 << 6;
                                break;
                            default:
                                break;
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
                    // With pageNo 3, pageSize 10 and totalCount 30, 30 > 30 is false, so the third
                    // page is the last. Any missing field counts as 0.
                    if (pn >= 0 && ps >= 0) {
                        moreData = (tc) > (pn * ps);
                    }
                }

                final boolean hasMoreData = moreData;
                callback.onSuccess(keys, hasMoreData);
                return;
            }
        }

        // Reached when the decrypted text is not a JSON object or lacks a "result" array.
        final int errorCode = 9999;
        callback.onError(new QuaririaException(errorCode));
    }

    @Override
    public void onFailure(OkHttpException exception) {
        // Transport failures keep their code and message.
        final int errorCode = exception.getErrorCode();
        final String errorMsg = exception.getErrorMessage();
        callback.onError(new QuaririaException(errorCode, errorMsg));
    }
}
