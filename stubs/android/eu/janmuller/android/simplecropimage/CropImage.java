// Replacement for the simple-crop-image library's CropImage activity (not served by any registry): it crops the
// image file named by IMAGE_PATH in place to the asked aspect (centred), scales it down when SCALE is set, and
// returns RESULT_OK, or RESULT_CANCELED when the file cannot be read or written. No user interaction.
package eu.janmuller.android.simplecropimage;

import java.io.FileOutputStream;
import java.io.IOException;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

public class CropImage extends Activity {

	public static final String IMAGE_PATH = "image-path";
	public static final String SCALE = "scale";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";

	/** The longest side of a scaled result. */
	private static final int MAX_SIDE = 600;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(crop() ? RESULT_OK : RESULT_CANCELED);
		finish();
	}

	private boolean crop() {
		String path = getIntent().getStringExtra(IMAGE_PATH);
		Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
		if (source == null) return false;
		int aspectX = getIntent().getIntExtra(ASPECT_X, 0);
		int aspectY = getIntent().getIntExtra(ASPECT_Y, 0);
		int width = source.getWidth(), height = source.getHeight();
		if (aspectX > 0 && aspectY > 0) {
			if ((long) width * aspectY > (long) height * aspectX) width = height * aspectX / aspectY;
			else height = width * aspectY / aspectX;
		}
		Bitmap result = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
				(source.getHeight() - height) / 2, width, height);
		int side = Math.max(width, height);
		if (getIntent().getBooleanExtra(SCALE, false) && side > MAX_SIDE) {
			result = Bitmap.createScaledBitmap(result, width * MAX_SIDE / side, height * MAX_SIDE / side, true);
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			return result.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			return false;
		}
	}
}
