/*
 * Builds the certificate name carried by a CertificateInfo, in the form
 * DIGK.<role>.<prefix>.<vin>.<kpre>, and hands the result to a CertificateInfoCallback. The owner
 * case finishes synchronously. The friend case first downloads the kpre over HTTP, and
 * KpreDownloadListener then calls generateFriendCertificateInfo. The prefix is the first eight
 * characters of the hex string made from the match code's bytes.
 */
package com.quariria.key.cert;

import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.response.bean.KeyStatusBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.model.cert.info.CertificateInfo;
import com.quariria.key.crypto.CryptoSession;
import com.quariria.key.tools.ByteTools;

/**
 * Description: 生成证书申请信息 <br>
 */

public class CertificateInfoGenerator {

    static final String TAG = "O00000o0";

    /**
     * 获取承载车主证书的 CertificateInfo对象。
     * <p>如果是首辆车(是车主), 直接生成CertificateInfo对象,承载在上面的KPRE默认值为 FFFFFFFFFFFF
     * <p>如果非首辆车(是车友), 通过接口请求车主的Kpre, 才承载在CertificateInfo对象上
     *
     * @param vin      vin
     * @param keyState keyState
     * @param callback callback
     */
    public final void getOwnerCertificateInfo(String vin, KeyStatusBean keyState, CertificateInfoCallback callback) {
        try {
            CertificateInfo certificateInfo = new CertificateInfo();

            String matchCodePrefix = ByteTools.hexBytes2String(CryptoSession.getInstance().getMatchCode().getBytes()).substring(0, 8);
            // A null keyState counts as type 1, so it takes the owner path.
            int type = 1;
            if (keyState != null) {
                type = keyState.getType();
            }
            if (type == 1) {
                // 1- 首辆车(是车主)
                LogUtils.d(TAG, "生成车主CertificateInfo...");
                // Example: prefix ABCD1234 and vin V1 give DIGK.OWNR.ABCD1234.V1.FFFFFFFFFFFF.
                String ownerConstantCertName = "DIGK.OWNR." + matchCodePrefix + "." + vin + ".FFFFFFFFFFFF";
                certificateInfo.certName = ownerConstantCertName;
                callback.onSuccess(certificateInfo);
            } else {
                // 2. 非首辆车(是车友,需要向后台获取KPRE)
                RequestCenter.downloadKpre(vin, new KpreDownloadListener(this, callback, vin));
            }

        } catch (Exception e) {
            // Any exception in this block, including a hex string shorter than eight characters
            // failing substring or an exception thrown from callback.onSuccess, becomes onFailure
            // with 3003.
            LogUtils.e(TAG, "get error with getQuaririaCertificateInfo:" + e.toString());
            callback.onFailure(new QuaririaException(3003));
        }
    }


    /**
     * 生成车友CertificateInfo
     */
    public static void generateFriendCertificateInfo(String vin, String kpre, CertificateInfoCallback callback) {
        CertificateInfo certificateInfo = new CertificateInfo();
        // This method has no catch of its own; when it is reached from KpreDownloadListener, its
        // exceptions are caught there and reported as 3003.
        String matchCodePrefix = ByteTools.hexBytes2String(CryptoSession.getInstance().getMatchCode().getBytes()).substring(0, 8);
        String quaririaFrendVCertName = "DIGK.FRND." + matchCodePrefix + "." + vin + "." + kpre;
        certificateInfo.certName = quaririaFrendVCertName;
        LogUtils.d(TAG, "gen certificateInfo:" + certificateInfo.certName);
        callback.onSuccess(certificateInfo);
    }


    public interface CertificateInfoCallback {
        void onSuccess(CertificateInfo certificateInfo);

        void onFailure(QuaririaException e);
    }
}
