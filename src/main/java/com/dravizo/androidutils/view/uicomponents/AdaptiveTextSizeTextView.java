/*
 * Draws the view's text itself at the largest whole pixel size that fits the width between the
 * paddings, capped at the size the view was created with. Each constructor saves that size and the
 * color list, then makes the normal text transparent. Each draw asks computeOptimalTextSize for a
 * size and paints the centered text in the color for the current drawable state. The size is
 * cached by width and height only, so a text change at the same view size keeps the previous size.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravizo.androidutils.Fonts;

/**
 * Extension of a TextView where the text gets automatically resized
 * to fit the containing view
 *
 */
public class AdaptiveTextSizeTextView extends TextView {

    /**
     * Width and height the cached optimalTextSize was computed for; starting at 0 makes the first
     * draw at a nonzero size compute it.
     */
    private int lastWidth;
    private int lastHeight;
    private int optimalTextSize;
    /**
     * Declared text size in pixels, truncated to int, for example 14.7 becomes 14.
     */
    private int maximumTextSize;

    /**
     * Original colors, kept because the view's own text color is set to transparent.
     */
    private ColorStateList textColors;


    public AdaptiveTextSizeTextView(Context context) {
        super(context);
        this.maximumTextSize = 0;
        this.lastWidth = 0;
        this.lastHeight = 0;
        this.optimalTextSize = 1;
        initGraphicProps();
    }

    public AdaptiveTextSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.maximumTextSize = 0;
        this.lastWidth = 0;
        this.lastHeight = 0;
        this.optimalTextSize = 1;
        initGraphicProps();
    }

    public AdaptiveTextSizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.maximumTextSize = 0;
        this.lastWidth = 0;
        this.lastHeight = 0;
        this.optimalTextSize = 1;
        initGraphicProps();
    }

    /**
     * Grows the size one pixel at a time from 1, measuring the glyph bounds of the text with the
     * same typeface draw uses, until the right edge reaches the free width. Example: width 200
     * with paddings of 10 leaves 180; if size 41 is the first to reach 180, the result is 40, then
     * capped.
     */
    private int computeOptimalTextSize(int width, int height){
        if (this.lastWidth != width || this.lastHeight != height) {
            this.lastWidth = width;
            this.lastHeight = height;
        } else {
            return this.optimalTextSize;
        }

        TextPaint paint = new TextPaint();
        paint.setTextSize(1);
        paint.setTypeface(Fonts.getOpenSansRegular(getContext()));
        String text = this.getText().toString();
        Rect boundingRect = new Rect(0,0,0,0);
        paint.getTextBounds(text, 0, text.length(), boundingRect);

        int tempSize = 1;
        // text without visible characters never grows wider, so it is not measured
        while (!text.trim().isEmpty() && boundingRect.right < (width - this.getPaddingLeft() - this.getPaddingRight())) {
            tempSize++;
            paint.setTextSize(tempSize);
            paint.getTextBounds(text, 0, text.length(), boundingRect);
        }
        // Steps back to the last size that fit, never below 1, then caps it at the declared size: a
        // loop ending at 41 with a maximum of 24 gives 24.
        tempSize = (--tempSize < 1) ? 1 : tempSize;
        this.optimalTextSize = (tempSize < this.maximumTextSize)? tempSize: this.maximumTextSize;
        return this.optimalTextSize;
    }

    private void initGraphicProps() {
        this.maximumTextSize = (int) getTextSize();
        this.textColors = getTextColors();
        int textColor = Color.TRANSPARENT;
        this.setTextColor(textColor); // hides the default text rendering, the text is drawn in #draw(Canvas) with the saved colors
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws the background and the transparent default text before the custom text goes on
        // top.
        super.draw(canvas);

        int width = this.getWidth();
        int height = this.getHeight();
        int optimalTextSize = computeOptimalTextSize(width, height);
        TextPaint paint = new TextPaint();
        paint.setTextSize(optimalTextSize);
        paint.setTypeface(Fonts.getOpenSansRegular(getContext()));
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Falls back to black when the saved colors have none for the current state.
        paint.setColor(this.textColors.getColorForState(this.getDrawableState(), Color.BLACK));
        String text = this.getText().toString();

        Rect bound = new Rect(0,0,0,0);
        paint.getTextBounds(text, 0, text.length(), bound);
        // Height of the glyphs above the baseline, used to place the baseline.
        int y = Math.abs(bound.top);

        float textLength = bound.right;

        // Centers the text, then clamps it between the paddings, with the right clamp applied
        // last. Example: width 100, text 90, paddings 10: the center gives 5, the left clamp gives
        // 10, the right clamp gives 0.
        int x = Math.min(Math.max((int)((width-textLength)/2), this.getPaddingLeft()), (int)(width - textLength - this.getPaddingRight()));
        // Example: height 100 and glyph top 30 give a baseline of 65, so the glyphs span 35 to 65.
        int roundedY = height - (height - y) / 2;
                  // Vertical centering: left over height, divided by 2

        canvas.drawText(text, x, roundedY, paint);
    }
}
