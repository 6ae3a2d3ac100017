/*
 * Turns asynchronous HTTP calls to the digital-key server into blocking calls that return a
 * DkNfcResponse. Each public method builds one request object from its arguments and hands it to
 * RequestCenter.sendCommonRequest with a listener. The listener stores code 0 with the
 * SimpleResponse on success, or code 20000 with a null body on failure, then notifies a lock. The
 * calling thread waits on that lock for up to 35 seconds and returns the stored result. All state
 * lives in locals created per call, so concurrent calls do not share a slot or lock.
 * requestSignData first builds a sorted key=value string from a map.
 */
package com.quariria.key.nfc.interanl.digitalkey;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.dk.bean.GetSignRequest;
import com.quariria.key.nfc.interanl.dk.request.DeleteSimNfcKeyRequest;
import com.quariria.key.nfc.interanl.dk.request.GetBusinessIDRequest;
import com.quariria.key.nfc.interanl.dk.request.GetCancelReportLossNfcKeyRequest;
import com.quariria.key.nfc.interanl.dk.request.GetCardKeyListRequest;
import com.quariria.key.nfc.interanl.dk.request.GetDeleteTokenRequest;
import com.quariria.key.nfc.interanl.dk.request.GetNfcKeyInfoRequest;
import com.quariria.key.nfc.interanl.dk.request.GetNfcReportLossKeyRequest;
import com.quariria.key.nfc.interanl.dk.request.GetPassDataRequest;
import com.quariria.key.nfc.interanl.dk.request.GetPersonalizeForSimRequest;
import com.quariria.key.nfc.interanl.dk.request.GetPersonalizeRequest;
import com.quariria.key.nfc.interanl.dk.request.GetSimCardInfoRequest;
import com.quariria.key.nfc.interanl.dk.request.NFCOperationRequest;
import com.quariria.key.nfc.interanl.dk.request.QueryHasSimCardRequest;
import com.quariria.key.nfc.interanl.dk.request.QuerySignDataRequest;
import com.quariria.key.nfc.interanl.dk.request.QuerySimNfcOperationResult;
import com.quariria.key.nfc.interanl.dk.request.VerifyRegisterResultRequest;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Has no instance fields; every method keeps its lock and result slot in locals, so one shared
 * instance can serve several threads at once.
 */
public class DkNfcClient {

    /**
     * Timeout in milliseconds (35000 ms = 35 s); it is passed straight to Object.wait, and
     * getNfcKeyInfo also converts it to nanoseconds for its deadline.
     */
    private static final long TIME_OUT_OK_HTTP = 35000L;

    /**
     * Returns the object held by SingletonHolder; the holder class is first initialised on this
     * call.
     */
    public static DkNfcClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    static final class SingletonHolder {
        /**
         * JVM class initialisation runs this line once and thread-safely, on the first getInstance
         * call, so no explicit locking is needed.
         */
        private static final DkNfcClient INSTANCE = new DkNfcClient();
    }

