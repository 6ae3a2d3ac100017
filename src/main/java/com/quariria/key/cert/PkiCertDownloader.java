/*
 * Makes sure a key has the certificates it needs by downloading missing ones over HTTP and
 * installing them through CertInstaller. The two ensure methods first check CertChecker for
 * ROOT/OEM certificates and, if they are missing, download them and then call themselves again, so
 * every check runs again after an install. ensureCerts then requests an SE-ROOT certificate with a
 * freshly generated CSR. ensureCertsForStatus builds owner certificate info from the key status
 * and requests vehicle and device certificates. Each response's clear JSON is parsed with Gson
 * into CertItemBean objects, and the outcome goes to the caller's QuaririaCallback.
 */
package com.quariria.key.cert;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.KeyCheckHelper;
import com.quariria.key.cache.AccountCacheManager;
import com.quariria.key.cache.ContextCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.bean.CertItemBean;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.KeyStatusBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.model.cert.info.CertificateInfo;
import com.quariria.key.sdk.SDKInfo;
import com.quariria.key.crypto.CryptoSession;
import com.quariria.key.security.result.SecurityResult;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.SPHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fetches and installs certificates through CertInstaller and reports each flow's result through
 * one QuaririaCallback.
 */
public final class PkiCertDownloader {

    private static final String TAG = "PKICertDownloader";

    /**
     * 确保 ROOT、VEHICLE-OEM 以及 SE-ROOT 证书存在
     *
     * 请求流程如下：
     * 1、请求 ROOT、VEHICLE-OEM证书
     * 2、请求 SE-ROOT证书
     *
     * @param callback 回调
     */

    public final void ensureCerts(String keyId, final QuaririaCallback callback) {
        // 如果SE-ROOT、ROOT、VEHICLE-OEM证书都存在，是直接回调成功,少请求一下接口
        if (CertChecker.hasRootAndOemCerts(keyId) && CertChecker.hasSeRootCert(keyId)) {
            LogUtils.d(TAG,"已有SE-ROOT, ROOT, VEHICLE-OEM Cert");
            callback.onSuccess();
            return;
        }

        // This is reached only when at least one certificate check failed. ROOT/OEM certificates
        // are handled first, and the SE-ROOT branch runs only on a later pass, after they are
        // present.
        if (!CertChecker.hasRootAndOemCerts(keyId)) {
            LogUtils.d(TAG,"没有ROOT, VEHICLE-OEM Cert，准备下载...");

            downloadRootAndOemCerts(keyId, new QuaririaCallback() {
                @Override
                public void onSuccess() {
                    // Re-entering runs both checks again. When ROOT/OEM are now present, a missing
                    // SE-ROOT is fetched in the else branch. When everything is present, the first
                    // branch reports success.
                    ensureCerts(keyId, callback);
                }

                @Override
                public void onError(QuaririaException exception) {
                    callback.onError(exception);
                }
            });
        } else if (!CertChecker.hasSeRootCert(keyId)) {
            // ROOT 和OEM 都有，此时没有SeRoot，需要主动下载一次
            // 生成 CertInfo
            CertificateInfo certificateInfo = new CertificateInfo();

            // 名称格式：M.品牌.型号.十六进制前8位
            StringBuilder nameBuilder = new StringBuilder();
            CryptoSession.getInstance();
            // Takes the first 8 characters of the hex string built from the device id's bytes. If
            // that hex string is shorter than 8 characters, substring throws, and nothing in this
            // method catches it.
            String idHex = ByteTools.hexBytes2String(CryptoSession.getDeviceId().getBytes()).substring(0, 8);
            // Dots are removed from brand and model so the dot-separated name keeps exactly four
            // fields. For example, brand "Foo", model "X.1" and hex "41423132" give
            // M.Foo.X1.41423132.
            certificateInfo.commonName = nameBuilder.append("M.").append(SDKInfo.getPhoneBrand().replace(".", "")).append(".")
                    .append(SDKInfo.getPhoneModel().replace(".", "")).append(".").append(idHex).toString();

            LogUtils.e(TAG, "生成SeRoot CertificateInfo==" +certificateInfo.commonName);
            LogUtils.e(TAG, "没有SERoot证书，准备下载");
            // The CSR is generated with type 5 and the subject built above. On success its data is
            // cast to raw bytes and Base64-encoded without line wraps for the request.
            SecurityResult result = CryptoSession.getInstance().generateCsr(keyId, 5, certificateInfo);
            if (!result.isSuccess()) {
                callback.onError(new QuaririaException(result.getErrorCode()));
                return;
            }
            RequestCenter.downloadSeRootCertWithCSR(Base64.encodeToString((byte[]) result.getData(), Base64.NO_WRAP),
                    new DisposeDataListener() {
                        @Override
                        public void onSuccess(Object responseObj) {
                            String clearJson = ((SimpleResponse)responseObj).getClearJson();
                            LogUtils.v(TAG, "SE-ROOT证书初始化下载结果：" + clearJson);

                            // An empty response body is reported as error 3003, the same code used
                            // for parse and install exceptions below.
                            if (TextUtils.isEmpty(clearJson)) {
                                callback.onError(new QuaririaException(3003));
                                return;
                            }

                            try {
                                // The SE-ROOT response is parsed as a single object, not a list.
                                // It is wrapped in a one-element list so the shared installer can
                                // handle it.
                                Type type = new TypeToken<CertItemBean>() {}.getType();
                                final CertItemBean mDownloadBean = new GsonBuilder().create().fromJson(clearJson, type);

                                List<CertItemBean> list = new ArrayList<>();
                                list.add(mDownloadBean);
                                new CertInstaller().install(keyId, list, callback);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any exception thrown while parsing or installing is reported as
                                // 3003 together with the exception's message.
                                callback.onError(new QuaririaException(3003, e.getMessage()));
                            }
                        }

                        @Override
                        public void onFailure(OkHttpException failure) {
                            failure.printStackTrace();
                            // HTTP failures keep the error code carried by the OkHttpException and
                            // use its text as the message.
                            callback.onError(new QuaririaException(failure.getErrorCode(), failure.toString()));
                        }
                    });
        }
    }


