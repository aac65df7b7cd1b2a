/*
 * Builds letter-tile drawables. Chained Builder calls record a text colour and an upper-case flag.
 * build() then hands the text, converted first when the flag is set, and a fill colour to a
 * TileDrawable. The drawable sizes its text from its bounds at each draw, so one instance works at
 * any size, and alpha and colour filter go to both of its paints.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Letter tiles: a square of one colour with a short text centred on it, used before a contact
 * photo loads.
 */
public class TextDrawableFactory {

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private int textColor;
		private boolean upperCase;

		/**
		 * beginConfig and endConfig only return the builder, so they group a chain without
		 * changing anything.
		 */
		public Builder beginConfig() {
			return this;
		}

		public Builder textColor(int color) {
			textColor = color;
			return this;
		}

		public Builder toUpperCase() {
			upperCase = true;
			return this;
		}

		public Builder endConfig() {
			return this;
		}

		public Drawable build(String text, int color) {
			// Text must be non-null once toUpperCase() was called; the conversion uses the default
			// locale.
			return new TileDrawable(upperCase ? text.toUpperCase() : text, color, textColor);
		}
	}

	/**
	 * Fills its bounds with the tile colour and draws the text at half the tile height.
	 */
	static class TileDrawable extends Drawable {
		private final String text;
		private final Paint tilePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		TileDrawable(String text, int color, int textColor) {
			this.text = text;
			tilePaint.setColor(color);
			textPaint.setColor(textColor);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setFakeBoldText(true);
		}

		@Override
		public void draw(Canvas canvas) {
			Rect bounds = getBounds();
			canvas.drawRect(bounds, tilePaint);
			textPaint.setTextSize(bounds.height() / 2f);
			// Ascent is negative and descent positive, so half their sum is the gap from baseline
			// to glyph middle; a 100-high tile gives text size 50 and, with ascent -46 and descent
			// 12, a baseline of 50 + 17 = 67.
			float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
			canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
		}

		@Override
		public void setAlpha(int alpha) {
			tilePaint.setAlpha(alpha);
			textPaint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			tilePaint.setColorFilter(colorFilter);
			textPaint.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			// Reported as translucent whatever the tile colour, since setAlpha can lower it.
			return PixelFormat.TRANSLUCENT;
		}
	}
}
