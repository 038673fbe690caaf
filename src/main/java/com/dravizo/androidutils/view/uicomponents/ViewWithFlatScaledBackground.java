/*
 * Renders the parent's scaled background into an offscreen bitmap, then copies it to the screen
 * through a lighting filter that fills it with a color chosen by the enabled and pressed state. A
 * circle outline in that color can be drawn into the bitmap first. Colors, the outline flag and
 * the radius come from XML attributes through initWithAttrs or from the setters.
 * createBitmapIfNeeded runs at the start of each draw and re-creates the bitmap and its canvas
 * only when the view size changes.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;

/**
 * View is an extension of ViewWithScaledBackground that defines a paint color
 * used to generate a lighting effect on the background layer.
 *
 * This is not supposed to draw anything on the normal layer (all drawing should
 * be done in the background).
 *
 */
public class ViewWithFlatScaledBackground extends ViewWithScaledBackground {
	
	/**
	 * A color of 0 means no tint and no outline for that state.
	 */
	private int paintColor;
	private int paintPressedColor;
	private int paintDisabledColor;
	
	private boolean circleOutline;
	
	/**
	 * 0 means the outline uses half of the shorter side.
	 */
	private int circleRadius;
	private float circleOutlineStrokeWidth;
	
	/**
	 * The canvas draws into bufferBitmap; the two are set and cleared together.
	 */
	private Canvas sourceBackgroundCanvas;
	private Bitmap bufferBitmap;
	
	/**
	 * Size last seen by createBitmapIfNeeded, used to skip re-creating the bitmap.
	 */
	private int lastWidth;
	private int lastHeight;
	
	
	public ViewWithFlatScaledBackground(Context context) {
		super(context);
		
		this.paintColor = 0;
		this.paintPressedColor = this.paintColor;
		this.paintDisabledColor = this.paintColor;
		
		this.circleOutline = false;
		
		this.sourceBackgroundCanvas = null;
		this.bufferBitmap = null;
		
		this.lastWidth = 0;
		this.lastHeight = 0;
		
		initAttrs(context, null);
	}

	public ViewWithFlatScaledBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.paintColor = 0;
		this.paintPressedColor = this.paintColor;
		this.paintDisabledColor = this.paintColor;
		
		this.circleOutline = false;
		
		this.sourceBackgroundCanvas = null;
		this.bufferBitmap = null;
		
		this.lastWidth = 0;
		this.lastHeight = 0;
		
