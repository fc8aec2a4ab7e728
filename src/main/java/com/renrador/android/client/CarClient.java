/*
 * Has no fields or methods beyond a constructor that takes the owner screen and keeps nothing, so
 * constructing it starts no request.
 */
package com.renrador.android.client;

import com.renrador.android.callback.IDeadable;

/**
 * Loader of the map's cars. MonitoringMapFragment only constructs it: the positions themselves
 * come through RetrofitCustomClient (/positions).
 */
public class CarClient {

    public CarClient(IDeadable owner) {
    }
}
