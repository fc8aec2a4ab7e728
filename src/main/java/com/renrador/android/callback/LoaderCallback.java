/*
 * Two ways a load reports back: its parsed result as a plain Object, or the exception.
 */
package com.renrador.android.callback;

/**
 * Outcome of a BaseManager load: the parsed reply, or the error that stopped it.
 */
public interface LoaderCallback {

    void onComplete(Object result);

    void onError(Exception error);
}
