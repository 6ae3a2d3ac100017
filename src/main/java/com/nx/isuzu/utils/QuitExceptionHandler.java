/*
 * An unchecked exception that only carries the message passed to RuntimeException.
 */
package com.nx.isuzu.utils;

public class QuitExceptionHandler extends RuntimeException {

    public QuitExceptionHandler(String msg) {
        super(msg);
    }

}
