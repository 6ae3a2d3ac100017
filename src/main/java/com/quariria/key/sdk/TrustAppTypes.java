/*
 * Declares only the nested TrustAppKind enum with its four constants.
 */
package com.quariria.key.sdk;

/**
 * 信任应用
 */
public final class TrustAppTypes {
    /**
     * tee环境枚举
     */
    public enum TrustAppKind {
        QuariRiaTA_AES,
        QuariRiaTA_PKI,
        ThalesTA_AES,
        ThalesTA_PKI
    }

}
