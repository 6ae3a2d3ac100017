/*
 * Installs a list of certificate beans into the crypto session for one key, converting each bean
 * before installing it. It reports once through the callback: success if every install succeeded,
 * otherwise the error code and message of the first failed install.
 */
package com.quariria.key.cert;

import androidx.annotation.NonNull;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.cert.convert.CertItemConverter;
import com.quariria.key.components.implementation.http.bean.CertItemBean;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.crypto.CryptoSession;
import com.quariria.key.security.result.SecurityResult;
import com.quariria.key.util.DLog;

import java.util.List;

public final class CertInstaller {

    public static void install(String keyId, @NonNull List<CertItemBean> list, QuaririaCallback callback) {
        boolean isInstalled = true;
        QuaririaException ee = new QuaririaException();

        for (CertItemBean bean : list) {
            DLog.d("CertInstaller", bean);
            SecurityResult result = CryptoSession.getInstance().installCert(keyId, CertItemConverter.convert(bean));
            if (!result.isSuccess()) {
                isInstalled = false;
                ee = new QuaririaException(result.getErrorCode(), result.getErrorMessage());
                // Stops at the first failure, so later beans are never attempted. An empty list
                // skips the loop and is reported as success.
                break;
            }
        }

        if (isInstalled) {
            callback.onSuccess();
        } else {
            callback.onError(ee);
        }
    }
}
