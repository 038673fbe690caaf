package com.dravizo.model;

import com.dravizo.model.listener.OLLModelListener;

/**
 * The view of the {@link OLLModel} that the controllers and pages use: its sub models and its listeners.
 */
public interface OLLModelInterface {

	/**
	 * @param listener the listener to add
	 */
	void addOLLModelListener(OLLModelListener listener);

	/**
	 * @param listener the listener to remove
	 */
	void removeOLLModelListener(OLLModelListener listener);

	/**
	 * @return the school and campus info
	 */
	SchoolInfoSubModel getSchoolInfo();

	/**
	 * @return the unread content counters
	 */
	UnreadContentCounterSubModel getUnreadContentCounter();

	/**
	 * @return the user's choice about rating the app
	 */
	UserRatingChoiceSubModel getUserRatingChoice();

	/**
	 * @return true if the user may change the school in use
	 */
	boolean isUsedSchoolChangeable();
}
