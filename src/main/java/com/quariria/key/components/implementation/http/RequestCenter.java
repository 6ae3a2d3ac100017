/*
 * Sends each key-server call as a JSON POST to one address, with the operation name, app id and
 * auth token merged into the request fields, on a shared OkHttpClient. post parses the answer
 * text, turning code 0 into the typed result and everything else into an OkHttpException. enqueue
 * maps transport failures to 4000, and deliver posts every outcome to MainHandler. getStrategy
 * alone issues a plain GET. requestTokenData stores the returned token through setAuthorization
 * before passing success on.
 */
package com.quariria.key.components.implementation.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quariria.key.cache.AccountCacheManager;
import com.quariria.key.cache.ContextCache;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.request.ActAuthRequest;
import com.quariria.key.components.implementation.http.request.FreezeOrThawSharedKeyRequest;
import com.quariria.key.components.implementation.http.request.GetStrategyRequest;
import com.quariria.key.components.implementation.http.request.KeyLoadRequest;
import com.quariria.key.components.implementation.http.request.OwnedKeyQueryRequest;
import com.quariria.key.components.implementation.http.request.SharedKeyQueryRequest;
import com.quariria.key.components.implementation.http.request.StateCheckRequest;
import com.quariria.key.components.implementation.http.request.TokenRequest;
import com.quariria.key.components.implementation.http.response.KeySharedQuerryResponse;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.TokenResponse;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.tools.MainHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The key server's requests: JSON posted to the configured base URL + server path, the operation named in the
 * body, the init token attached. Answers {code, msg, data}: code 0 hands data to the listener as the given type,
 * any other code (4000 for the network) goes to onFailure. Listeners are called on the main thread.
 */
public final class RequestCenter {
    /**
     * Media type of every POST body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client for all requests, so connections and dispatcher threads are shared across calls.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();

    private RequestCenter() {
    }

    /** The init token; on success it is kept as the account's authorization. */
    public static void requestTokenData(TokenRequest request, final DisposeDataListener listener) {
        // Wraps the caller's listener so the token is stored before the caller's onSuccess runs;
        // both run on the main thread, because deliver posts there.
        post("token", request, TokenResponse.class, new DisposeDataListener() {
            @Override
            public void onSuccess(Object response) {
                TokenResponse token = (TokenResponse) response;
                AccountCacheManager.getInstance().setAuthorization(token.getData().getToken());
                listener.onSuccess(response);
            }

            @Override
            public void onFailure(OkHttpException exception) {
                listener.onFailure(exception);
            }
        });
    }

    public static void requestOwnedSecureKeys(OwnedKeyQueryRequest request, DisposeDataListener listener) {
        // Gson maps the whole answer object, not just data, onto KeySharedQuerryResponse.
        post("ownedKeys", request, KeySharedQuerryResponse.class, listener);
    }

    public static void requestSharedKeyList(SharedKeyQueryRequest request, DisposeDataListener listener) {
        post("sharedKeys", request, KeySharedQuerryResponse.class, listener);
    }

    public static void freezeOrThawSharedKey(FreezeOrThawSharedKeyRequest request, DisposeDataListener listener) {
        post("freezeOrThaw", request, SimpleResponse.class, listener);
    }

    public static void requestKeyLoad(KeyLoadRequest request, DisposeDataListener listener) {
        post("keyLoad", request, SimpleResponse.class, listener);
    }

    /**
     * Builds the same single-field body that single("keyId", keyId) would.
     */
    public static void downloadSharedKpre(String keyId, DisposeDataListener listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("keyId", keyId);
        post("sharedKpre", body, SimpleResponse.class, listener);
    }

    /** The vehicle's activation state for this user: {state: 0 enabled, 1 not}. */
    public static void requestActState(StateCheckRequest request, DisposeDataListener listener) {
        post("actState", request, SimpleResponse.class, listener);
    }

    /** The server's signature over the vehicle's bind data. */
    public static void requestActAuth(ActAuthRequest request, DisposeDataListener listener) {
        post("actAuth", request, SimpleResponse.class, listener);
    }

    /** The owner's kpre of the vehicle (for a friend's certificate). */
    public static void downloadKpre(String vin, DisposeDataListener listener) {
        post("kpre", single("vin", vin), SimpleResponse.class, listener);
    }

    /** The ROOT/OEM certificates of the given types. */
    public static void downloadRootOEMCertificate(List<Integer> certTypes, DisposeDataListener listener) {
        post("rootOemCerts", single("certTypes", certTypes), SimpleResponse.class, listener);
    }

    public static void downloadSeRootCertWithCSR(String csr, DisposeDataListener listener) {
        post("seRootCert", single("csr", csr), SimpleResponse.class, listener);
    }

    public static void downloadVehicleAndDeviceCertsWithDVCSR(String keyId, String dvCsr, String deviceCsr,
            DisposeDataListener listener) {
        Map<String, Object> body = single("keyId", keyId);
        body.put("dvCsr", dvCsr);
        body.put("deviceCsr", deviceCsr);
        post("vehicleDeviceCerts", body, SimpleResponse.class, listener);
    }

    /**
     * Same operation as the DV variant above, with a body that has no dvCsr.
     */
    public static void downloadVehicleAndDeviceCertsWithDeviceCSR(String keyId, String deviceCsr,
            DisposeDataListener listener) {
        Map<String, Object> body = single("keyId", keyId);
        body.put("deviceCsr", deviceCsr);
        post("vehicleDeviceCerts", body, SimpleResponse.class, listener);
    }

