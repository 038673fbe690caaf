package com.dravizo.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image loaded from a URL, shown in a plain image view.
 */
public class WebImageView extends AbstractWebImageView {
	
	public WebImageView(Context context) {
		super(context);
	}
	
	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	@NonNull
	protected ImageView createImageView(Context context) {
		return new ImageView(context);
	}
	
	/**
	 * @return the image view showing the picture
	 */
	@NonNull
	public ImageView getImageView() {
		return this.imageView;
	}
}
