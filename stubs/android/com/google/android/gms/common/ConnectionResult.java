package com.google.android.gms.common;

/**
 * Stand-in for Play services' ConnectionResult: only the SUCCESS status code.
 */
public class ConnectionResult {
    /**
     * Only SUCCESS exists here; the real class defines many more status codes.
     */
    public static final int SUCCESS = 0;
}
