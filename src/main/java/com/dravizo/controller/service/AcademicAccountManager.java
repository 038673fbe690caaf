package com.dravizo.controller.service;

import android.support.annotation.Nullable;

import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.academicaccount.CoursesAcademicAccountInfo;
import com.dravizo.controller.service.academicaccount.EventsAcademicAccountInfo;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationInfo;

public class AcademicAccountManager extends AbstractOLLServiceManager{
	
	private AcademicAccountInfo coursesAcademicAccountInfo;
	private AcademicAccountInfo eventsAcademicAccountInfo;

	public AcademicAccountManager(final OLLService service){
		super(service);
	}


	/**
	 * Both infos are built here rather than in the constructor, so every getter returns null and
	 * onUserLogout would throw until this has run.
	 */
	@Override
	void onPostModelCreate(){
		this.coursesAcademicAccountInfo = new CoursesAcademicAccountInfo(this.service);
		this.eventsAcademicAccountInfo = new EventsAcademicAccountInfo(this.service);

		// Sync resumes only when the status is 4 and the interval is zero or more; a negative
		// interval leaves sync stopped after restart.
		if(this.coursesAcademicAccountInfo.getAccountStatus() == 4 && this.coursesAcademicAccountInfo.getAcademicAccountSyncInterval() >= 0){
			//Resume account sync
			this.coursesAcademicAccountInfo.startAcademicAccountSync(this.coursesAcademicAccountInfo.getIntegrationAuthData());
		}

		if(this.eventsAcademicAccountInfo.getAccountStatus() == 4 && this.eventsAcademicAccountInfo.getAcademicAccountSyncInterval() >= 0){
			//Resume account sync
			this.eventsAcademicAccountInfo.startAcademicAccountSync(this.eventsAcademicAccountInfo.getIntegrationAuthData());
		}

		//Update academic accounts info on schoolInfo refresh
		this.service.model.addOLLModelListener(new OLLModelAdapter() {
			@Override
			public void schoolChanged() {
				AcademicAccountManager.this.updateAvailableIntegration();
			}
		});
		// The listener only covers later school changes, so this call applies the school that is
		// already loaded.
		this.updateAvailableIntegration();
	}

	/**
	 * Get the courses academic account info
	 */
	public AcademicAccountInfo getCoursesAcademicAccountInfo() {
		return this.coursesAcademicAccountInfo;
	}

	/**
	 * Get the events academic account info
	 */
	public AcademicAccountInfo getEventsAcademicAccountInfo() {
		return this.eventsAcademicAccountInfo;
	}

	/**
	 * Return the AcademicAccountInfo that is used for registration, or null if there is no one
	 */
	@Nullable
	public AcademicAccountInfo getRegistrationAcademicAccountInfo() {
		//Current policy is to return the courses academic account info if it is registeration enabled.
		//If not, we return the events academic account info if it is registration enabled
		IntegrationInfo coursesIntegrationInfo = this.coursesAcademicAccountInfo.getIntegrationInfo();
		// Courses is checked first, so it wins when both accounts allow registration.
		if (coursesIntegrationInfo != null && coursesIntegrationInfo.allow_registration) {
			return this.coursesAcademicAccountInfo;
		}

		IntegrationInfo eventsIntegrationInfo = this.eventsAcademicAccountInfo.getIntegrationInfo();
		if (eventsIntegrationInfo != null && eventsIntegrationInfo.allow_registration) {
			return this.eventsAcademicAccountInfo;
		}

		return null;
	}

	/**
	 * Return the AcademicAccountInfo that is used for login, or null if there is no one
	 */
	@Nullable
	public AcademicAccountInfo getAuthAcademicAccountInfo() {
		//Current policy is to return the courses academic account info if it is auth enabled.
		//If not, we return the events academic account info if it is auth enabled
		IntegrationInfo coursesIntegrationInfo = this.coursesAcademicAccountInfo.getIntegrationInfo();
		// Courses is checked first, so it wins when both accounts allow app auth.
		if (coursesIntegrationInfo != null && coursesIntegrationInfo.allow_app_auth) {
			return this.coursesAcademicAccountInfo;
		}

		IntegrationInfo eventsIntegrationInfo = this.eventsAcademicAccountInfo.getIntegrationInfo();
		if (eventsIntegrationInfo != null && eventsIntegrationInfo.allow_app_auth) {
			return this.eventsAcademicAccountInfo;
		}

		return null;
	}

	/**
	 * Return the AcademicAccountInfo that has the specified integration type, or null if there is none
	 */
	@Nullable
	public AcademicAccountInfo getAcademicAccountInfoWithIntegrationType(int intergrationType) {
		// Courses wins when both accounts report the same integration type.
		if (matchesIntegrationType(coursesAcademicAccountInfo, intergrationType)) {
			return this.coursesAcademicAccountInfo;
		}

		if (matchesIntegrationType(eventsAcademicAccountInfo, intergrationType)) {
			return this.eventsAcademicAccountInfo;
		}

		return null;
	}

	/**
	 * Return true if <code>accountInfo</code> is not null, has an available integration, and its integration type is intergrationType
	 */
	private static boolean matchesIntegrationType(@Nullable AcademicAccountInfo accountInfo, int intergrationType) {
		if (accountInfo == null) {
			return false;
		}

		IntegrationInfo integrationInfo = accountInfo.getIntegrationInfo();
		if (integrationInfo != null && integrationInfo.integration_type == intergrationType) {
			return true;
		}
		return false;
	}

	/**
	 * Updates the available integration info of both accounts from the current school
	 */
	private void updateAvailableIntegration() {
		School currentSchoolInfo = this.service.model.getSchoolInfo().getSchool();
		// With no school loaded, both accounts keep whatever integration info they had before.
		if (currentSchoolInfo == null) {
			return;
		}
		// Both accounts receive the same integration_info object from the school.
		this.coursesAcademicAccountInfo.updateIntegrationInfo(currentSchoolInfo.integration_info);
		this.eventsAcademicAccountInfo.updateIntegrationInfo(currentSchoolInfo.integration_info);
	}

	/**
	 * Return true if we should prompt the user to integrate their university events
	 */
	public boolean shouldPromptForEventIntegration() {
		// The prompt shows only while the reminder status is 1 and the account status is not 4.
		// Setting the reminder to 0 turns it off for good, whatever the account status.
		return this.eventsAcademicAccountInfo.getReminderStatus() == 1 && this.eventsAcademicAccountInfo.getAccountStatus() != 4;
	}

	/**
	 * Disables event integration settings reminder
	 */
	public void disableEventIntegrationSettingsReminder(){
		this.eventsAcademicAccountInfo.setReminderStatus(0);
	}

	@Override
	void onUserLogout() {
		// The fields are null if onPostModelCreate has not run yet, so logout must come after
		// model creation.
		this.coursesAcademicAccountInfo.clearAcademicAccountInfo();
		this.eventsAcademicAccountInfo.clearAcademicAccountInfo();
	}
}
