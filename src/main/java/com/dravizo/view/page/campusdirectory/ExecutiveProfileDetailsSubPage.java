/*
 * Builds a read-only details page for one ExecutiveProfile. The base page inflates the layout
 * named by getLayoutID, then initComponents fills the image, name, position and description views
 * straight from the profile kept in a final field. The profile's email decides once, when the page
 * is built, whether the mail button is hidden or handed to the controller's mail starter.
 */
package com.dravizo.view.page.campusdirectory;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.subresource.ExecutiveProfile;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * Shows a store leader who has no user account: picture, name, position, description, and a
 * button to write to them when they have an email address.
 */
public class ExecutiveProfileDetailsSubPage extends AbstractSubPage {

	/**
	 * Set once by the constructor and only read afterwards; the page never reloads it, so the
	 * views show the profile as it was when the page was made.
	 */
	private final ExecutiveProfile executiveProfile;

	/**
	 * @param mainView the main view
	 * @param executiveProfile the leader to show
	 */
	public ExecutiveProfileDetailsSubPage(MainView mainView, @NonNull ExecutiveProfile executiveProfile) {
		super(mainView);
		this.executiveProfile = executiveProfile;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_executive_profile_details;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.executive_profile;
	}

	@Override
	protected void initComponents(View rootView) {
		((WebImageView) rootView.findViewById(R.id.subpage_executive_profile_details_imageview)).setBitmapUrl(this.executiveProfile.profile_pic_url);
		((TextView) rootView.findViewById(R.id.subpage_executive_profile_details_name_textview)).setText(this.executiveProfile.firstname + " " + this.executiveProfile.lastname);
		((TextView) rootView.findViewById(R.id.subpage_executive_profile_details_position_textview)).setText(this.executiveProfile.position);
		((TextView) rootView.findViewById(R.id.subpage_executive_profile_details_description_textview)).setText(this.executiveProfile.description);

		View mailButton = rootView.findViewById(R.id.subpage_executive_profile_details_mail_button);
		// A null email and an empty one are treated alike: the button is set to GONE, so it takes
		// no space in the layout and never gets a listener.
		if (Utils.isStringNullOrEmpty(this.executiveProfile.email)) {
			mailButton.setVisibility(View.GONE);
		}
		else {
			mailButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.MAIL_BUTTON) {

				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					// The email is read from the field at click time; it is non-empty here because
					// the listener is only attached in the else branch.
					ExecutiveProfileDetailsSubPage.this.controller.startMail(ExecutiveProfileDetailsSubPage.this.executiveProfile.email);
					// The action is reported as done right after the hand-off to startMail,
					// without waiting for any result from the mail app.
					callback.onUIActionCompleted();
				}
			});
		}
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		// Analytics events from this page are tagged with this fixed context, whatever profile is
		// shown.
		return OLLAAppContext.EXECUTIVE_PROFILE_DETAILS;
	}

}
