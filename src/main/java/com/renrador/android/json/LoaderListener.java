/*
 * Callback pair for a load: onSuccess receives the data and may throw SQLException; onError
 * receives the failure.
 */
package com.renrador.android.json;

import java.sql.SQLException;

public interface LoaderListener<T> {

    public void onSuccess(T data) throws SQLException;
    public void onError(Exception error);

}