    /**
     * get nfc key info request
     *
     * @param userKey  user key
     * @param deviceId device id
     * @return DkNfcResponse
     */
    public final DkNfcResponse getNfcKeyInfo(String userKey, String deviceId) {
        // Unlike most of the methods below, this log line includes the deviceId argument.
        LogUtils.i(this, "enter dk get nfc key info, the deviceId is " + deviceId);
        // A fresh lock per call means only this call's listener can notify it; sharing one lock
        // across calls could wake the wrong waiter.
        final Object lock = new Object();
        // A one-element array is used because the anonymous listener can only capture effectively
        // final locals; the array reference is final while its element can still be set from the
        // callback.
        final DkNfcResponse[] response = new DkNfcResponse[1];
        // The listener may run on another thread; whenever it runs, it fills response[0] and wakes
        // the wait below.
        RequestCenter.sendCommonRequest(new GetNfcKeyInfoRequest(userKey, deviceId), new DisposeDataListener() {
            @Override
            public void onSuccess(Object o) {
                // The success payload is cast to SimpleResponse; a different type would throw
                // here, leave the slot empty, and lead to the 20000 fallback after the timeout.
                SimpleResponse simpleResponse = (SimpleResponse) o;
                LogUtils.i(this, "get nfc key info success");
                // The slot is written before the listener takes the lock; releasing the lock then
                // makes the value visible to the thread that reacquires it after wait.
                response[0] = new DkNfcResponse(0, simpleResponse);
                synchronized (lock) {
                    // notifyAll wakes the waiting caller; it must be done while holding lock, or
                    // wait/notify throws IllegalMonitorStateException.
                    lock.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                // The exception is not logged or inspected; every failure, whatever its cause,
                // maps to code 20000 with a null SimpleResponse.
                response[0] = new DkNfcResponse(20000, null);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        });

        // The slot is read after the wait whether it ended by notify, timeout or interrupt. A
        // callback that lands before the wait starts is seen at once and the wait is skipped.
        synchronized (lock) {
            // The deadline is kept in nanoseconds from System.nanoTime, which does not jump with
            // wall-clock changes: 35000 ms × 1,000,000 = 35,000,000,000 ns, well inside the range
            // of a long.
            long deadline = System.nanoTime() + TIME_OUT_OK_HTTP * 1000000L;
            long remaining = TIME_OUT_OK_HTTP;
            try {
                // The remaining > 0 check matters because lock.wait(0) would wait with no limit;
                // once the budget is used up the loop stops instead.
                while (null == response[0] && remaining > 0) {
                    lock.wait(remaining);
                    // After each wakeup, the time left is recomputed. Example: a wakeup after
                    // 10,000 ms with the slot still empty gives remaining ≈ 25,000 and waits
                    // again. Integer division truncates, so under 1 ms left becomes 0 and ends the
                    // loop.
                    remaining = (deadline - System.nanoTime()) / 1000000L;
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait early; it is printed and the interrupt status is
                // restored. The method then returns whatever is in the slot, or the fallback below.
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }

        // No callback within the timeout, or an interrupt before one, yields the same 20000/null
        // result as a network failure; after an interrupt the thread's interrupt flag stays set.
        if (null == response[0]) {
            // Ensures a non-null result: a timeout gets the same code 20000 as a reported failure,
            // so callers cannot tell them apart by code.
            response[0] = new DkNfcResponse(20000, null);
        }

        // Never null here because of the fallback just above; code 0 means the listener's success
        // path ran.
        return response[0];
    }

    /**
     * get pass data from server request
     *
     * @param userKey  user key
     * @param deviceId device id
     * @return DkNfcResponse
     */
    public final DkNfcResponse getPassData(String userKey, String deviceId) {
        // Logs the deviceId on entry; userKey is not logged.
        LogUtils.i(this, "enter dk get pass data, the deviceId is " + deviceId);
        final Object lock = new Object();
        final DkNfcResponse[] response = new DkNfcResponse[1];
        RequestCenter.sendCommonRequest(new GetPassDataRequest(userKey, deviceId), new DisposeDataListener() {
            @Override
            public void onSuccess(Object o) {
                SimpleResponse simpleResponse = (SimpleResponse) o;
                // No success log here, unlike getNfcKeyInfo; the stored response is otherwise
                // built the same way.
                response[0] = new DkNfcResponse(0, simpleResponse);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                response[0] = new DkNfcResponse(20000, null);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        });

        synchronized (lock) {
            try {
                // Checking the slot first avoids waiting the full 35 s when the listener already
                // finished before this thread took the lock.
                if (null == response[0]) {
                    // A single timed wait with no loop: any wakeup, by notify or otherwise, ends
                    // the wait, and the empty-slot check below decides the result.
                    lock.wait(TIME_OUT_OK_HTTP);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restoring the interrupt flag lets code further up the call stack see the
                // interrupt, which catching InterruptedException would otherwise clear.
                Thread.currentThread().interrupt();
            }
        }

        // No answer within the wait, or an interrupt, is turned into the 20000/null failure
        // result, so this method never returns null.
        if (null == response[0]) {
            response[0] = new DkNfcResponse(20000, null);
        }

        return response[0];
    }

    /**
     * get business id from server
     *
     * @param userKey  user key
     * @param deviceId device id
     * @return DkNfcResponse
     */
    public final DkNfcResponse getBusinessId(String userKey, String deviceId) {
        // This log line carries no identifiers.
        LogUtils.i(this, "enter dk get business id");
        final Object lock = new Object();
        final DkNfcResponse[] response = new DkNfcResponse[1];
        // Both arguments go into GetBusinessIDRequest unchanged; nothing is validated here.
        RequestCenter.sendCommonRequest(new GetBusinessIDRequest(userKey, deviceId), new DisposeDataListener() {
            @Override
            public void onSuccess(Object o) {
                SimpleResponse simpleResponse = (SimpleResponse) o;
                response[0] = new DkNfcResponse(0, simpleResponse);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                response[0] = new DkNfcResponse(20000, null);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        });

        synchronized (lock) {
            try {
                if (null == response[0]) {
                    lock.wait(TIME_OUT_OK_HTTP);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }

        // Same fallback as above: callers get code 20000 and a null body when no callback arrived
        // in time.
        if (null == response[0]) {
            response[0] = new DkNfcResponse(20000, null);
        }

        return response[0];
    }

    /**
     * get card list from server request
     *
     * @param userKey   user key
     * @param pageIndex page index
     * @param pageSize  page size
     * @return DkNfcResponse
     */
    public final DkNfcResponse getCardKeyList(@NonNull String userKey, int pageIndex, int pageSize, boolean b) {
        // pageIndex and pageSize are not range-checked here; zero or negative values reach the
        // request as given.
        LogUtils.i(this, "enter dk get card list");
        final Object lock = new Object();
        final DkNfcResponse[] response = new DkNfcResponse[1];
        // The boolean b, which the Javadoc does not mention, is passed through to
        // GetCardKeyListRequest along with the paging values.
        RequestCenter.sendCommonRequest(new GetCardKeyListRequest(userKey, pageIndex, pageSize, b), new DisposeDataListener() {
            @Override
            public void onSuccess(Object o) {
                SimpleResponse simpleResponse = (SimpleResponse) o;
                response[0] = new DkNfcResponse(0, simpleResponse);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                response[0] = new DkNfcResponse(20000, null);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        });

        synchronized (lock) {
            try {
                if (null == response[0]) {
                    lock.wait(TIME_OUT_OK_HTTP);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }

        // Ensures a non-null return; an empty page from the server still arrives as code 0 with
        // its SimpleResponse.
        if (null == response[0]) {
            response[0] = new DkNfcResponse(20000, null);
        }

        return response[0];
    }

    /**
     * reset nfc key request
     *
     * @param userKey user key
     * @return DkNfcResponse
     */
    public final DkNfcResponse resetNfcKey(@NonNull String userKey) {
        LogUtils.i(this, "enter dk nfc reset");
        final Object lock = new Object();
        final DkNfcResponse[] response = new DkNfcResponse[1];
        // Builds a GetNfcReportLossKeyRequest from userKey alone; no device identifier is sent.
        RequestCenter.sendCommonRequest(new GetNfcReportLossKeyRequest(userKey), new DisposeDataListener() {
            @Override
            public void onSuccess(Object o) {
                SimpleResponse simpleResponse = (SimpleResponse) o;
                response[0] = new DkNfcResponse(0, simpleResponse);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                response[0] = new DkNfcResponse(20000, null);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        });

        synchronized (lock) {
            try {
                if (null == response[0]) {
                    lock.wait(TIME_OUT_OK_HTTP);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }

        // The fallback makes this method return 20000/null on timeout or interrupt, never null.
        if (null == response[0]) {
            response[0] = new DkNfcResponse(20000, null);
        }

        return response[0];
    }

    /**
     * cancel nfc key reset request
     *
     * @param userKey user key
     * @return DkNfcResponse
     */
    public final DkNfcResponse cancelNfcKeyReset(@NonNull String userKey) {
        LogUtils.i(this, "enter dk cancel nfc reset");
        final Object lock = new Object();
        final DkNfcResponse[] response = new DkNfcResponse[1];
        // Sends a GetCancelReportLossNfcKeyRequest built from userKey alone, through the same
        // blocking wait as resetNfcKey.
        RequestCenter.sendCommonRequest(new GetCancelReportLossNfcKeyRequest(userKey), new DisposeDataListener() {
            @Override
            public void onSuccess(Object o) {
                SimpleResponse simpleResponse = (SimpleResponse) o;
                response[0] = new DkNfcResponse(0, simpleResponse);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                response[0] = new DkNfcResponse(20000, null);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        });

        synchronized (lock) {
            try {
                if (null == response[0]) {
                    lock.wait(TIME_OUT_OK_HTTP);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }

        // Same non-null fallback as in resetNfcKey.
        if (null == response[0]) {
            response[0] = new DkNfcResponse(20000, null);
        }

        return response[0];
    }

    /**
     * request sign from server
     *
     * @param userKey userKey
     * @return DkNfcResponse
     */
    public final DkNfcResponse requestSign(String userKey) {
        LogUtils.i(this, "enter dk request sign");
        final Object lock = new Object();
        final DkNfcResponse[] response = new DkNfcResponse[1];
        // GetSignRequest is built from userKey only; its result returns as the SimpleResponse
        // inside the DkNfcResponse.
        RequestCenter.sendCommonRequest(new GetSignRequest(userKey), new DisposeDataListener() {
            @Override
            public void onSuccess(Object obj) {
                SimpleResponse simpleResponse = (SimpleResponse) obj;
                response[0] = new DkNfcResponse(0, simpleResponse);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                response[0] = new DkNfcResponse(20000, null);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        });

        synchronized (lock) {
            try {
                if (null == response[0]) {
                    lock.wait(TIME_OUT_OK_HTTP);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }

        // Timeout or interrupt yields 20000 with a null body.
        if (null == response[0]) {
            response[0] = new DkNfcResponse(20000, null);
        }

        return response[0];
    }

    /**
     * verify applet register result request
     *
     * @param userKey user key
     * @return DkNfcResponse
     */
    public final DkNfcResponse verifyRegisterResult(String userKey) {
        LogUtils.i(this, "enter dk verify register applet result");
        final Object lock = new Object();
        final DkNfcResponse[] response = new DkNfcResponse[1];
        // Only userKey is sent; the server's answer returns as an ordinary SimpleResponse, and
        // this code does not inspect it.
        RequestCenter.sendCommonRequest(new VerifyRegisterResultRequest(userKey), new DisposeDataListener() {
            @Override
            public void onSuccess(Object obj) {
                SimpleResponse simpleResponse = (SimpleResponse) obj;
                response[0] = new DkNfcResponse(0, simpleResponse);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                response[0] = new DkNfcResponse(20000, null);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        });

        synchronized (lock) {
            try {
                if (null == response[0]) {
                    lock.wait(TIME_OUT_OK_HTTP);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }

        // Fallback keeps the return non-null.
        if (null == response[0]) {
            response[0] = new DkNfcResponse(20000, null);
        }

        return response[0];
    }

    /**
     * request personalize data from server
     *
     * @param userKey           user key
     * @param deviceId          device id
     * @param accountOperation  account operation
     * @param accountInfo       account information
     * @param isPersonalizeInfo is need return personalize information
     * @return DkNfcResponse
     */
    public final DkNfcResponse requestPersonalize(String userKey, String deviceId, int accountOperation, String accountInfo, String isPersonalizeInfo) {
        LogUtils.i(this, "enter dk request personalize from server");
        final Object lock = new Object();
        final DkNfcResponse[] responses = new DkNfcResponse[1];

        // All five arguments pass unchanged to GetPersonalizeRequest; isPersonalizeInfo is a
        // String, not a boolean.
        RequestCenter.sendCommonRequest(new GetPersonalizeRequest(userKey, deviceId, accountOperation, accountInfo, isPersonalizeInfo), new DisposeDataListener() {
            @Override
            public void onSuccess(Object obj) {
                SimpleResponse response = (SimpleResponse) obj;
                // The local SimpleResponse variable named response is separate from the responses
                // slot array.
                responses[0] = new DkNfcResponse(0, response);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                responses[0] = new DkNfcResponse(20000, null);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        });

        synchronized (lock) {
            try {
                if (null == responses[0]) {
                    lock.wait(TIME_OUT_OK_HTTP);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }

        // Fallback keeps the return non-null.
        if (null == responses[0]) {
            responses[0] = new DkNfcResponse(20000, null);
        }

        return responses[0];
    }

    /**
     * get delete card token request
     *
     * @param userKey  user key
     * @param deviceId device id
     * @return DkNfcResponse
     */
    public final DkNfcResponse getCardToken(String userKey, String deviceId) {
        LogUtils.i(this, "enter dk get card token");
        final Object lock = new Object();
        final DkNfcResponse[] responses = new DkNfcResponse[1];

        // Sends a GetDeleteTokenRequest; despite the method name, the request class is the
        // delete-token one.
        RequestCenter.sendCommonRequest(new GetDeleteTokenRequest(userKey, deviceId), new DisposeDataListener() {
            @Override
            public void onSuccess(Object obj) {
                SimpleResponse response = (SimpleResponse) obj;
                responses[0] = new DkNfcResponse(0, response);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                responses[0] = new DkNfcResponse(20000, null);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        });

        synchronized (lock) {
            try {
                if (null == responses[0]) {
                    lock.wait(TIME_OUT_OK_HTTP);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }

        // Fallback keeps the return non-null.
        if (null == responses[0]) {
            responses[0] = new DkNfcResponse(20000, null);
        }

        return responses[0];
    }

    /**
     * request server sign request
     *
     * @param signParam sign param
     * @param userKey   user key
     * @return DkNfcResponse
     */
    public final DkNfcResponse requestSignData(Map<String, String> signParam, String userKey) {
        LogUtils.i(this, "enter dk request sign data");
        // Builds the text sent for signing: non-empty entries, sorted by key, joined as key=value
        // with '&'.
        StringBuilder builder = new StringBuilder();
        // Copies the key set into a list so it can be sorted without touching the caller's map; a
        // null signParam throws NullPointerException here.
        List<String> keys = new ArrayList<>(signParam.keySet());
        // Natural String order sorts by UTF-16 code units, so uppercase keys come before lowercase
        // ones ("Z" before "a").
        Collections.sort((keys));
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            // The signData entry is skipped so it does not become part of the text it is computed
            // from.
            if ("signData".equals(key)) {
                continue;
            }
            String value = signParam.get(key);
            // TextUtils.isEmpty is true for null and for "", so keys with missing or empty values
            // are left out entirely.
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            // The '&' goes in only once something has been appended, so there is no leading
            // separator. Example: {b="2", a="1", signData="x", c=""} gives "a=1&b=2". Keys and
            // values are appended verbatim, with no encoding.
            builder.append(builder.length() == 0 ? "" : "&").append(key).append("=").append(value);
        }
        // Logs the assembled text at debug level before sending it.
        LogUtils.d(DkNfcClient.class.getSimpleName(), "签名原文:" + builder.toString());
        final Object lock = new Object();
        final DkNfcResponse[] responses = new DkNfcResponse[1];

        // The joined string, not the map, is what goes to QuerySignDataRequest along with userKey.
        RequestCenter.sendCommonRequest(new QuerySignDataRequest(builder.toString(), userKey), new DisposeDataListener() {
            @Override
            public void onSuccess(Object obj) {
                SimpleResponse response = (SimpleResponse) obj;
                responses[0] = new DkNfcResponse(0, response);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                responses[0] = new DkNfcResponse(20000, null);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        });

        synchronized (lock) {
            try {
                if (null == responses[0]) {
                    lock.wait(TIME_OUT_OK_HTTP);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }

        // Fallback keeps the return non-null.
        if (null == responses[0]) {
            responses[0] = new DkNfcResponse(20000, null);
        }

        return responses[0];
    }

    /**
     * get sim card request
     *
     * @param userKey user key
     * @return DkNfcResponse
     */
    public final DkNfcResponse getSimCardInfo(String userKey) {
        // This method and the five after it log nothing on entry.
        final Object lock = new Object();
        final DkNfcResponse[] responses = new DkNfcResponse[1];

        // Sends GetSimCardInfoRequest with userKey only.
        RequestCenter.sendCommonRequest(new GetSimCardInfoRequest(userKey), new DisposeDataListener() {
            @Override
            public void onSuccess(Object obj) {
                SimpleResponse response = (SimpleResponse) obj;
                responses[0] = new DkNfcResponse(0, response);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                responses[0] = new DkNfcResponse(20000, null);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        });

        synchronized (lock) {
            try {
                if (null == responses[0]) {
                    lock.wait(TIME_OUT_OK_HTTP);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }

        // Unlike the methods above, there is no fallback: a timeout or interrupt returns null
        // rather than a 20000 response, so callers need a null check.
        return responses[0];
    }

    /**
     * request personalize data for sim card
     *
     * @param userKey          user key
     * @param deviceId         device id
     * @param accountOperation account operation
     * @param accountInfo      account information
     * @return DkNfcResponse
     */
    public final DkNfcResponse requestPersonalizeForSim(String userKey, String deviceId, int accountOperation, String accountInfo) {
        final Object lock = new Object();
        final DkNfcResponse[] responses = new DkNfcResponse[1];

        // The four arguments pass unchanged to GetPersonalizeForSimRequest; unlike
        // requestPersonalize, there is no isPersonalizeInfo argument.
        RequestCenter.sendCommonRequest(new GetPersonalizeForSimRequest(userKey, deviceId, accountOperation, accountInfo), new DisposeDataListener() {
            @Override
            public void onSuccess(Object obj) {
                SimpleResponse response = (SimpleResponse) obj;
                responses[0] = new DkNfcResponse(0, response);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                responses[0] = new DkNfcResponse(20000, null);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        });

        synchronized (lock) {
            try {
                if (null == responses[0]) {
                    lock.wait(TIME_OUT_OK_HTTP);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }

        // Can return null when no callback arrived within 35 s or the wait was interrupted.
        return responses[0];
    }

    /**
     * 根据步骤查询操作结果
     *
     * @param userKey           秘钥
     * @param deviceId          设备编号
     * @param previousProcessId 关联流水号
     * @return DkNfcResponse
     */
    public final DkNfcResponse querySimNfcOperationResult(String userKey, String deviceId, String previousProcessId) {
        final Object lock = new Object();
        final DkNfcResponse[] responses = new DkNfcResponse[1];

        // previousProcessId is forwarded as given; a null or empty value is not rejected here.
        RequestCenter.sendCommonRequest(new QuerySimNfcOperationResult(userKey, deviceId, previousProcessId), new DisposeDataListener() {
            @Override
            public void onSuccess(Object obj) {
                SimpleResponse response = (SimpleResponse) obj;
                responses[0] = new DkNfcResponse(0, response);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                responses[0] = new DkNfcResponse(20000, null);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        });

        synchronized (lock) {
            try {
                if (null == responses[0]) {
                    lock.wait(TIME_OUT_OK_HTTP);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }

        // Can return null on timeout or interrupt; on failure the listener still sets code 20000.
        return responses[0];
    }

    /**
     * 删除 sim 卡的 nfc 钥匙信息
     *
     * @param userKey  秘钥
     * @param deviceId 设备编号
     * @param iccid    卡片编号
     * @return DkNfcResponse
     */
    public final DkNfcResponse deleteSimNfcKey(String userKey, String deviceId, String iccid) {
        final Object lock = new Object();
        final DkNfcResponse[] responses = new DkNfcResponse[1];

        // userKey, deviceId and iccid go into DeleteSimNfcKeyRequest without validation.
        RequestCenter.sendCommonRequest(new DeleteSimNfcKeyRequest(userKey, deviceId, iccid), new DisposeDataListener() {
            @Override
            public void onSuccess(Object obj) {
                SimpleResponse response = (SimpleResponse) obj;
                responses[0] = new DkNfcResponse(0, response);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                responses[0] = new DkNfcResponse(20000, null);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        });

        synchronized (lock) {
            try {
                if (null == responses[0]) {
                    lock.wait(TIME_OUT_OK_HTTP);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }

        // Can return null on timeout or interrupt; callers must handle null as well as code 20000.
        return responses[0];
    }

    /**
     * 查询用户是否拥有sim卡
     *
     * @param userKey 用户秘钥
     * @return DkNfcResponse
     */
    public final DkNfcResponse hasSimCard(String userKey) {
        final Object lock = new Object();
        final DkNfcResponse[] responses = new DkNfcResponse[1];

        // Sends QueryHasSimCardRequest with userKey only; the answer is left inside the
        // SimpleResponse for the caller to read.
        RequestCenter.sendCommonRequest(new QueryHasSimCardRequest(userKey), new DisposeDataListener() {
            @Override
            public void onSuccess(Object obj) {
                SimpleResponse response = (SimpleResponse) obj;
                responses[0] = new DkNfcResponse(0, response);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                responses[0] = new DkNfcResponse(20000, null);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        });

        synchronized (lock) {
            try {
                if (null == responses[0]) {
                    lock.wait(TIME_OUT_OK_HTTP);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }

        // Can return null on timeout or interrupt, as in the other methods without a fallback.
        return responses[0];
    }

    /**
     * 操作 nfc 接口
     *
     * @param userKey           用户秘钥
     * @param nfcOperationType  nfc 操作类型
     * @param deviceId          设备编号
     * @param operateType       操作类型
     * @param previousProcessId 关联操作id
     * @return DkNfcResponse
     */
    public final DkNfcResponse nfcOperation(String userKey, int nfcOperationType, String deviceId, int operateType, String previousProcessId) {
        final Object lock = new Object();
        final DkNfcResponse[] responses = new DkNfcResponse[1];

        // Both int arguments, nfcOperationType and operateType, pass through unchecked, along with
        // deviceId and previousProcessId, into NFCOperationRequest.
        RequestCenter.sendCommonRequest(new NFCOperationRequest(userKey, nfcOperationType, deviceId, operateType, previousProcessId), new DisposeDataListener() {
            @Override
            public void onSuccess(Object obj) {
                SimpleResponse response = (SimpleResponse) obj;
                responses[0] = new DkNfcResponse(0, response);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                responses[0] = new DkNfcResponse(20000, null);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        });

        synchronized (lock) {
            try {
                if (null == responses[0]) {
                    lock.wait(TIME_OUT_OK_HTTP);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }

        // Can return null when the wait ends with the slot still empty; a non-null result carries
        // code 0 or 20000.
        return responses[0];
    }

}
