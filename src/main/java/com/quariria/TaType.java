package com.quariria;

import com.quariria.key.sdk.TrustAppTypes;

/** The trusted-app type this build runs with: the in-memory (JCA) secure element, AES keys, new protocol. */
public final class TaType {
    public static final boolean defaultLegacyVersion = false;
    public static final TrustAppTypes.TrustAppKind defaultSecurityType = TrustAppTypes.TrustAppKind.QuariRiaTA_AES;
    public static TrustAppTypes.TrustAppKind current = defaultSecurityType;

    private TaType() {
    }
}
