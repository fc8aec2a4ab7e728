/*
 * Attaches a left-side drawer to the main activity that holds the scroll-view menu, and sets the
 * activity's main layout as the drawer's content. Touch mode is off, so swiping does not open it,
 * and on landscape tablets its width comes from a dimension resource.
 */
package com.renrador.android.controller;

import android.content.ContextWrapper;

import com.renrador.android.MainActivity;
import com.renrador.android.R;
import com.renrador.android.utils.FragmentHelper;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class LeftMenuController extends ContextWrapper{
    public MenuDrawer getMenuDrawer() {
		return mMenuDrawer;
	}
	private MenuDrawer mMenuDrawer;
	FragmentHelper fragmentHelper;
	MainActivity activity;

	public LeftMenuController(MainActivity activity, FragmentHelper fragmentHelper) {
		super(activity);
		this.fragmentHelper = fragmentHelper;
		this.activity = activity;
		mMenuDrawer = MenuDrawer.attach(activity, MenuDrawer.MENU_DRAG_WINDOW, Position.LEFT);
		mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
		mMenuDrawer.setContentView(R.layout.activity_windowsample);
        mMenuDrawer.setMenuView(R.layout.menu_scrollview);
		mMenuDrawer.setDropShadowEnabled(false);
		if (getResources().getBoolean(R.bool.landscapedTablet)) {
			mMenuDrawer.setMenuSize(getResources().getDimensionPixelSize(
					R.dimen.menuSizeLand));
		}

	}
}
