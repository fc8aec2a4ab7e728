/*
 * Routes the app's Java log lines into ClientLogger's files, turning a null text into "null" so
 * that logging itself cannot fail on it.
 */
package com.renrador.android.utils;

import com.renrador.android.logger.ClientLogger;

/**
 * Java entry to the app's log files: hands each text on to ClientLogger.
 */
public class Logger {

    public static void appendLog(String text) {
        // ClientLogger takes a non-null String; exception messages may be null.
        ClientLogger.appendLog(String.valueOf(text));
    }
}
