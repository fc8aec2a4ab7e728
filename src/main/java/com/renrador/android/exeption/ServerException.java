/*
 * Checked exception whose only constructor requires a message string.
 */
package com.renrador.android.exeption;

public class ServerException extends Exception {
    public ServerException(String msg) {
        super(msg);
    }

}
