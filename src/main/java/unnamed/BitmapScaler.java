package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Scales a bitmap to a given size.
 */
public class BitmapScaler {

	public enum ScaleMode {
		/** Scaled to cover the whole size, the overflow cut off evenly on both sides. */
		CROP
	}

	public static Bitmap scale(Bitmap source, int width, int height, ScaleMode mode) {
		float factor = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
		int cropWidth = Math.round(width / factor);
		int cropHeight = Math.round(height / factor);
		int left = (source.getWidth() - cropWidth) / 2;
		int top = (source.getHeight() - cropHeight) / 2;
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(output).drawBitmap(source, new Rect(left, top, left + cropWidth, top + cropHeight),
				new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		return output;
	}
}
