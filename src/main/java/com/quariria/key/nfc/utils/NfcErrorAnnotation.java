/*
 * Runtime-retained annotation pairing an error with four vendor-specific error codes and a
 * description, readable by reflection; 2147483647 (Integer.MAX_VALUE) is the default for any
 * vendor code left unset.
 */
package com.quariria.key.nfc.utils;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@Keep
public @interface NfcErrorAnnotation {
    /**
     * 华为返回的错误码
     */
    int hwCode() default 2147483647;

    /**
     * VIVO返回的错误码
     */
    int vivoCode() default 2147483647;

    /**
     * 小米返回的错误码
     */
    int xmCode() default 2147483647;

    /**
     * OPPO返回的错误码
     */
    int oppoCode() default 2147483647;

    /**
     * 错误描述
     */
    String des() default "";
}
