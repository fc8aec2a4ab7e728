/*
 * Marks a refused token or session with its own IOException type, so failure handling can tell it
 * apart from other I/O errors by its class.
 */
package com.renrador.android.utils;

import java.io.IOException;

/**
 * The server refused the stored token or session (HTTP 401). An IOException, so an OkHttp
 * interceptor can raise it and Retrofit hands it to the call's onFailure.
 */
public class UnauthorisedException extends IOException {

    /**
     * Without a message, the exception carries "Unauthorised".
     */
    public UnauthorisedException() {
        super("Unauthorised");
    }

    public UnauthorisedException(String message) {
        super(message);
    }
}
