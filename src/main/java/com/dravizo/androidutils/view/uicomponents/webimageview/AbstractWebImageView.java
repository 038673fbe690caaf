package com.dravizo.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dravizo.androidutils.AndroidImageLoaderUtils;

/**
 * Frame holding an image view whose picture can be loaded from a URL or an app resource through
 * {@link AndroidImageLoaderUtils}. Subclasses give the image view.
 */
public abstract class AbstractWebImageView extends FrameLayout {
	
	/** the image view showing the picture */
	@NonNull
	protected final ImageView imageView;
	
	
	public AbstractWebImageView(Context context) {
		this(context, null);
	}
	
	public AbstractWebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.imageView = this.createImageView(context);
		this.addView(this.imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	
	/**
	 * @return the image view showing the picture, called once at construction
	 */
	@NonNull
	protected abstract ImageView createImageView(Context context);
	
	/**
	 * Loads the picture at this URL; null or empty clears the picture.
	 */
	public void setBitmapUrl(@Nullable String url) {
		if (url == null || url.isEmpty()) {
			this.imageView.setImageDrawable(null);
		}
		else {
			AndroidImageLoaderUtils.loadImageIntoImageView(this.getContext(), this.imageView, url);
		}
	}
	
	/**
	 * Loads this picture.
	 */
	public void setImage(@NonNull AndroidImageLoaderUtils.OLLLoadableImage image) {
		AndroidImageLoaderUtils.loadImageIntoImageView(this.getContext(), this.imageView, image);
	}
	
	/**
	 * Shows this drawable; null clears the picture.
	 */
	public void setImageDrawable(@Nullable Drawable drawable) {
		this.imageView.setImageDrawable(drawable);
	}
	
	/**
	 * Shows this drawable resource.
	 */
	public void setImageResource(int resId) {
		this.imageView.setImageResource(resId);
	}
	
	/**
	 * Sets how the picture is scaled into the view.
	 */
	public void setScaleType(ImageView.ScaleType scaleType) {
		this.imageView.setScaleType(scaleType);
	}
}
