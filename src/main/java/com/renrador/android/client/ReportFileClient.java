/*
 * The constructor takes the Activity but holds no state, so creating one has no effect beyond the
 * object itself.
 */
package com.renrador.android.client;

import android.app.Activity;

/**
 * Loader of a report file. ReportHelper only constructs it: the report itself comes through
 * RetrofitClient (action=static_repots).
 */
public class ReportFileClient {

    public ReportFileClient(Activity activity) {
    }
}
