package com.nx.kv.projectstructureutils.base.net;

import com.google.gson.Gson;
import com.nx.kv.projectstructureutils.base.model.BaseModel;
import com.solbedor.libpki.PkiManager;

import cn.com.talvevo.iot.http.HttpsUtil;

import org.reactivestreams.Publisher;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Interceptor;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds and caches one Retrofit (and one OkHttp client) per base URL, set up by the registered
 * NetProvider, and holds the Rx transformers the view models compose their requests with.
 */
public class XApi {
    /** The code of a successful reply in BaseModel.code. */
    public static final String SUCCESS_CODE = "000000";

    private static final long CONNECT_TIMEOUT_MILLS = 10 * 1000L;
    private static final long READ_TIMEOUT_MILLS = 10 * 1000L;

    private static NetProvider commonProvider;
    private static XApi instance;

    private final Map<String, Retrofit> retrofitMap = new HashMap<>();
    private final Map<String, OkHttpClient> clientMap = new HashMap<>();
    /** The user's PKI TLS setup, once updatePkiHttpClientWithSSL has found one. */
    private HttpsUtil.SSLParams pkiSslParams;

    public static synchronized XApi getInstance() {
        if (instance == null) {
            instance = new XApi();
        }
        return instance;
    }

    public static void registerProvider(NetProvider provider) {
        commonProvider = provider;
    }

    public static NetProvider getCommonProvider() {
        return commonProvider;
    }

    public synchronized Retrofit getRetrofit(String baseUrl, boolean useRx) {
        Retrofit retrofit = retrofitMap.get(baseUrl);
        if (retrofit != null) {
            return retrofit;
        }
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getClient(baseUrl))
                .addConverterFactory(GsonConverterFactory.create());
        if (useRx) {
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        }
        retrofit = builder.build();
        retrofitMap.put(baseUrl, retrofit);
        return retrofit;
    }

    private OkHttpClient getClient(String baseUrl) {
        OkHttpClient client = clientMap.get(baseUrl);
        if (client != null) {
            return client;
        }
        NetProvider provider = commonProvider;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_MILLS, TimeUnit.MILLISECONDS)
                .readTimeout(READ_TIMEOUT_MILLS, TimeUnit.MILLISECONDS);
        if (provider != null) {
            if (provider.configConnectTimeoutMills() > 0) {
                builder.connectTimeout(provider.configConnectTimeoutMills(), TimeUnit.MILLISECONDS);
            }
            if (provider.configReadTimeoutMills() > 0) {
                builder.readTimeout(provider.configReadTimeoutMills(), TimeUnit.MILLISECONDS);
            }
            if (provider.configCookie() != null) {
                builder.cookieJar(provider.configCookie());
            }
            provider.configHttps(builder);
            if (pkiSslParams != null) {
                builder.sslSocketFactory(pkiSslParams.sSLSocketFactory, pkiSslParams.trustManager);
            }
            final RequestHandler handler = provider.configHandler();
            if (handler != null) {
                builder.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = handler.onBeforeRequest(chain.request(), chain);
                        return handler.onAfterRequest(chain.proceed(request), chain);
                    }
                });
            }
            Interceptor[] interceptors = provider.configInterceptors();
            if (interceptors != null) {
                for (Interceptor interceptor : interceptors) {
                    builder.addInterceptor(interceptor);
                }
            }
            if (provider.configLogEnable()) {
                builder.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY));
            }
        }
        // With the isuzu.backend setting, absolute URLs (the third-party user-info calls) go to that host too.
        final HttpUrl backend = HttpUrl.parse(String.valueOf(System.getProperty("isuzu.backend")));
        if (backend != null) {
            builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(chain.request().url().newBuilder()
                    .scheme(backend.scheme()).host(backend.host()).port(backend.port()).build()).build()));
        }
        client = builder.build();
        clientMap.put(baseUrl, client);
        return client;
    }

    /**
     * Called once the user's PKI certificate is installed: drops the cached clients and Retrofit
     * instances, so the next requests go out on clients built anew, with the provider's HTTPS setup
     * and the TLS setup of the user's key and certificate (PkiManager's SSL factory) when there is one.
     */
    public synchronized void updatePkiHttpClientWithSSL() {
        try {
            pkiSslParams = PkiManager.Companion.getInstance().getSSlSocketFactory();
        } catch (Exception e) {
            pkiSslParams = null;
        }
        clientMap.clear();
        retrofitMap.clear();
    }

    /**
     * Requests run on the IO threads; results arrive on the main thread.
     */
    public static <T> FlowableTransformer<T, T> getScheduler() {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Passes on replies whose code is the success code; any other reply fails with a
     * NetError.BusinessError whose message is the reply as JSON.
     */
    public static <T extends BaseModel> FlowableTransformer<T, T> getApiTransformer() {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                return upstream.flatMap(new io.reactivex.functions.Function<T, Publisher<T>>() {
                    @Override
                    public Publisher<T> apply(T model) {
                        if (SUCCESS_CODE.equals(model.getCode())) {
                            return Flowable.just(model);
                        }
                        return Flowable.error(new NetError(new Gson().toJson(model), NetError.BusinessError));
                    }
                });
            }
        };
    }

    /**
     * Passes on every reply whatever its code; the caller reads the code itself.
     */
    public static <T extends BaseModel> FlowableTransformer<T, T> getApiTransformerNoFilter() {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                return upstream;
            }
        };
    }
}
