/*
 * Both constructors run the parent's no-argument constructor, so the error code is 9800.
 */
package com.quariria.security.core.exception;

public final class TaNotInitializedException extends TaException {
    public TaNotInitializedException() {
    }

    public TaNotInitializedException(byte marker) {
    }
}
