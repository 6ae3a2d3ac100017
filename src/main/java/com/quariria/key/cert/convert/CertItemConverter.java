package com.quariria.key.cert.convert;

import android.util.Base64;

import com.quariria.key.components.implementation.http.bean.CertItemBean;

import java.util.AbstractMap;
import java.util.Map;

/** A downloaded certificate as the secure element installs it: its type and DER bytes. */
public final class CertItemConverter {
    private CertItemConverter() {
    }

    public static Map.Entry<Integer, byte[]> convert(CertItemBean bean) {
        byte[] der = bean.getCert() == null ? new byte[0] : Base64.decode(bean.getCert(), Base64.DEFAULT);
        return new AbstractMap.SimpleEntry<>(bean.getCertType(), der);
    }
}
