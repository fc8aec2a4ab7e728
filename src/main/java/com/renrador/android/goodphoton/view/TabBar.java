/*
 * LinearLayout subclass whose constructors, for building in code and for XML inflation, both run
 * the private init method after the superclass setup.
 */
package com.renrador.android.goodphoton.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TabBar extends LinearLayout {

	public TabBar(Context context) {
		super(context);
		init();
	}

	public TabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		
	}
}
