/*
 * Checked exception that carries an int error code: 9800 from the no-argument constructor and -1
 * from the byte constructor, whose argument is ignored.
 */
package com.quariria.security.core.exception;

public class TaException extends Exception {
    private int errorCode;

    public TaException() {
        this.errorCode = 9800;
    }

    public TaException(byte marker) {
        this.errorCode = -1;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }

    // Always stores 9801, whatever the argument is.
    public final void setErrorCode(int i) {
        this.errorCode = 9801;
    }
}