    /**
     * 确保 ROOT、VEHICLE-OEM 证书存在后下载用户证书
     * <p>
     * 请求流程如下：
     * 1、请求 ROOT、VEHICLE-OEM证书
     * 2、请求 车端和手机端证书
     *
     * @param callback 自定义请求回调接口
     */
    public final void ensureCertsForStatus(String keyId, KeyStatusBean statusCode, final QuaririaCallback callback) {

        Context mContext = InitBusiness.getContext();
        // InitBusiness may not hold a context yet, so the cached context is used instead; the
        // network check below needs one.
        if (mContext == null) {
            mContext = ContextCache.getInstance().getContext();
        }
        /*
         * 判断是否有网络
         * 联网成功，进入后续流程
         */
        if (NetTool.isNetOK(mContext)) {
            /**
             * step1:判断全局证书是否存在
             * 缺少ROOT、VEHICLE_OEM， 则连接网络，下载证书。
             */
            if (!CertChecker.hasRootAndOemCerts(keyId)) {
                // The download's success callback calls this method again. Owner certificate info
                // is therefore built only on a pass where ROOT/OEM certificates are already
                // installed.
                LogUtils.e(TAG, "缺少ROOT、VEHICLE_OEM证书，开始下载...");

                downloadRootAndOemCerts(keyId, new QuaririaCallback() {
                    @Override
                    public void onSuccess() {
                        LogUtils.d(TAG, "ROOT、VEHICLE_OEM证书，下载成功...");
                        ensureCertsForStatus(keyId, statusCode, callback);
                    }

                    @Override
                    public void onError(QuaririaException exception) {
                        callback.onError(exception);
                    }
                });
                // Without this return, the user-certificate request would start while the ROOT/OEM
                // download is still pending.
                return;
            }
            // The generator turns the key status into a CertificateInfo, which becomes the subject
            // of the device CSR. A generator failure is passed to the caller unchanged.
            new CertificateInfoGenerator().getOwnerCertificateInfo(keyId, statusCode, new CertificateInfoGenerator.CertificateInfoCallback() {
                @Override
                public void onSuccess(CertificateInfo certificateInfo) {
                    LogUtils.d(TAG, "ROOT、VEHICLE_OEM证书存在，开始下载用户证书...");
                    // The inner callback only forwards success or error. The caller therefore
                    // hears once, after the vehicle and device certificates are installed or have
                    // failed.
                    downloadVehicleAndDeviceCertsByDeviceCsr(keyId, certificateInfo, new QuaririaCallback() {
                        @Override
                        public void onSuccess() {
                            callback.onSuccess();
                        }

                        @Override
                        public void onError(QuaririaException exception) {
                            callback.onError(exception);
                        }
                    });
                }

                @Override
                public void onFailure(QuaririaException exception) {
                    callback.onError(exception);
                }
            });
        } else {
            // Without a network, this reports 4000 before any certificate check runs, even when
            // ROOT/OEM certificates are already installed.
            LogUtils.e(TAG, "证书不全且没有可用网络，连接失败...");
            callback.onError(new QuaririaException(4000));
        }
    }

