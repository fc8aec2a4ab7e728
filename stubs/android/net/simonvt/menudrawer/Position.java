/*
 * attach gives RIGHT right gravity, all else left.
 */
package net.simonvt.menudrawer;

/**
 * Stand-in for MenuDrawer's Position: the side of the screen a menu is attached to.
 */
public enum Position {
    LEFT,
    RIGHT
}
