/*
 * A text label that takes the font family named in its XML attributes.
 */
package com.talnofen.gpr.fontview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the font family named by its font attribute (see TypefaceManager).
 */
public class FontTextView extends TextView {

	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Until TypefaceManager.initialize runs, no family is known and the default font stays.
		TypefaceManager.applyFont(this, attrs);
	}
}
