package com.dravizo.view.page.attendance.ratableobjects;

import android.support.annotation.NonNull;

/**
 * Read-only wrapper over a resource shown on the rating page; the wrapped object is never null.
 */
public abstract class RatableItemContent<T> {

	/**
	 * The source object
	 */
	@NonNull
	protected final T sourceObject;

	/**
	 * Constructor
	 * 
	 * @param object
	 */
	public RatableItemContent(@NonNull T object) {
		this.sourceObject = object;
	}

	/**
	 * @return the source object
	 */
	@NonNull
	public final T getSourceObject() {
		return this.sourceObject;
	}

	/**
	 * @return the thumb image url of the ratable object
	 */
	public abstract String getThumbImageUrl();

	/**
	 * @return the title of the ratable object
	 */
	public abstract String getTitle();

	/**
	 * True when the item has no custom question, so the generic feedback hint is shown instead.
	 */
	public abstract boolean hasFeedbackHintText();

	/**
	 * @return the secondary title of the ratable object
	 */
	public abstract String getSubTitle();

	/**
	 * @return the question that is asked to the user
	 */
	public abstract String getQuestionText();

	/**
	 * @return the rating of the user for that ratable object or null if there
	 *         is no rating
	 */
	public abstract Integer getUserRatingPercent();

	/**
	 * @return the feedback text given for that ratable object or null if there
	 *         is no feedback text
	 */
	public abstract String getUserFeedbackText();

}
