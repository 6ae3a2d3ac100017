/*
 * Captures the runtime type List<VirtualkeyBean> so that KeyListListener can have Gson deserialize
 * the "result" array into typed beans.
 */
package com.quariria.key.business;

import com.google.gson.reflect.TypeToken;
import com.quariria.key.compat.stone.business.bean.VirtualkeyBean;

import java.util.List;

final class KeyListTypeToken extends TypeToken<List<VirtualkeyBean>> {
    KeyListTypeToken(KeyListListener outer1) {
        super();
        outer = outer1;
    }

    final KeyListListener outer;
}