    /**
     * 请求 ROOT、VEHICLE-OEM 证书并安装
     *
     * @param callback 回调
     */

    private void downloadRootAndOemCerts(String keyId, final QuaririaCallback callback) {
        // Asks the server for certificate types 1, 2 and 3 in a single request; the response is
        // expected to be a JSON list of CertItemBean.
        ArrayList<Integer> mCertType = new ArrayList<>();
        mCertType.add(1);//ROOT
        mCertType.add(2);
        mCertType.add(3);
        RequestCenter.downloadRootOEMCertificate(mCertType, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                String clearJson = ((SimpleResponse)responseObj).getClearJson();
                LogUtils.v(TAG, "VEHICLE-OEM、ROOT 证书初始化下载结果：" + clearJson);

                if (TextUtils.isEmpty(clearJson)) {
                    callback.onError(new QuaririaException(3003));
                    return;
                }

                try {
                    Type type = new TypeToken<List<CertItemBean>>() {}.getType();
                    List<CertItemBean> list = new GsonBuilder().create().fromJson(clearJson, type);
                    // Gson returns null for a JSON null body. That case is treated like an empty
                    // response instead of reaching the installer.
                    if(list == null){
                        callback.onError(new QuaririaException(3003));
                        return;
                    }

                    //将ROOT类型要放在第一位
                    int i = 0;
                    // Finds the first item with cert type 1 so it can be installed before the
                    // others. For example, types [2,1,3] become [1,2,3], while [2,3,1] become
                    // [1,3,2], because swap exchanges only the two positions.
                    for (; i < list.size(); i++) {
                        if (list.get(i).getCertType() == 1) {
                            break;
                        }
                    }
                    // No swap happens when no type-1 item exists (i equals the list size) or when
                    // it is already at index 0.
                    if (i < list.size() && i != 0){
                        Collections.swap(list, i, 0);
                    }

                    // The installer stops at the first failed certificate, so a failure here can
                    // leave some of the list installed.
                    new CertInstaller().install(keyId, list, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(new QuaririaException(3003, e.getMessage()));
                }
            }

            @Override
            public void onFailure(OkHttpException failure) {
                LogUtils.e(TAG, failure.toString());
                callback.onError(new QuaririaException(failure.getErrorCode(), failure.toString()));
            }
        });
    }

    /**
     * 签发车端和手机端证书  62
     *
     * @param callback 回调
     */

    public final void downloadVehicleAndDeviceCertsByDvcsr(String keyId, byte[] dvCSR,
                                                           CertificateInfo certificateInfo,
                                                           final QuaririaCallback callback) {
        // A type-6 CSR is generated locally, and it is sent along with the caller-supplied dvCSR;
        // both are Base64-encoded without line wraps. If generation fails, the request is never
        // sent.
        SecurityResult result = CryptoSession.getInstance().generateCsr(keyId, 6, certificateInfo);

        if (!result.isSuccess()) {
            callback.onError(new QuaririaException(result.getErrorCode()));
            return;
        }
        /*
         * 以下CSR数据为请求User证书的参数
         */
        RequestCenter.downloadVehicleAndDeviceCertsWithDVCSR(keyId, Base64.encodeToString(dvCSR, Base64.NO_WRAP),
                Base64.encodeToString((byte[]) result.getData(), Base64.NO_WRAP), new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        String clearJson = ((SimpleResponse)responseObj).getClearJson();

                        LogUtils.v(TAG, "签发车端和手机端证书结果：" + clearJson);

                        if (TextUtils.isEmpty(clearJson)) {
                            callback.onError(new QuaririaException(3003));
                            return;
                        }

                        try {
                            Type type = new TypeToken<List<CertItemBean>>() {
                            }.getType();

                            List<CertItemBean> list = new GsonBuilder().create().fromJson(clearJson, type);
                            if (list != null) {
                                for (CertItemBean bean : list) {
                                    // Each returned type-6 item with a valid slot number has that
                                    // number saved in shared preferences. The preference key is
                                    // the key id followed by the current account's user id, so key
                                    // "k1" and user "u9" give "k1u9". A later type-6 item
                                    // overwrites an earlier one.
                                    if (bean.getCertType() == 6 && bean.isValidNo()) {
                                        LogUtils.d(TAG,"62 operation, update key slot NO:" + bean.getKeySlotNO());
                                        SPHelper.getIns(InitBusiness.getContext()).setKeySlotNo(keyId +
                                                AccountCacheManager.getInstance().getAccount(InitBusiness.getContext()).getUserId(),
                                                String.valueOf(bean.getKeySlotNO()));
                                    }
                                }
                            }
                            // Slot numbers are saved before installing, so a stored slot number
                            // can remain even when installing a certificate fails.
                            new CertInstaller().install(keyId, list, callback);

                        } catch (Exception e) {
                            LogUtils.e(TAG, "签发车端和手机端证书错误：" + e.toString());
                            e.printStackTrace();
                            // Unlike the SE-ROOT and ROOT/OEM flows, parse and install exceptions
                            // here are reported as 3003 without the exception message.
                            callback.onError(new QuaririaException(3003));
                        }
                    }

                    @Override
                    public void onFailure(OkHttpException failure) {
                        LogUtils.e(TAG, "签发车端和手机端证书错误：" + failure.toString());
                        callback.onError(new QuaririaException(failure.getErrorCode(), failure.toString()));
                    }
                });
    }


    /**
     * 根据DeviceCSR下载车端和手机端证书
     *
     * @param callback 结果回调
     */
    public final void downloadVehicleAndDeviceCertsByDeviceCsr(String keyId, CertificateInfo certificateInfo,
                                                               final QuaririaCallback callback) {
        SecurityResult result = CryptoSession.getInstance().generateCsr(keyId, 6,  certificateInfo);
        // A failed CSR returns before both the certificate request and the MAC address request
        // below, so neither is sent.
        if (!result.isSuccess()) {
            callback.onError(new QuaririaException(result.getErrorCode()));
            return;
        }
        /*
         * 以下CSR数据为请求User证书的参数
         */
        RequestCenter.downloadVehicleAndDeviceCertsWithDeviceCSR(keyId, Base64.encodeToString((byte[]) result.getData(), Base64.NO_WRAP), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                String clearJson = ((SimpleResponse)responseObj).getClearJson();

                LogUtils.v(TAG, "根据DeviceCSR下载车端和手机端证书结果：" + clearJson);

                if (TextUtils.isEmpty(clearJson)) {
                    callback.onError(new QuaririaException(3003));
                    return;
                }

                try {
                    Type type = new TypeToken<List<CertItemBean>>() {
                    }.getType();

                    List<CertItemBean> list = new GsonBuilder().create().fromJson(clearJson, type);
                    if (list != null) {
                        for (CertItemBean bean : list) {
                            // This uses the same slot-number storage as the dvCSR flow: the key id
                            // plus the current user id, with later type-6 items overwriting
                            // earlier ones.
                            if (bean.getCertType() == 6 && bean.isValidNo()) {
                                LogUtils.d(TAG,"64 operation: update key slot NO:" + bean.getKeySlotNO());
                                SPHelper.getIns(InitBusiness.getContext()).setKeySlotNo(keyId +
                                        AccountCacheManager.getInstance()
                                                .getAccount(InitBusiness.getContext()).getUserId(),
                                        String.valueOf(bean.getKeySlotNO()));
                            }
                        }
                    }
                    // Like the dvCSR flow, installation runs only after the slot numbers have been
                    // written.
                    new CertInstaller().install(keyId, list, callback);

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(new QuaririaException(3003));
                }
            }

            @Override
            public void onFailure(OkHttpException failure) {
                callback.onError(new QuaririaException(failure.getErrorCode(), failure.toString()));
            }
        });

        // 同时请求 mac 地址，结果只记录日志
        KeyCheckHelper.requestMacAddress(keyId, new QuaririaCallback() {
            // The MAC request is issued right after the certificate request, without waiting for
            // its response. Neither of its outcomes reaches the caller's callback.
            @Override
            public void onSuccess() {
                LogUtils.i(this,"mac address request success");

            }

            @Override
            public void onError(QuaririaException exception) {
                LogUtils.i(this,"mac address request failure");

            }
        });
    }

}
