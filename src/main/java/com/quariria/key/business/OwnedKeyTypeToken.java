/*
 * Captures List<VirtualkeyBean> as a runtime type so that OwnedKeyListListener can have Gson build
 * typed beans from "result".
 */
package com.quariria.key.business;

import com.google.gson.reflect.TypeToken;
import com.quariria.key.compat.stone.business.bean.VirtualkeyBean;

import java.util.List;

final class OwnedKeyTypeToken extends TypeToken<List<VirtualkeyBean>> {
    OwnedKeyTypeToken(OwnedKeyListListener outer1) {
        super();
        outer = outer1;
    }

    final OwnedKeyListListener outer;
}
