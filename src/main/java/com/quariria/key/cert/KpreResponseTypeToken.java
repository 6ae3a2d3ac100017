/*
 * Subclasses TypeToken so that getType() yields KpreResponseBean for the Gson parsing in
 * KpreDownloadListener.
 */
package com.quariria.key.cert;

import com.google.gson.reflect.TypeToken;
import com.quariria.key.components.implementation.http.bean.KpreResponseBean;

final class KpreResponseTypeToken extends TypeToken<KpreResponseBean> {
    private KpreDownloadListener outerListener;

    KpreResponseTypeToken(KpreDownloadListener outerListener) {
        this.outerListener = outerListener;
    }
}
