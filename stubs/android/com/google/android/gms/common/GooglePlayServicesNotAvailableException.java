package com.google.android.gms.common;

/**
 * Stand-in for Play services' GooglePlayServicesNotAvailableException; never thrown by the
 * stand-ins, which stand for an installed Play services.
 */
public class GooglePlayServicesNotAvailableException extends Exception {

    /**
     * Unlike the real class, keeps no public errorCode field; the code survives only in the
     * message.
     */
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available (" + errorCode + ")");
    }
}
