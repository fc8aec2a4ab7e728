/*
 * Checked exception without a message; only its type carries meaning.
 */
package com.renrador.android.exeption;

public class PayException extends Exception {
}
