/*
 * Reads attribute values from the style that a theme attribute points to. It resolves themeAttr
 * through the context's theme to a style resource id, then reads styleAttrs from that style. The
 * caller owns the returned TypedArray and should recycle it.
 */
package com.renrador.android.goodphoton.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

public class StyleUtils {
	public static TypedArray obtainStyledAttrsFromThemeAttr(Context context, int themeAttr, int[] styleAttrs) {
	    // Need to get resource id of style pointed to from the theme attr
	    int styleResId;
	    TypedValue outValue = new TypedValue();
	    context.getTheme().resolveAttribute(themeAttr, outValue, true);
	    // Taken from the resolved value with references followed, because resolveAttribute was
	    // called with resolveRefs set to true.
	    styleResId = outValue.resourceId;

	    // Now return the values (attrs) from the style pointed to by the styleResId
	    return context.obtainStyledAttributes(styleResId, styleAttrs);
	}
}