    /** The status of the certificates with these fingerprints. */
    public static void requestCertState(List<String> fingerprints, DisposeDataListener listener) {
        post("certState", single("fingerprintList", fingerprints), SimpleResponse.class, listener);
    }

    /**
     * Returns a mutable HashMap so callers can add further fields, as the certificate downloads
     * do.
     */
    private static Map<String, Object> single(String name, Object value) {
        Map<String, Object> body = new HashMap<>();
        body.put(name, value);
        return body;
    }

    /** Any other operation (share, revoke, disable, logout), answered as plain JSON. */
    public static void request(String operation, Map<String, Object> body, DisposeDataListener listener) {
        // The answer's data comes back as JSON text in a SimpleResponse.
        post(operation, body, SimpleResponse.class, listener);
    }

    /** The analytics strategy: a GET of its address, the body handed on as text. */
    public static void getStrategy(GetStrategyRequest strategyRequest, final DisposeDataListener listener) {
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed or non-HTTP URL;
            // that becomes failure 3000 on the main thread instead of a thrown exception.
            request = new Request.Builder().url(strategyRequest.getUrl()).build();
        } catch (IllegalArgumentException e) {
            deliver(listener, null, new OkHttpException(3000, "策略地址有误"));
            return;
        }
        // Any HTTP status reaches onSuccess; for a non-2xx status the text is empty instead of the
        // body.
        enqueue(request, listener, (response, text) ->
                deliver(listener, new SimpleResponse(response.isSuccessful() ? text : ""), null));
    }

    private static void post(String operation, Map<String, Object> fields, final Class<?> type,
            final DisposeDataListener listener) {
        // The properties added below overwrite any map fields named operation, appId or
        // authorization.
        JsonObject body = gson.toJsonTree(fields).getAsJsonObject();
        body.addProperty("operation", operation);
        body.addProperty("appId", AccountCacheManager.getInstance().getAppId());
        body.addProperty("authorization", AccountCacheManager.getInstance().getAuthToken());
        // ContextCache's base URL takes precedence; AccountCacheManager's is used only when the
        // first is null, so an empty string is kept.
        String base = ContextCache.getInstance().getBaseUrl();
        if (base == null) {
            base = AccountCacheManager.getInstance().getBaseUrl();
        }
        Request request;
        try {
            // Base and server path are joined as plain strings, with no separator inserted.
            request = new Request.Builder().url(base + SDKConfigManager.getSdkServerPath())
                    .post(RequestBody.create(JSON, body.toString())).build();
        } catch (IllegalArgumentException e) {
            deliver(listener, null, new OkHttpException(3000, "服务器地址有误"));
            return;
        }
        enqueue(request, listener, (response, text) -> {
            try {
                JsonObject answer = JsonParser.parseString(text).getAsJsonObject();
                // Invalid JSON, a non-object body or a missing code or msg field throws a
                // RuntimeException, which the catch below handles.
                int code = answer.get("code").getAsInt();
                if (code != 0) {
                    // the server's 102 (user not known to it) is the SDK's 4009
                    deliver(listener, null, new OkHttpException(code == 102 ? 4009 : code, answer.get("msg").getAsString()));
                    return;
                }
                JsonElement data = answer.get("data");
                // A SimpleResponse gets only the data member, re-serialized as JSON text (empty
                // when absent); other types are mapped from the whole answer. Example:
                // {"code":0,"data":{"state":1}} gives the text {"state":1}.
                Object result = type == SimpleResponse.class
                        ? new SimpleResponse(data == null ? "" : data.toString())
                        : gson.fromJson(answer, type);
                deliver(listener, result, null);
            } catch (RuntimeException e) {
                // An unparseable answer with HTTP 200 is 3003; with any other status it is
                // reported as 4000. In both cases the raw text becomes the message.
                deliver(listener, null, new OkHttpException(response.code() == 200 ? 3003 : 4000, text));
            }
        });
    }

    /** The answer's text to [answer]; a server that cannot be reached is the network failure 4000. */
    private static void enqueue(Request request, final DisposeDataListener listener, final Answer answer) {
        // Both callbacks run on OkHttp's dispatcher threads, which is why every outcome goes
        // through deliver.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, null, new OkHttpException(4000, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text;
                try {
                    // The body is read in full; a read that fails midway is treated like a network
                    // failure.
                    text = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    deliver(listener, null, new OkHttpException(4000, String.valueOf(e.getMessage())));
                    return;
                }
                // Parsing runs on the OkHttp thread; only the finished result is posted to the
                // main thread.
                answer.take(response, text);
            }
        });
    }

    /**
     * Lets post and getStrategy share the transport and its error handling while each interprets
     * the text in its own way.
     */
    private interface Answer {
        void take(Response response, String text);
    }

    private static void deliver(final DisposeDataListener listener, final Object result,
            final OkHttpException failure) {
        // Even failures found synchronously, such as a bad URL, are posted, so listeners are never
        // called inline from the request method.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // When a failure is given it wins, and the result is ignored.
                if (failure != null) {
                    listener.onFailure(failure);
                } else {
                    listener.onSuccess(result);
                }
            }
        });
    }
}
