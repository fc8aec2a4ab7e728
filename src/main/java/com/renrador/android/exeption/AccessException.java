/*
 * Checked exception that can carry an optional message.
 */
package com.renrador.android.exeption;

public class AccessException extends Exception {

    public AccessException() {
        super();
    }

    public AccessException(String message) {
        super(message);
    }
}
