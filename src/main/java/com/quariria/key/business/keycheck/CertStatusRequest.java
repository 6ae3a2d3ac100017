/*
 * Runnable that isCertValid runs on a new thread: it wraps the stored certificate's fingerprint in
 * a one-element list, sends it through RequestCenter.requestCertState, and gives
 * CertStatusListener this object so the reply reaches the caller's shared results array and lock.
 */
package com.quariria.key.business.keycheck;

import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.security.cert.bean.CertificateInfo;

import java.util.ArrayList;

final class CertStatusRequest implements Runnable {

    private KeyStatusChecker checker;
    private CertificateInfo keyEntry;
    /**
     * Shared with the blocked caller; index 0 carries the verdict back.
     */
    final boolean[] results;
    final Object lock;

    CertStatusRequest(KeyStatusChecker checker, CertificateInfo keyEntry, boolean[] results, Object lock) {
        this.checker = checker;
        this.keyEntry = keyEntry;
        this.results = results;
        this.lock = lock;
    }

    @Override
    public final void run() {
        ArrayList<String> fingerPrintArray = new ArrayList<>();

        fingerPrintArray.add(keyEntry.fingerprint);

        RequestCenter.requestCertState(fingerPrintArray, new CertStatusListener(this));
    }
}
