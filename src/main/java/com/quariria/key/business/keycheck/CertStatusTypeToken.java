/*
 * Subclasses Gson's TypeToken so CertStatusListener can recover the full List<CertStatusBean> type
 * despite erasure when parsing the status reply.
 */
package com.quariria.key.business.keycheck;

import com.google.gson.reflect.TypeToken;
import com.quariria.key.components.implementation.http.bean.CertStatusBean;

import java.util.List;

final class CertStatusTypeToken extends TypeToken<List<CertStatusBean>> {

    private CertStatusListener listener;

    CertStatusTypeToken(CertStatusListener listener) {
        this.listener = listener;
    }
}
