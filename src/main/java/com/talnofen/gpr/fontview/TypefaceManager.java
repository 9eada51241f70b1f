/*
 * Reads font families from an XML resource in initialize, then hands out typefaces by family name
 * and style, creating each asset font only once and caching it by file name. The font views call
 * applyFont from their constructors; it reads the font and textStyle attributes and asks
 * getTypeface. Until initialize has run no family is known, so views keep their default font.
 */
package com.talnofen.gpr.fontview;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.ixnorel.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Font families of the app, read from an XML resource (res/xml/fonts.xml): each family gives its
 * names and its asset files, in the order normal, bold, italic, bold italic. A style without its
 * own file uses the family's first file.
 */
public class TypefaceManager {

	private static final String TAG = "TypefaceManager";
	/**
	 * Every name of a family maps to the same file list.
	 */
	private static final Map<String, List<String>> families = new HashMap<String, List<String>>();
	/**
	 * Keyed by asset file, so families that share a file share one Typeface.
	 */
	private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();
	private static AssetManager assets;

	public static void initialize(Context context, int xmlRes) {
		assets = context.getApplicationContext().getAssets();
		XmlResourceParser parser = context.getResources().getXml(xmlRes);
		try {
			List<String> names = new ArrayList<String>();
			List<String> files = new ArrayList<String>();
			String tag = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					tag = parser.getName();
					if ("family".equals(tag)) {
						// Fresh lists for each family, since the previous family's names still
						// point at the old list.
						names = new ArrayList<String>();
						files = new ArrayList<String>();
					}
				} else if (event == XmlPullParser.TEXT && "name".equals(tag)) {
					names.add(parser.getText().trim());
				} else if (event == XmlPullParser.TEXT && "file".equals(tag)) {
					files.add(parser.getText().trim());
				} else if (event == XmlPullParser.END_TAG) {
					if ("family".equals(parser.getName())) {
						for (String name : names) {
							// A name seen again in a later family is remapped to that family.
							families.put(name, files);
						}
					}
					// Cleared so whitespace between elements is not read as a name or a file.
					tag = null;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Cannot read the font list", e);
		} finally {
			parser.close();
		}
	}

	/**
	 * The typeface of a family in a style (Typeface.NORMAL, BOLD, ITALIC, BOLD_ITALIC), or null
	 * for a family that is not known.
	 */
	public static Typeface getTypeface(String family, int style) {
		List<String> files = families.get(family);
		if (files == null || files.isEmpty()) {
			return null;
		}
		// The style indexes the file list: for a family with two files, BOLD (1) takes the second
		// file, while ITALIC (2) and BOLD_ITALIC (3) fall back to the first.
		String file = files.get(style < files.size() ? style : 0);
		Typeface typeface = typefaces.get(file);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(assets, file);
			typefaces.put(file, typeface);
		}
		return typeface;
	}

	/**
	 * Gives a view the family named by its font attribute, in its textStyle.
	 */
	static void applyFont(TextView view, AttributeSet attrs) {
		TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.Fonts);
		String family = a.getString(R.styleable.Fonts_font);
		int style = a.getInt(R.styleable.Fonts_android_textStyle, Typeface.NORMAL);
		a.recycle();
		// A missing font attribute or an unknown family leaves the view's typeface alone.
		Typeface typeface = family == null ? null : getTypeface(family, style);
		if (typeface != null) {
			view.setTypeface(typeface, style);
		}
	}
}
