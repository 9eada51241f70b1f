/*
 * An autocomplete text field that takes the font family named in its XML attributes.
 */
package com.talnofen.gpr.fontview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * AutoCompleteTextView in the font family named by its font attribute (see TypefaceManager).
 */
public class AutoCompleteFontTextView extends AutoCompleteTextView {

	public AutoCompleteFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// An unknown or absent family leaves the default typeface.
		TypefaceManager.applyFont(this, attrs);
	}
}
