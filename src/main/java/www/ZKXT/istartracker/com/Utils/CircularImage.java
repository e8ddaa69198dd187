/*
 * Image view whose mask is an opaque oval filling its bounds, a circle when the view is square.
 */
package www.ZKXT.istartracker.com.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircularImage extends MaskedImage {
	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 返回圆形的Bitmap
	 */
	@Override
	public Bitmap createMask() {
		// Bitmap.createBitmap rejects a zero width or height, so this must run only after layout
		// has sized the view. ARGB_8888 keeps an alpha channel, so pixels outside the oval stay
		// fully transparent.
		final Bitmap output = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(output);
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Only alpha matters for a mask, so any opaque colour would do; the anti-alias flag set
		// above softens the oval's edge.
		paint.setColor(0xFF000000);
		final float myWidth = getWidth(), myHeight = getHeight();

		final RectF rect = new RectF(0, 0, myWidth, myHeight);
		canvas.drawOval(rect, paint);

		return output;
	}
}
