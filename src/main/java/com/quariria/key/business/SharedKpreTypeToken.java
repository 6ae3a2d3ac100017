/*
 * Captures SharedKeyKpreResponseBean as a Type for the Gson call in SharedKpreListener.onSuccess.
 */
package com.quariria.key.business;

import com.google.gson.reflect.TypeToken;
import com.quariria.key.components.implementation.http.bean.SharedKeyKpreResponseBean;

final class SharedKpreTypeToken extends TypeToken<SharedKeyKpreResponseBean> {
    SharedKpreTypeToken(SharedKpreListener outer1) {
        super();
        outer = outer1;
    }

    final SharedKpreListener outer;
}
