/*
 * Builds the profile edit screen: a name button, a birthday picker, a gender picker and a list of
 * the user's emails, all filled from the session manager's current user. initComponents looks up
 * the views and wires each control to a private action. Each action either opens another sub page
 * or sends a PUT through the web-service sub controller. It then registers a session listener and
 * calls refreshUI. refreshUIRun redraws every field from the current user, but returns early while
 * a user modification is in progress, so the wait view shown by the listener stays up until that
 * modification ends.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationInfo;
import com.dravizo.studentlifemobileapi.resource.subresource.UserSecondaryEmail;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uidatainfo.UIGenderInfo;
import com.dravizo.view.uidatainfo.time.UIBirthdayInfo;

import java.util.GregorianCalendar;

public class EditProfileSubPage extends AbstractSubPage {
	/**
	 * Supplied by whoever opens the page; drives the gender label, the gender choices and the
	 * emails sub page.
	 */
	@NonNull
	private final School school;
	
	private Button nameButton;
	private UIBirthdayInfo birthdayInfo;
	private UIGenderInfo genderInfo;
	private TextView emailsTextView;
	
	
	public EditProfileSubPage(MainView mainView, @NonNull School school) {
		super(mainView);
		this.school = school;
	}



	@Override
	public int getLayoutID() {
		return R.layout.subpage_user_profile_edit;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.edit_profile;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.EDIT_PROFILE;
	}
	
	
	@Override
	public void initComponents(View v) {
		//name btn
		this.nameButton = (Button)v.findViewById(R.id.subpage_user_profile_edit_name_button);
		// The click goes through actionEditName, which either opens the name editor or shows an
		// explanation dialog.
		this.nameButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.USER_PROFILE_CHANGE_NAME) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionEditName();
				callback.onUIActionCompleted();
			}
		});
		
		
		//birthday
		this.birthdayInfo = new UIBirthdayInfo(this.controller.getMainActivity(), v, R.id.subpage_user_profile_edit_birthday_textview) {
			@Override
			protected void selectedBirthdayChanged() {
				// The picker can report no selection (null); only a real selection leads to a
				// birthday PUT.
				Long millis = this.getSelectedBirthdayTimeMillis();
				if(millis != null) {
					actionChangeBirthdate(millis);
				}
			}
		};

		//hide if needed
		AppConfiguration config = this.controller.getModel().getSchoolInfo().getAppConfiguration();
		// The birthday row is hidden when no app configuration is loaded or when
		// dob_requirement_level is 0; any other level keeps it visible.
		if(config == null || config.feature_info.dob_requirement_level == 0) {
			v.findViewById(R.id.subpage_user_profile_edit_birthday_container).setVisibility(View.GONE);
		}
		
		//gender
		TextView genderTextView = (TextView)v.findViewById(R.id.subpage_user_profile_edit_gender_title_textview);
		// Exact match only: "sex" selects the sex label, and any other value, including null,
		// selects the gender label.
		if("sex".equals(this.school.gender_term)) {
			genderTextView.setText(R.string.sex);
		}else {
			genderTextView.setText(R.string.gender);
		}
		this.genderInfo = new UIGenderInfo(this.controller.getMainActivity(), this.school, v, R.id.subpage_user_profile_edit_gender_textview) {
			@Override
			protected void selectedGenderChanged() {
				actionChangeGender(this.getSelectedGender());
			}
		};
		
		//emails
		this.emailsTextView = (TextView)v.findViewById(R.id.subpage_user_profile_edit_emails_button);
		this.emailsTextView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.USER_PROFILE_MANAGE_EMAILS) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				// Uses the enclosing page's mainView and school fields.
				parent.openPage(new UserAccountEmailsSubPage(mainView, school));
				callback.onUIActionCompleted();
			}
		});
	
		// When a modification starts, the wait view is shown. When it ends or the user changes,
		// refreshUI redraws the fields and hides the wait view.
		addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void currentUserChanged() {
				refreshUI();
			}
			
			@Override
			public void currentUserModificationOnGoing(boolean ongoing) {
				if(ongoing) {
					setWaitViewVisible(true);
				}else {
					refreshUI();
				}
			}
		});
		
		refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		
		// Returning here leaves the fields and the wait view untouched until the
		// modification-finished event triggers another refresh.
		if(this.controller.getSessionManager().isCurrentUserModificationOnGoing()) {
			return;
		}
		
		User user = this.controller.getSessionManager().getCurrentUser();
		if(user == null) {
			return;
		}
		
		
		//name
		this.nameButton.setText(user.username);
		
		//birthday
        GregorianCalendar birthdayTime = new GregorianCalendar();
        // A birthdate that cannot be turned into epoch millis (null) clears the picker instead of
        // showing a date.
        Long timeMillis = user.getEpochTimeMillisFromBirthdateString();
        if(timeMillis == null) {
        	this.birthdayInfo.setTime(null);
        }else {
	        birthdayTime.setTimeInMillis(timeMillis);
	        this.birthdayInfo.setTime(birthdayTime);
        }

		//gender
        this.genderInfo.setSelectedGender(user.specific_gender);
        
		//update emails
		StringBuilder emails = new StringBuilder();
		// Primary address first, then each secondary joined by a bare comma, e.g. a@x plus one
		// secondary b@y gives "a@x,b@y".
		emails.append(user.email);
		for(UserSecondaryEmail userSecondaryEmail : user.secondary_emails) {
			emails.append(",").append(userSecondaryEmail.secondary_email);
		}
		this.emailsTextView.setText(emails.toString());
		
		// Reached only when a user exists and no modification is running; the early returns keep
		// the current wait state.
		this.setWaitViewVisible(false);
	}

	
	
	private void actionEditName() {
		User user = this.controller.getSessionManager().getCurrentUser();
		if(user == null) {
			return;
		}
		// The name editor opens only if neither firstname nor lastname is read-only. Otherwise the
		// user is pointed to the integration with a registration option, and nothing happens at
		// all if the school or that integration info is missing.
		if(!user.read_only_fields.contains("firstname") && !user.read_only_fields.contains("lastname")) {
			this.parent.openPage(new EditProfileUserNameSubPage(this.mainView));
		}else {
			School school = this.controller.getModel().getSchoolInfo().getSchool();
			if(school == null) {
				return;
			}
			IntegrationInfo integrationInfo = school.getIntegrationInfoWithRegistrationOption();
			if(integrationInfo == null) {
				return;
			}
			AndroidUtils.showMessageDialog(this.controller.getMainActivity()
					, this.controller.getMainActivity().getString(R.string.log_in_to_integration_x_to_edit_profile, integrationInfo.integration_short_name));
		}
	}
	
	private void actionChangeBirthdate(long timeMillis) {
		this.controller.getWebserviceAPISubController().putCurrentUserBirthday(timeMillis, new PutRequestCallBack<User>() {
			@Override
			public void requestResult(User response, int httpResultCode, String errorMessage) {
				// Any null response, whatever httpResultCode says, is shown as a too-recent
				// birthday. refreshUI runs in both cases so the picker shows the birthday the
				// current user holds.
				if(response == null) {
					AndroidUtils.showShortToastMessage(EditProfileSubPage.this.controller.getMainActivity(), R.string.selected_birthday_too_recent);
				}
				refreshUI();
			}
		});
	}
	
	private void actionChangeGender(String gender) {
		// Sent without a callback, so this page reports no failure for gender changes.
		this.controller.getWebserviceAPISubController().putCurrentUserGender(gender);
	}
	
	

}
