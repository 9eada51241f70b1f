/*
 * Static helpers that join a base URL and a file name, copy an input stream into a file, and find
 * or create the pictures subfolder used for the profile photo.
 */
package com.talnofen.gpr.common.utilities;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image helpers: image URLs from a base and a file name, and the local file for the profile
 * photo. All members are static.
 */
public class ImageUtilities {

	/** Folder under the external pictures directory that holds the photo being edited. */
	public static final String IMAGE_DIR = "GPR";

	/**
	 * Joins a base URL and a file name with one "/" between them. Null when there is no file name,
	 * so the image loader shows its empty image.
	 */
	public static String formUrl(String base, String file) {
		if (file == null || file.length() == 0) {
			return null;
		}
		if (base == null || base.length() == 0) {
			return file;
		}
		// Only the base's trailing slash is checked: base img or img/ with file a.png both give
		// img/a.png.
		return base.endsWith("/") ? base + file : base + "/" + file;
	}

	/** Copies the stream into the file, replacing its content, and closes the stream. */
	public static void copyImage(InputStream in, File file) throws IOException {
		// Opening the file truncates any earlier content.
		OutputStream out = new FileOutputStream(file);
		try {
			HttpClientUtil.copy(in, out);
		} finally {
			out.close();
			in.close();
		}
	}

	/** The directory for the profile image file on external storage, created when missing. */
	public static File getImageDirectory() throws IOException {
		File dir = new File(new File(Environment.getExternalStorageDirectory(),
				Environment.DIRECTORY_PICTURES), IMAGE_DIR);
		// mkdirs runs only when the directory is missing; a plain file at that path also ends in
		// the IOException.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dir.getAbsolutePath());
		}
		return dir;
	}
}
