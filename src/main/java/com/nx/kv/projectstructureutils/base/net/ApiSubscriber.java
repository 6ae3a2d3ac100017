/*
 * Each item that arrives goes to onSuccess. A failure is first turned into a NetError by
 * toNetError, then offered to XApi's common provider, and reaches onFail only when the provider
 * does not handle it. onComplete does nothing.
 */
package com.nx.kv.projectstructureutils.base.net;

import com.blankj.rxbus.RxBus;
import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import org.json.JSONException;

import java.io.EOFException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import io.reactivex.subscribers.ResourceSubscriber;
import okhttp3.ResponseBody;
import retrofit2.HttpException;

/**
 * Subscribes to a request: the reply goes to onSuccess, any failure to onFail as a NetError
 * (unless the registered NetProvider handles it). An HTTP 401 or 402 is also posted as its code
 * on RxBus under HTTP_ERROR_TAG, which ends the session.
 */
public abstract class ApiSubscriber<T> extends ResourceSubscriber<T> {
    public static final String HTTP_ERROR_TAG = "http_error";

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        // Mapping comes before the provider sees the error, so the provider and onFail both get a
        // typed NetError.
        NetError error = toNetError(e);
        NetProvider provider = XApi.getCommonProvider();
        if (provider != null && provider.handleError(error)) {
            return;
        }
        onFail(error);
    }

    @Override
    public void onComplete() {
    }

    private static NetError toNetError(Throwable e) {
        // A NetError, such as a BusinessError from XApi.getApiTransformer, keeps its type.
        if (e instanceof NetError) {
            return (NetError) e;
        }
        if (e instanceof HttpException) {
            int code = ((HttpException) e).code();
            String body = errorBody((HttpException) e);
            int type = NetError.OtherError;
            // Here only HTTP 401 and 402 count as AuthError; every other HTTP status is
            // OtherError.
            if (code == 401 || code == 402) {
                type = NetError.AuthError;
                RxBus.getDefault().post(code, HTTP_ERROR_TAG);
            }
            // A non-empty error body becomes the message; otherwise the exception's own message is
            // used.
            return body == null || body.isEmpty() ? new NetError(e, type) : new NetError(body, type);
        }
        // A ClassCastException is treated as a parse error as well.
        if (e instanceof JsonParseException || e instanceof MalformedJsonException || e instanceof JSONException || e instanceof ClassCastException) {
            return new NetError(e, NetError.ParseError);
        }
        if (e instanceof UnknownHostException || e instanceof SocketException || e instanceof SocketTimeoutException) {
            return new NetError(e, NetError.NoConnectError);
        }
        if (e instanceof EOFException) {
            return new NetError(e, NetError.NoDataError);
        }
        return new NetError(e, NetError.OtherError);
    }

    private static String errorBody(HttpException e) {
        try {
            // Reading the body uses it up, and a failed read yields null, so the exception's
            // message is used instead.
            ResponseBody body = e.response() == null ? null : e.response().errorBody();
            return body == null ? null : body.string();
        } catch (Exception ignored) {
            return null;
        }
    }

    public abstract void onSuccess(T t);

    public abstract void onFail(NetError error);
}
