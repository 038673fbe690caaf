/*
 * Draws an aiming frame as eight white anti-aliased lines, two per corner of a square centred in
 * the drawable's bounds. The square and the arm length are recomputed from the bounds on every
 * draw. Alpha and colour filter changes go to the one shared paint, so they apply to all lines.
 */
package com.dravizo.androidutils.view.drawables;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * The aiming frame drawn over a camera view: four white corner brackets of a centered square.
 */
public class CameraCursorDrawable extends Drawable {
	
	/**
	 * Converted to pixels once, in the constructor, using the display metrics.
	 */
	private static final float STROKE_WIDTH_DIP = 4;
	
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * @param resources to turn dips into pixels
	 */
	public CameraCursorDrawable(Resources resources) {
		this.paint.setColor(0xFFFFFFFF);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STROKE_WIDTH_DIP, resources.getDisplayMetrics()));
	}
	
	@Override
	public void draw(Canvas canvas) {
		Rect bounds = this.getBounds();
		// For bounds 300 by 600, side is 200, left 50 and top 200, so the square spans 50 to 250
		// and 200 to 400.
		int side = Math.min(bounds.width(), bounds.height()) * 2 / 3;
		int left = bounds.centerX() - side / 2;
		int top = bounds.centerY() - side / 2;
		int right = left + side;
		int bottom = top + side;
		// A quarter of the side, so each edge stays open over its middle half.
		int arm = side / 4;
		canvas.drawLine(left, top, left + arm, top, this.paint);
		canvas.drawLine(left, top, left, top + arm, this.paint);
		canvas.drawLine(right, top, right - arm, top, this.paint);
		canvas.drawLine(right, top, right, top + arm, this.paint);
		canvas.drawLine(left, bottom, left + arm, bottom, this.paint);
		canvas.drawLine(left, bottom, left, bottom - arm, this.paint);
		canvas.drawLine(right, bottom, right - arm, bottom, this.paint);
		canvas.drawLine(right, bottom, right, bottom - arm, this.paint);
	}
	
	@Override
	public void setAlpha(int alpha) {
		this.paint.setAlpha(alpha);
	}
	
	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		this.paint.setColorFilter(colorFilter);
	}
	
	@Override
	public int getOpacity() {
		// Only the lines are painted, so the rest of the bounds shows through.
		return PixelFormat.TRANSLUCENT;
	}
}
