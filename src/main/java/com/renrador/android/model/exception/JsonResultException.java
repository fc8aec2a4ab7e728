/*
 * A checked exception, so a method that throws it must declare it and its callers must catch it or
 * pass it on; only the message is kept, with no cause.
 */
package com.renrador.android.model.exception;

/**
 * A server reply that could not be used: empty, unparsable, or not successful (then the message
 * is the server's).
 */
public class JsonResultException extends Exception {

    public JsonResultException(String message) {
        super(message);
    }

    /**
     * content is the raw reply; BaseManager passes it only for an empty one, so it adds nothing
     * to the message.
     */
    public JsonResultException(String message, String content) {
        super(message);
    }
}
