/*
 * Builds a QuaririaSecureKey describing a vehicle's locally usable key, or returns null when none
 * qualifies. After checking that the SDK is initialised and vin is non-empty, it follows one of
 * two paths: with stored key info it uses the stored start and end times, key id and style; with
 * only a stored key it takes the window from the certificate's validity dates. Either way the
 * result carries status 4 and its window must include the current time.
 */
package com.quariria.key.business.keycheck;

import android.text.TextUtils;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.bean.QuaririaSecureKey;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.CryptoSession;
import com.quariria.key.security.cert.bean.CertificateInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class LocalKeyResolver {

    final QuaririaSecureKey queryLocalKey(String vin) {
        if (!InitBusiness.isInitialized()) {
            return null;
        }

        if (TextUtils.isEmpty(vin)) {
            return null;
        }

        // Key info takes priority: when both exist, the first branch runs and the certificate is
        // not consulted.
        boolean owner = CryptoSession.getInstance().hasKeyInfo(vin);
        boolean sharedKey = CryptoSession.getInstance().hasStoredKey(vin);

        if (!owner && !sharedKey) {
            return null;
        }
        QuaririaSecureKey localKey;
        if (owner) {
            long startTime = CryptoSession.getInstance().getStartTime(vin);
            long endTime = CryptoSession.getInstance().getEndTime(vin);

            // A zero bound is treated as missing data.
            if (startTime == 0 || endTime == 0) {
                return null;
            }

            long currentTime = System.currentTimeMillis();
            // Both bounds are inclusive in milliseconds, e.g. start 1000 and end 2000 accept now =
            // 1000 or 2000 but not 2001.
            if (currentTime >= startTime && currentTime <= endTime) {
                String keyId = CryptoSession.getInstance().getKeyId(vin);
                if (TextUtils.isEmpty(keyId)) {
                    return null;
                }
                int style = CryptoSession.getInstance().getKeyStyle(vin);
                // style 3 is not returned as a local key
                if (3 == style) {
                    return null;
                }

                localKey = new QuaririaSecureKey();
                localKey.setKeyId(keyId);
                localKey.setStyle(style);
                localKey.setStatus(4);
                localKey.setStartTimestamp(startTime);
                localKey.setEndTimestamp(endTime);
            } else {
                return null;
            }

        } else {
            // Path for a stored key without key info; the window comes from the certificate.
            CertificateInfo localCertInfo = CryptoSession.getInstance().getCertificateInfo(vin);
            if (localCertInfo == null) {
                return null;
            }

            DateFormat formatter = new SimpleDateFormat("MMM dd HH:mm:ss yyyy z", Locale.US);

            try {
                Date beginDay = formatter.parse(localCertInfo.validity.notBefore);
                Date endDay = formatter.parse(localCertInfo.validity.notAfter);
                Date currentDate = new Date();
                // A certificate not yet valid yields null here rather than a separate code; an end
                // exactly equal to now still passes.
                if (endDay.before(currentDate) || beginDay.after(currentDate)) {
                    return null;
                }

                boolean vicarious = localCertInfo.subject.contains("CN=DIGK.FRND");

                localKey = new QuaririaSecureKey();
                // This path has no stored key id, so an empty id is set.
                localKey.setKeyId("");
                // shared certificate -> style 2, otherwise style 1
                localKey.setStyle(vicarious ? 2 : 1);
                localKey.setStatus(4);
                localKey.setStartTimestamp(beginDay.getTime());
                localKey.setEndTimestamp(endDay.getTime());
            } catch (Exception e) {
                // Date parse failures are logged and give null.
                LogUtils.e(this, "query local key with exception:" + e.toString());
                return null;
            }
        }

        return localKey;
    }
}
