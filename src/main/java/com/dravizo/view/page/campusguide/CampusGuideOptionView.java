/*
 * Draws one campus guide option tile, framed by a rounded white stroke. The tile is an inflated
 * layout holding a background colour layer, a background image, a title and a foreground view that
 * gets a rounded border drawable. Every constructor runs init. init reads three optional XML
 * attributes, inflates the layout into this frame, then pushes the attribute values through the
 * same setters callers use later. draw paints a white fill, lets the children draw over it, then
 * strokes a rounded rectangle whose width equals the padding dimension.
 */
package com.dravizo.view.page.campusguide;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.utils.Utils;

public class CampusGuideOptionView extends FrameLayout{

    private WebImageView backgroundImageView;
    private View backgroundView;
    private TextView titleTextView;

    /**
     * Stroke width for the border drawn in draw, loaded from a dimension resource in init; it
     * stays 0 only until init has run.
     */
    private float padding = 0;


    public CampusGuideOptionView(Context context){
        super(context);
        init(context, null);
    }

    public CampusGuideOptionView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context, attrs);
    }

    public CampusGuideOptionView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        // A ViewGroup with willNotDraw set can skip its own draw pass, so clearing the flag keeps
        // the overridden draw running.
        this.setWillNotDraw(false);

        this.padding = this.getResources().getDimension(R.dimen.campus_guide_options_padding);

        @Nullable CharSequence title = null;
        // -1 means no image, so setCampusGuideOptionViewBackgroundImageResId leaves the image view
        // untouched when the attribute is absent.
        int backgroundImage = -1;
        // Unlike the image, this default is still applied in init; -1 as an ARGB int is
        // 0xFFFFFFFF, so a missing attribute gives an opaque white background.
        int backgroundColor = -1;
        if (attrs != null){
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CampusGuideOptionView, 0, 0);
            try {
                // attribute indexes: background color, background image, title text
                backgroundColor = a.getColor(0, -1);
                backgroundImage = a.getResourceId(1, -1);
                title = a.getText(2);
            }
            finally {
                // Recycling in finally releases the TypedArray even if one of the getters throws.
                a.recycle();
            }
        }

        LayoutInflater inflater = AndroidUtils.getLayoutInflaterFromContext(this.getContext());
        // With attachToRoot true the layout's views become children of this frame, which is why
        // the findViewById calls below search this.
        inflater.inflate(R.layout.component_campus_guide_option, this ,true);


        this.backgroundImageView = this.findViewById(R.id.component_campus_guide_option_background_image_view);
        this.backgroundView = this.findViewById(R.id.component_campus_guide_option_background_view);
        this.titleTextView = this.findViewById(R.id.component_campus_guide_option_title_textview);

        View foregroundView = this.findViewById(R.id.component_campus_guide_option_foreground_view);

        OLLRFBGDrawable.createRoundDarkBgLightBorder(foregroundView);

        // The setters run only after the child fields are looked up; calling them earlier would
        // dereference null views.
        this.setCampusGuideOptionViewBackgroundColor(backgroundColor);
        this.setCampusGuideOptionViewBackgroundImageResId(backgroundImage);
        this.setCampusGuideOptionViewTitleText(title);
    }

    private void setCampusGuideOptionViewBackgroundImageResId(int resId){
        if (resId != -1){
            this.backgroundImageView.setImageResource(resId);
        }
    }

    @Override
    public void draw(Canvas canvas){

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Style.FILL);
        canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), paint);

        super.draw(canvas);

        paint.setAntiAlias(true);
        paint.setStyle(Style.STROKE);

        paint.setStrokeWidth(padding);

        // The corner radius is 8dp, converted to pixels for the current screen density.
        float cornerRadius = AndroidUtils.dipToPixels(this.getContext(), 8f);
        // A stroke straddles its rectangle's edge, so insetting by half the width keeps it inside
        // the view: with padding 8px and width 100px the rect spans 4..96 and the stroke covers
        // 0..8 and 92..100.
        float stroke2Padding = this.padding / 2f;
        RectF rect = new RectF(stroke2Padding, stroke2Padding, this.getWidth() - stroke2Padding, this.getHeight() - stroke2Padding);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }


    public void setCampusGuideOptionViewBackgroundColor(int color){
        this.backgroundView.setBackgroundColor(color);
    }

    public void setCampusGuideOptionViewBackgroundImageBitmapURL(String url){
        this.backgroundImageView.setBitmapUrl(url);
    }


    public void setCampusGuideOptionViewTitleText(@Nullable CharSequence title){
        // Null text, or text whose string form is empty, hides the title with GONE so it takes no
        // layout space; any other text makes the title visible again and sets it.
        if ((title == null) || Utils.isStringNullOrEmpty(title.toString())){
            this.titleTextView.setVisibility(View.GONE);
        }
        else{
            this.titleTextView.setVisibility(View.VISIBLE);
            this.titleTextView.setText(title);
        }
    }

}
