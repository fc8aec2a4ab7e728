package com.renrador.android;

/**
 * Only the type of an unused field in the day map fragments; it holds nothing.
 */
public class PagerContainer {
}