		initAttrs(context, attrs);
	}

	public ViewWithFlatScaledBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.paintColor = 0;
		this.paintPressedColor = this.paintColor;
		this.paintDisabledColor = this.paintColor;
		
		this.circleOutline = false;
		
		this.sourceBackgroundCanvas = null;
		this.bufferBitmap = null;
		
		this.lastWidth = 0;
		this.lastHeight = 0;
		
		initAttrs(context, attrs);
	}
	
	
	private void createBitmapIfNeeded(){
		
		int width = getWidth();
		int height = getHeight();
		
		//if the view size didn't change, we don't do anything
		if(this.lastWidth == width && this.lastHeight == height){
			return;
		}
		
		//recording the new size
		this.lastWidth = width;
		// Recorded before the zero-size check, so a 0-sized view does not retry until its size
		// changes.
		this.lastHeight = height;
		
		
		//the created bitmap must have width and height higher than zero
		if(width < 1 || height < 1){
			return;
		}
		
		//recycling the previous bitmap
		if(this.bufferBitmap != null){
			// Frees the old bitmap's pixels before allocating the new one; clearing both fields
			// makes draw skip the view if the allocation below fails.
			this.bufferBitmap.recycle();
			this.bufferBitmap = null;
			this.sourceBackgroundCanvas = null;
		}
		
		try {
			this.bufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			this.sourceBackgroundCanvas = new Canvas(this.bufferBitmap);
		}
		catch (Throwable exception) {
			exception.printStackTrace();
			// Resetting the size makes the next draw attempt the allocation again.
			this.lastWidth = 0;
			this.lastHeight = 0;
		}
	}
	
	
	private void initAttrs(Context context, AttributeSet attrs){
		
		// The outline stroke is 2 dp converted to pixels.
		this.circleOutlineStrokeWidth = AndroidUtils.dipToPixels(this.getContext(), 2);
		
		//loading values from the layout & themes
		initWithAttrs(context, attrs);
	}
	
	@Override
	public void draw(Canvas canvas) {
		
		boolean isPressed = this.isPressed();
		boolean isEnabled = this.isEnabled();
		
		//UI CONTROL RENDERING
		Paint p = new Paint();
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		int selectedColor;
		
		createBitmapIfNeeded();
		
		// Without a bitmap nothing is drawn, not even the background.
		if(this.bufferBitmap == null || this.sourceBackgroundCanvas == null){
			return;
		}
		
		// The bitmap is reused, so it must be cleared, or the previous frame would show through.
		this.sourceBackgroundCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		this.sourceBackgroundCanvas.save();
		super.draw(this.sourceBackgroundCanvas);
		this.sourceBackgroundCanvas.restore();
		
		if (isEnabled) {
			if (isPressed)
				selectedColor = paintPressedColor;
			else
				selectedColor = this.paintColor;
		} else {
			selectedColor = this.paintDisabledColor;
		}

		// A zero color skips the outline and the filter, and the bitmap is copied unchanged.
		if (selectedColor != 0) {
			
			if(this.circleOutline){
				
				int centerX = this.sourceBackgroundCanvas.getWidth() / 2;
				int centerY = this.sourceBackgroundCanvas.getHeight() / 2;
				
				int outlineRadius;
				if(this.circleRadius > 0){
					outlineRadius = this.circleRadius;
				}
				else {
					// Example: a 120 by 80 view gives centers 60 and 40 and a radius of 40.
					outlineRadius = Math.min(centerX, centerY);
				}
				
				p.setColor(selectedColor);
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeWidth(this.circleOutlineStrokeWidth);
				
				//drawing the circle outline
				this.sourceBackgroundCanvas.drawCircle(centerX, centerY, outlineRadius - this.circleOutlineStrokeWidth, p);
			}
			
			// Multiply background layer (lighting)
			p.setColorFilter(new LightingColorFilter(0xFF000000, selectedColor));
		}
		
		// The filter multiplies RGB by zero and adds selectedColor, so each pixel keeps its own
		// alpha but takes the state color. The background therefore acts as a mask filled with one
		// flat color.
		canvas.drawBitmap(this.bufferBitmap, 0, 0, p);
	}
	
	
	//getters and setters
	
	public int getPaintColor() {
		return paintColor;
	}
	
	
	@Override
	public void initWithAttrs(Context context, AttributeSet attrs) {
		super.initWithAttrs(context, attrs);
		
		// With no attributes, the constructor defaults stay: every color is 0 and there is no
		// outline.
		if(attrs == null){
			return;
		}
		
		//if there are style attributes defined in the xml, we load it...
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ViewWithFlatScaledBackground, 0, 0);
		
		try {
			
			this.paintColor = a.getColor(R.styleable.ViewWithFlatScaledBackground_paintColor, 0);
			// Pressed and disabled colors default to paintColor, so one attribute tints every
			// state.
			this.paintPressedColor = a.getColor(R.styleable.ViewWithFlatScaledBackground_paintPressedColor, this.paintColor);
			this.paintDisabledColor = a.getColor(R.styleable.ViewWithFlatScaledBackground_paintDisabledColor, this.paintColor);
			
			this.circleOutline = a.getBoolean(R.styleable.ViewWithFlatScaledBackground_circleOutline, false);
			this.circleRadius = a.getDimensionPixelSize(R.styleable.ViewWithFlatScaledBackground_circleRadius, 0);
		}
		finally {
			a.recycle();//we don't forget to recycle the typedarray
		}
	}

	/**
	 * Takes effect at the next redraw; setCircleRadius and setPaintDisabledColor also do not
	 * invalidate.
	 */
	public void setCircleOutline(boolean circleOutline) {
		this.circleOutline = circleOutline;
	}
	
	public void setCircleRadius(int circleRadius) {
		this.circleRadius = circleRadius;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Redraws so that the disabled color is applied.
		postInvalidate();
	}

	public void setPaintColor(int _paintColor) {
		paintColor = _paintColor;
		postInvalidate();
	}
	
	public void setPaintDisabledColor(int _paintDisabledColor) {
		paintDisabledColor = _paintDisabledColor;
	}

	public void setPaintPressedColor(int _paintPressedColor) {
		paintPressedColor = _paintPressedColor;
		postInvalidate();
	}
	
	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// Redraws so that the pressed color shows while touched.
		invalidate();
	}
	
	
	
}
