package com.renrador.android.model;

/**
 * Common type of the items shown in the car pickers: a Car or a Group.
 */
public class Unit {
}
