/*
 * Contract for the owner of a request; isAlive returning false marks the owner as gone.
 */
package com.renrador.android.callback;

/**
 * A screen that can tell whether it is still there to receive a reply.
 */
public interface IDeadable {

    boolean isAlive();
}
