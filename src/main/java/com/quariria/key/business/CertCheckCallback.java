/*
 * Continues a shared-key download once the certificates for the VIN have been checked. It
 * generates a friend device certificate from the downloaded kpre and copies it into the shared
 * CertificateInfo. It then refreshes the VIN's offline usage time and downloads the vehicle and
 * device certificates. Every outcome, success or failure, ends at the original caller's callback,
 * which is held by the owning SharedKpreListener.
 */
package com.quariria.key.business;

import com.quariria.key.business.offline.OfflineUsageCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.cert.CertificateInfoGenerator;
import com.quariria.key.cert.PkiCertDownloader;
import com.quariria.key.components.implementation.http.bean.SharedKeyKpreResponseBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.model.cert.info.CertificateInfo;

final class CertCheckCallback implements QuaririaCallback {
    CertCheckCallback(SharedKpreListener outer1, SharedKeyKpreResponseBean bean, CertificateInfo certInfo) {
        super();
        this.outer = outer1;
        this.bean = bean;
        this.certInfo = certInfo;
    }

    final SharedKeyKpreResponseBean bean;
    final CertificateInfo certInfo;
    final SharedKpreListener outer;

    @Override
    public void onSuccess() {
        LogUtils.d(this, "check certs success! genCertificateInfoByKpre:" + this.bean.vin);

        CertificateInfoGenerator certificateInfoGenerator = new CertificateInfoGenerator();

        certificateInfoGenerator.generateFriendCertificateInfo(this.bean.vin, this.bean.kpre,
                new CertificateInfoGenerator.CertificateInfoCallback() {
                    @Override
                    public void onSuccess(CertificateInfo info) {
                        // certInfo is the object that SharedKpreListener received or created, so
                        // this write is seen by the downloader called next and by whoever passed
                        // that object in.
                        certInfo.deviceCertificate = info.deviceCertificate;

                        OfflineUsageCache.forVin(bean.vin).setUsageTime(SDKConfigManager.getOfflineUsageTime()).save();

                        // The final result of the whole download reaches outer.callback through
                        // this downloader, not through this class.
                        new PkiCertDownloader().downloadVehicleAndDeviceCertsByDeviceCsr(bean.vin, certInfo, outer.callback);
                    }

                    @Override
                    public void onFailure(QuaririaException e) {
                        outer.callback.onError(e);
                    }
                });
    }

    @Override
    public void onError(QuaririaException error) {
        LogUtils.e(this, "download shared key failed:" + error.toString());
        // The certificate check's own error is only logged; the caller always receives 3003
        // instead.
        this.outer.callback.onError(new QuaririaException(3003));
    }
}
