package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravizo.androidutils.AndroidUtils;

/**
 * Image view that shows its picture inside a circle, with an optional outline. Subclasses change the shape through
 * {@link #drawRoundedShape} ({@link RoundedImageView}: a rounded square).
 */
public class RoundImageView extends ImageView {
	
	private int outlineColor;
	
	private float outlineWidth;
	
	
	public RoundImageView(Context context) {
		super(context);
	}
	
	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		int width = this.getWidth();
		int height = this.getHeight();
		if (width == 0 || height == 0 || this.getDrawable() == null) {
			return;
		}
		// the picture as the image view lays it out, then painted through the shape
		Bitmap content = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		super.onDraw(new Canvas(content));
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setShader(new BitmapShader(content, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		int radius = Math.min(width, height) / 2;
		this.drawRoundedShape(canvas, width / 2, height / 2, radius, p);
		if (this.outlineWidth > 0) {
			Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
			outline.setStyle(Paint.Style.STROKE);
			outline.setColor(this.outlineColor);
			outline.setStrokeWidth(this.outlineWidth);
			this.drawRoundedShape(canvas, width / 2, height / 2, (int) (radius - this.outlineWidth / 2), outline);
		}
	}
	
	/**
	 * Draws the shape of the picture: a circle.
	 * @param canvas where to draw
	 * @param centerX the horizontal center
	 * @param centerY the vertical center
	 * @param centerEnclosingRadius half the side of the square the shape fits in
	 * @param p the paint
	 */
	protected void drawRoundedShape(@NonNull Canvas canvas, int centerX, int centerY, int centerEnclosingRadius, Paint p) {
		canvas.drawCircle(centerX, centerY, centerEnclosingRadius, p);
	}
	
	/**
	 * @param outlineColor the color of the outline
	 */
	public void setOutlineColor(int outlineColor) {
		this.outlineColor = outlineColor;
		this.invalidate();
	}
	
	/**
	 * @param outlineWidthDip the width of the outline in dip; 0 for none
	 */
	public void setOutlineWidth(float outlineWidthDip) {
		this.outlineWidth = AndroidUtils.dipToPixels(this.getContext(), outlineWidthDip);
		this.invalidate();
	}
}
