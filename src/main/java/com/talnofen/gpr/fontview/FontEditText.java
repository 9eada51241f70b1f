/*
 * A text input field that takes the font family named in its XML attributes.
 */
package com.talnofen.gpr.fontview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText in the font family named by its font attribute (see TypefaceManager).
 */
public class FontEditText extends EditText {

	public FontEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Applied after super, replacing any typeface set there.
		TypefaceManager.applyFont(this, attrs);
	}
}
