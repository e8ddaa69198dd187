/*
 * Draws the ImageView's normal picture into an offscreen bitmap and then paints the subclass's
 * mask over it with DST_IN, which scales each picture pixel by the mask's alpha. The result is
 * then copied to the screen. The mask and the offscreen bitmap are cached in fields and rebuilt
 * only when the view size changes.
 */
package www.ZKXT.istartracker.com.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is cut to the shape of the mask that the subclass draws in
 * createMask(): only the pixels where the mask is opaque are kept.
 */
public abstract class MaskedImage extends ImageView {
	private static final PorterDuffXfermode MASK_MODE = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	private Bitmap mask;
	private Bitmap layer;
	private Paint maskPaint;

	public MaskedImage(Context context) {
		super(context);
	}

	public MaskedImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Returns a bitmap the size of the view; its opaque pixels give the shape of the image.
	 */
	public abstract Bitmap createMask();

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// With no picture or no size yet, the view draws as a plain ImageView.
		if (getDrawable() == null || width <= 0 || height <= 0) {
			super.onDraw(canvas);
			return;
		}
		// The mask and the work bitmap are made again only when the size changes.
		if (mask == null || mask.getWidth() != width || mask.getHeight() != height) {
			// A mask whose size differs from the view is asked for again on every draw.
			mask = createMask();
		}
		if (mask == null) {
			super.onDraw(canvas);
			return;
		}
		if (layer == null || layer.getWidth() != width || layer.getHeight() != height) {
			// ARGB_8888 gives the layer an alpha channel for the mask to cut.
			layer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		if (maskPaint == null) {
			maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		}
		// Clears the last frame, so nothing from it shows where the new picture is transparent.
		layer.eraseColor(0);
		Canvas layerCanvas = new Canvas(layer);
		// The ImageView draws the drawable as usual (scale type, padding), then the mask keeps
		// only the part of it inside the shape.
		super.onDraw(layerCanvas);
		maskPaint.setXfermode(MASK_MODE);
		layerCanvas.drawBitmap(mask, 0, 0, maskPaint);
		maskPaint.setXfermode(null);
		canvas.drawBitmap(layer, 0, 0, null);
	}
}
