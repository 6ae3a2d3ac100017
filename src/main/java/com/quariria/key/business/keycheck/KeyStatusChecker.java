/*
 * Decides from locally stored certificate data whether a vehicle's key may be used. checkKeyStatus
 * returns 0 for usable, 1 for no usable key or 2012 for not yet valid, combining stored-key
 * presence, an offline usage counter for certificates whose subject contains "CN=DIGK.FRND", and
 * the certificate's validity window. isCertExpiringSoon reports whether a certificate without that
 * marker ends within seven days. isCertValid asks the server for the certificate status on a
 * worker thread and blocks the caller until CertStatusListener notifies the shared lock.
 */
package com.quariria.key.business.keycheck;

import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.offline.OfflineUsageCache;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.crypto.CryptoSession;
import com.quariria.key.security.cert.bean.CertificateInfo;
import com.quariria.key.util.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class KeyStatusChecker extends BaseKeyChecker {

    static final String TAG = "O0000Oo0";

    //检查当前车辆的钥匙状态 0可用，1无可用钥匙，2012未到生效时间
    public static int checkKeyStatus(QuaririaVehicleProperty vehicleProperty) {
        String vin = vehicleProperty.getVin();
        boolean hasKeys = CryptoSession.getInstance().hasStoredKey(vin);
        LogUtils.d(KeyStatusChecker.class, "本地是否存储了钥匙:" + hasKeys);
        if (!hasKeys) {
            return 1;
        }

        CertificateInfo localCertInfo = CryptoSession.getInstance().getCertificateInfo(vin);
        // True when no certificate is stored or its subject lacks the "CN=DIGK.FRND" marker; only
        // certificates with the marker go through the offline counter below.
        boolean isVicariousRides = localCertInfo == null ? true : !localCertInfo.subject.contains("CN=DIGK.FRND");
        LogUtils.d(KeyStatusChecker.class, "是否是车主:" + isVicariousRides);
        if (!isVicariousRides) {
            int offlineUsageTime = OfflineUsageCache.of(vin).getUsageTimes();
            // With a configured limit other than 50, a stored count at or above it is clamped to
            // the limit and saved, e.g. limit 10 and count 14 becomes 10; with limit 50 nothing is
            // clamped.
            if (SDKConfigManager.getOfflineUsageTime() != 50 && offlineUsageTime >= SDKConfigManager.getOfflineUsageTime()) {
                offlineUsageTime = SDKConfigManager.getOfflineUsageTime();
                OfflineUsageCache.of(vin).setUsageTimes(SDKConfigManager.getOfflineUsageTime()).save();
            }
            LogUtils.d(KeyStatusChecker.class, "OfflineUsageCache Times:" + offlineUsageTime);
            // A count of zero or less means no offline uses remain.
            if (offlineUsageTime <= 0) {
                LogUtils.d(KeyStatusChecker.class, "73....onlineKeyStatus:");
                return 1;
            }
        }

        localCertInfo = CryptoSession.getInstance().getCertificateInfo(vin);
        if (localCertInfo == null) {
            return 1;
        }

        // Validity strings are parsed with this pattern and US month names; any parse failure
        // drops to the catch and returns 1.
        DateFormat formatter = new SimpleDateFormat("MMM dd HH:mm:ss yyyy z", Locale.US);

        try {
            Date beginDay = formatter.parse(localCertInfo.validity.notBefore);
            Date endDay = formatter.parse(localCertInfo.validity.notAfter);
            Date currentDate = new Date();
            LogUtils.d(TAG, "检查钥匙有效期：" + (isVicariousRides ? "车主" : "非车主") + "_开始时间：" + beginDay + "_结束时间：" + endDay + "_当前时间：" + currentDate);
            // Without the marker only the end matters: an end at or before now gives 1. With the
            // marker, a past end gives 1 and a future start gives 2012.
            if (isVicariousRides) {
                if (!endDay.after(currentDate)) {
                    return 1;
                }
            } else {
                if (endDay.before(currentDate)) {
                    return 1;
                }
                if (beginDay.after(currentDate)) {
                    return 2012;
                }
            }
        } catch (Exception e) {
            //如果证书日期解析失败.则返回保失效
            LogUtils.d(TAG, "证书日期解析失败，需要更新证书...,失败原因：message == " + e.getMessage() + "cause ==== " + e.getCause());
            return 1;
        }
        return 0;
    }
    //Owner keys expired date and whether it will expire in the next 7 days
    public static boolean isCertExpiringSoon(QuaririaVehicleProperty vehicleProperty) {
        String vin = vehicleProperty.getVin();

        // A missing certificate counts as expiring soon.
        CertificateInfo localCertInfo = CryptoSession.getInstance().getCertificateInfo(vin);
        if (localCertInfo == null) {
            return true;
        }

        CertificateInfo ownerCertInfo = CryptoSession.getInstance().getCertificateInfo(vin);
        boolean isVicariousRides = ownerCertInfo == null ? true : !ownerCertInfo.subject.contains("CN=DIGK.FRND");

        DateFormat formatter = new SimpleDateFormat("MMM dd HH:mm:ss yyyy z", Locale.US);

        try {
            Date beginDay = formatter.parse(localCertInfo.validity.notBefore);
            Date endDay = formatter.parse(localCertInfo.validity.notAfter);
            Date currentDate = new Date();
            LogUtils.d(TAG, "检查钥匙有效期：" + (isVicariousRides ? "车主" : "非车主") + "_开始时间：" + beginDay + "_结束时间：" + endDay + "_当前时间：" + currentDate);
            // One week is 604,800,000 ms, computed in long.
            long sevenDays = 7 * (24 * 60 * 60 * 1000L);
            long timeExpired = endDay.getTime() - sevenDays;
            // Certificates carrying the marker never report expiring; others report true once now
            // reaches notAfter minus seven days, e.g. an end 5 days away gives true, 10 days away
            // false.
            if (!isVicariousRides) {
                return false;
            } else {
                if (new Date().getTime() >= timeExpired) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            // Unparseable dates are treated as expiring soon.
            return true;
        }
    }

    /**
     * Returns true without a network call when no certificate or no fingerprint is stored;
     * otherwise blocks until the listener fills certResult[0].
     */
    public final boolean isCertValid(String vin) {

        CertificateInfo localCertInfo = CryptoSession.getInstance().getCertificateInfo(vin);
        if (localCertInfo == null || !TextUtils.isNotEmpty(localCertInfo.fingerprint)) {
            return true;
        }

        // query the certificate status on a worker thread and wait for its result
        final Object lock = new Object();
        // Starts false, which is what is returned if waiting ends before the listener writes.
        final boolean[] certResult = {false};
        Thread task = new Thread(new CertStatusRequest(this, localCertInfo, certResult, lock));
        // Started under the lock, so the listener's notify can only come once wait has released it.
        synchronized (lock) {
            task.start();
            try {
                // wait releases the lock while blocked so the listener's synchronized notifyAll
                // can run; with no timeout the caller stays blocked until a callback arrives.
                lock.wait();
            } catch (InterruptedException e) {
                // Interruption is only printed, and whatever certResult[0] holds at that moment is
                // returned.
                e.printStackTrace();
            }
        }

        return certResult[0];
    }

}
