/*
 * Has no fields or methods beyond a constructor that takes the owner screen and keeps nothing, so
 * constructing it starts no request.
 */
package com.renrador.android.client;

import com.renrador.android.callback.IDeadable;

/**
 * Loader of the dashboard. The dashboard fragments only construct it: the reply itself comes
 * through RetrofitClient (action=dashboard).
 */
public class DashboardClient {

    public DashboardClient(IDeadable owner) {
    }
}
