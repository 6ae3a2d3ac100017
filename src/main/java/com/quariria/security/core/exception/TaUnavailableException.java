/*
 * The constructor replaces the inherited 9800 with 9801.
 */
package com.quariria.security.core.exception;

public final class TaUnavailableException extends TaException {
    public TaUnavailableException() {
        setErrorCode(9801);
    }
}
