/*
 * Declares the single registration call, which returns the native integer result.
 */
package com.solbedor.libpki.v2x;

public interface V2XSeRegInterface {
    int seReg();
}
