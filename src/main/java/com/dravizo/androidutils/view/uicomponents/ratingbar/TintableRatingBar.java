package com.dravizo.androidutils.view.uicomponents.ratingbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.RatingBar;

import com.dravizo.androidutils.app.AppBranding;

/**
 * Rating bar drawn in the branding color, whose rating can be read and set as a percentage of its stars.
 */
public class TintableRatingBar extends RatingBar {
	
	public TintableRatingBar(Context context) {
		super(context);
		this.init(context);
	}
	
	public TintableRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}
	
	public TintableRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.init(context);
	}
	
	private void init(Context context) {
		this.setProgressTintList(ColorStateList.valueOf(AppBranding.getBrandingColorForUIControl(context)));
	}
	
	/**
	 * @return the rating in percent of the stars (0 to 100)
	 */
	public float getRatingPercent() {
		return this.getRating() * 100f / this.getNumStars();
	}
	
	/**
	 * @param ratingPercent the rating in percent of the stars (0 to 100)
	 */
	public void setRatingPercentRatio(float ratingPercent) {
		this.setRating(ratingPercent * this.getNumStars() / 100f);
	}
}
