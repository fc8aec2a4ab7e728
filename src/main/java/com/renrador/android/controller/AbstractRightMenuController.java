/*
 * Declares what a right-side car menu must offer: toggling and querying its drawer, showing or
 * hiding it, passing drawer changes to one listener, loading car data into its adapter, and
 * expanding or collapsing every group.
 */
package com.renrador.android.controller;

import android.content.Context;
import android.content.ContextWrapper;

import com.renrador.android.adapter.RightMenuCarAdapter;

import net.simonvt.menudrawer.MenuDrawer;

public abstract class AbstractRightMenuController extends ContextWrapper {
	public AbstractRightMenuController(Context base) {
		super(base);
	}
	
	public abstract void setVisibility(boolean visibility); 

	public abstract void getToggleDrawer();
	
	public abstract boolean isOpened();
	
	public abstract void setListener(MenuDrawer.OnDrawerStateChangeListener listener);
	
	public abstract void initRightMenuData();

	public abstract RightMenuCarAdapter getCarAdapter();

	public abstract void expandAll();
	
	public abstract void collapseAll() ;

}
