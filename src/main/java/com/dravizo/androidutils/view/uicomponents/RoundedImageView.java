/*
 * Overrides drawRoundedShape from RoundImageView to draw a rounded rectangle whose corner radius
 * comes from the rounded_rect_radius dimension, or from setRadius.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.dravizo.androidutils.R;

/**
 * RoundedImageView is an extension of the RoundImageView class in order
 * to implement a custom radius for the rounded rectangle.
 *
 */
public class RoundedImageView extends RoundImageView {

    private float radius;

    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.radius = getResources().getDimension(R.dimen.rounded_rect_radius);
    }

    /**
     * Builds a square reaching centerEnclosingRadius on each side of the given centers;
     * heightCenter sets left and right, widthCenter top and bottom. Example: centers 50 and 50
     * with radius 40 give 10,10 to 90,90.
     */
    @Override
    protected void drawRoundedShape(@NonNull Canvas canvas, int heightCenter, int widthCenter, int centerEnclosingRadius, Paint p) {
        canvas.drawRoundRect(new RectF(heightCenter - centerEnclosingRadius, widthCenter - centerEnclosingRadius, heightCenter + centerEnclosingRadius, widthCenter + centerEnclosingRadius), this.radius, this.radius, p);
    }

    /**
     * The view is not invalidated here, so the new radius shows at the next redraw.
     */
    public void setRadius(float radius){
        this.radius = radius;
    }
}
