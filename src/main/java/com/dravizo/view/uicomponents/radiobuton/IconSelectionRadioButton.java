/*
 * Radio button that paints itself as a square: a light gray fill when checked, white otherwise,
 * with a black-tinted icon bitmap on top. The group calls the package-private initBackgroundBitmap
 * once to render the icon into an off-screen bitmap; until then draw paints nothing.
 */
package com.dravizo.view.uicomponents.radiobuton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;

public class IconSelectionRadioButton extends RadioButton{
	
	private Bitmap backgroundBitmap = null;
	
	public IconSelectionRadioButton(Context context) {
		super(context);
	}
	public IconSelectionRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public IconSelectionRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	@Override
	@SuppressLint("MissingSuperCall")
	public void draw(Canvas canvas){
		if(this.backgroundBitmap != null){
			Paint paint = new Paint();
			if(this.isChecked()){
				paint.setColor(AndroidUtils.getColor(this.getContext(), R.color.light_gray));
			}
			else{
				paint.setColor(AndroidUtils.getColor(this.getContext(), R.color.white));
			}
			canvas.drawRect(new Rect(0, 0, this.getWidth(), this.getHeight()), paint);
			
			canvas.drawBitmap(this.backgroundBitmap, 0, 0, null);
		}
	}
	
	void initBackgroundBitmap(int iconResource, int width, int height){
		Drawable drawable = this.getResources().getDrawable(iconResource);
		if(drawable != null){
			// Setting the bounds to the requested size scales the drawable into width by height.
			drawable.setBounds(0, 0, width, height);
		}
		
		// A freshly created ARGB_8888 bitmap starts fully transparent, so a missing drawable
		// leaves an empty icon.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if(drawable != null){
			Canvas canvas = new Canvas(bitmap);
			drawable.draw(canvas);
		}
		
		//tint the icon black
		Bitmap coloredBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(coloredBitmap);
		Paint paint = new Paint();
		// Multiplying by black and adding black sets every pixel's RGB to 0 while
		// LightingColorFilter keeps alpha, turning the icon into a black silhouette of its shape.
		ColorFilter f = new LightingColorFilter(Color.BLACK, Color.BLACK);
		paint.setColorFilter(f);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		
		this.backgroundBitmap = coloredBitmap;
		
		this.setBackgroundDrawable(null);
	}	
}
