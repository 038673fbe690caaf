package com.dravizo.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Image loaded from a URL that the user can zoom and move.
 */
public class WebPhotoView extends AbstractWebImageView {
	
	private PhotoViewAttacher attacher;
	
	public WebPhotoView(Context context) {
		super(context);
	}
	
	public WebPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	@NonNull
	protected ImageView createImageView(Context context) {
		ImageView view = new ImageView(context) {
			@Override
			public void setImageDrawable(Drawable drawable) {
				super.setImageDrawable(drawable);
				// the zoom follows the size of the new picture
				if (WebPhotoView.this.attacher != null) {
					WebPhotoView.this.attacher.update();
				}
			}
		};
		this.attacher = new PhotoViewAttacher(view);
		return view;
	}
	
	/**
	 * Loads the full picture at this URL, for zooming into.
	 */
	public void setBitmapUrlFullQuality(String url) {
		this.setBitmapUrl(url);
	}
	
	/**
	 * @return the zoom of the picture
	 */
	@NonNull
	public PhotoViewAttacher getImageView() {
		return this.attacher;
	}
}
