/*
 * Callback pair through which ConnectionManager hands back a response body or a failure.
 */
package com.renrador.android.goodphoton.net;

public interface ConnectionListener {
    public void onLoad(String result);

    public void onError(Exception error);

}
