/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.renrador.android.goodphoton.net.exception;

public class NoConnectionException extends Exception {

    public NoConnectionException(String message) {
        super(message);
    }
}
