/*
 * Completion callback for a local certificate update of keyId that forwards the outcome to a
 * ResultCallback. On success, when the stored certificate's subject contains "CN=DIGK.FRND", the
 * offline usage counter is reset to the configured limit and saved, which is the counter
 * checkKeyStatus requires to be above zero.
 */
package com.quariria.key.business.keycheck;

import com.quariria.key.business.offline.OfflineUsageCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.crypto.CryptoSession;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.security.cert.bean.CertificateInfo;

final class LocalCertCallback implements QuaririaCallback {

    private KeyStatusChecker checker;
    private String keyId;
    private ResultCallback callback;

    LocalCertCallback(KeyStatusChecker checker, String keyId, ResultCallback callback) {
        this.checker = checker;
        this.keyId = keyId;
        this.callback = callback;
    }

    @Override
    public final void onSuccess() {
        CertificateInfo localCertInfo = CryptoSession.getInstance().getCertificateInfo(keyId);
        // Here true means the marker is present, the opposite sense of the same-named flag in
        // KeyStatusChecker; a missing certificate gives false.
        boolean isVicariousRides = localCertInfo != null && localCertInfo.subject.contains("CN=DIGK.FRND");

        LogUtils.d(this, "update local connect certs success:" + keyId + ", isSharedKey:" + isVicariousRides);
        if (isVicariousRides) {
            OfflineUsageCache offlineUsageCache = OfflineUsageCache.of(keyId);
            offlineUsageCache.setUsageTimes(SDKConfigManager.getOfflineUsageTime()).save();
        }

        // Success still passes a new QuaririaException, so receivers get a non-null exception on
        // both paths and must rely on the boolean.
        callback.onResult(true, new QuaririaException());
    }

    @Override
    public final void onError(QuaririaException cause) {
        // Failure forwards the caller's cause unchanged with false.
        callback.onResult(false, cause);
    }
}
