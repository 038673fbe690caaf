package com.dravizo.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravizo.androidutils.view.uicomponents.RoundImageView;

/**
 * Image loaded from a URL, shown in a circle.
 */
public class WebRoundImageView extends AbstractWebImageView {
	
	public WebRoundImageView(Context context) {
		super(context);
	}
	
	public WebRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	@NonNull
	protected ImageView createImageView(Context context) {
		return new RoundImageView(context);
	}
	
	/**
	 * @return the round image view showing the picture
	 */
	@NonNull
	public RoundImageView getImageView() {
		return (RoundImageView) this.imageView;
	}
}
