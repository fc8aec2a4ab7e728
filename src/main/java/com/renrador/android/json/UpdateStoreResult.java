/*
 * Result subtype with no fields or methods of its own.
 */
package com.renrador.android.json;

public class UpdateStoreResult extends Result {
}
