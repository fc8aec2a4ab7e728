package com.google.android.gms.common;

/**
 * Stand-in for Play services' GooglePlayServicesRepairableException; never thrown by the
 * stand-ins, which stand for an installed, up-to-date Play services.
 */
public class GooglePlayServicesRepairableException extends Exception {

    /**
     * Takes no repair Intent and offers no getConnectionStatusCode, unlike the real class.
     */
    public GooglePlayServicesRepairableException(int connectionStatusCode, String message) {
        super(message + " (" + connectionStatusCode + ")");
    }
}
