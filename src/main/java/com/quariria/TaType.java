package com.quariria;

import com.quariria.key.sdk.TrustAppTypes;

/** The SDK build's defaults: the trusted-app kind it was built for and the legacy flag. */
public final class TaType {
    public static final boolean defaultLegacyVersion = false;
    public static final TrustAppTypes.TrustAppKind defaultSecurityType = TrustAppTypes.TrustAppKind.QuariRiaTA_AES;
    public static TrustAppTypes.TrustAppKind current = defaultSecurityType;

    private TaType() {
    }
}
