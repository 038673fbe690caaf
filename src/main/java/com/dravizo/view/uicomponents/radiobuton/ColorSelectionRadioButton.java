package com.dravizo.view.uicomponents.radiobuton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.RadioButton;

/**
 * A radio button drawn as a square of its color; when checked, a white square marks it.
 */
public class ColorSelectionRadioButton extends RadioButton {
	
	private final Paint paint = new Paint();
	private int color = Color.TRANSPARENT;
	
	public ColorSelectionRadioButton(Context context) {
		super(context);
		this.setBackgroundDrawable(null);
	}
	
	/**
	 * @param color the color shown by the button
	 */
	public void setColor(int color) {
		this.color = color;
		this.invalidate();
	}
	
	/**
	 * Replaces normal radio drawing: the color fills the button and, when checked, a white square
	 * is drawn in its middle.
	 */
	@Override
	@SuppressLint("MissingSuperCall")
	public void draw(Canvas canvas) {
		this.paint.setColor(this.color);
		canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), this.paint);
		if (this.isChecked()) {
			this.paint.setColor(Color.WHITE);
			canvas.drawRect(this.getWidth() / 3f, this.getHeight() / 3f, this.getWidth() * 2 / 3f, this.getHeight() * 2 / 3f, this.paint);
		}
	}
	
}
