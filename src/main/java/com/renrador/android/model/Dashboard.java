/*
 * Empty model class with no fields or methods; it exists only as a type.
 */
package com.renrador.android.model;

public class Dashboard {
}
