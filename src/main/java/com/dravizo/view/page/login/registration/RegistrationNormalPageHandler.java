/*
 * Builds and runs the plain email-and-password registration form for one school.
 * initComponentsImpl binds the input fields, adapts the email hint, the gender label and the
 * birthday picker to the school and its app configuration, and wires the create-account, sign-in
 * and not-now buttons. Pressing create account runs checkFieldsComplete, then
 * attemptCreateProfile, which shows the parent page's wait view and posts the profile
 * asynchronously. The server result goes, together with the typed email and password, to
 * handleAttemptCreateProfileResult. When alternative options are enabled, the email field's text
 * decides which of the sign-in and create-account buttons is shown.
 */
package com.dravizo.view.page.login.registration;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.uidatainfo.UIGenderInfo;
import com.dravizo.view.uidatainfo.time.UIBirthdayInfo;

/**
 * Used by RegistrationSubPage when no academic account carries integration info, or when the
 * normal handler is forced.
 */
class RegistrationNormalPageHandler extends AbstractRegistrationPageHandler {
	
	/**
	 * These views and helpers are assigned only in initComponentsImpl, so they are null until it
	 * runs; the action methods below read them.
	 */
	private TextView emailEditText;
	private TextView passwordEditText;
	private TextView firstNameEditText;
	private TextView lastNameEditText;
	private UIGenderInfo genderInfo;
	private UIBirthdayInfo birthdayInfo;
	
	
	
	
	RegistrationNormalPageHandler(OLLController controller, MainView mainView, AbstractPage parentPage, @NonNull School school, boolean showAlternativeOptions, boolean showConfirmationPromptForClosing) {
		super(controller, mainView, parentPage, school, showAlternativeOptions, showConfirmationPromptForClosing);
	}

	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_create_new_profile_generic;
	}

	
	@Override
	public void initComponentsImpl(final View parent) {
		AppConfiguration appConfig = this.controller.getModel().getSchoolInfo().getAppConfiguration();
		
		
		this.emailEditText = (TextView)parent.findViewById(R.id.subpage_create_new_profile_sign_up_email_input_edittext);
		TextView require_email_TextView = (TextView)parent.findViewById(R.id.subpage_create_new_profile_sign_up_email_allowed_textview);
		// An empty string hides the hint, so no domain rule is shown; any other value is inserted
		// into the only_email_domain_allowed text.
		String allowed_list = this.getAllowedEmailSuffixesString();
		if("".equals(allowed_list)) {
			require_email_TextView.setVisibility(View.GONE);
		}else {
			require_email_TextView.setText(this.controller.getMainActivity().getString(R.string.only_email_domain_allowed, allowed_list));
		}
		this.passwordEditText = (TextView)parent.findViewById(R.id.subpage_create_new_profile_sign_up_password_input_edittext);
		this.firstNameEditText = (TextView)parent.findViewById(R.id.subpage_create_new_profile_sign_up_first_name_input_edittext);
		this.lastNameEditText = (TextView)parent.findViewById(R.id.subpage_create_new_profile_sign_up_last_name_input_edittext);

		TextView genderTitleTextView = (TextView)parent.findViewById(R.id.subpage_create_new_profile_sign_up_selected_gender_title_textview);

		// The constant-first equals also handles a null gender_term, which falls back to the
		// gender label.
		if ("sex".equals(this.school.gender_term)) {
			genderTitleTextView.setText(R.string.sex);
		}
		else {
			genderTitleTextView.setText(R.string.gender);
		}
		
		//init gender UI
		this.genderInfo = new UIGenderInfo(this.controller.getMainActivity(), this.school, parent, R.id.subpage_create_new_profile_sign_up_selected_gender_textview);

		//init birthday UI
		this.birthdayInfo = new UIBirthdayInfo(this.controller.getMainActivity(), parent, R.id.subpage_create_new_profile_sign_up_birthday_textview);

		
		//if the dob is not required by the school, hide the UI 
		if(appConfig == null || appConfig.feature_info.dob_requirement_level == 0) {
			//hide the birthday picker
			parent.findViewById(R.id.subpage_create_new_profile_sign_up_birthday_container).setVisibility(View.GONE);
		}
		
		// The three button views are captured by the listeners below and passed to
		// updateSignInRegisterButtonsVisibility on every email edit.
		View createAccountButton = parent.findViewById(R.id.subpage_create_new_profile_create_account);
		createAccountButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CREATE_ACCOUNT) {
			
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionCallback) {
				// The callback is handed on, and actionRegisterWithRegularUIButton completes it.
				actionRegisterWithRegularUIButton(uiActionCallback);
			}
			
		});

		View signInButton = parent.findViewById(R.id.subpage_create_new_profile_sign_in);
		signInButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SIGN_IN_BUTTON) {
			
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionCallback) {
				// Opens either the login page or a new registration page, depending on the
				// authenticated academic account.
				RegistrationSubPage.actionStartSignIn(mainView);
				uiActionCallback.onUIActionCompleted();
			}
			
		});
		
		View notNowButton = parent.findViewById(R.id.subpage_create_new_profile_not_now);
		notNowButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.NOT_NOW_BUTTON) {
			
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionCallback) {
				// When the parent is a RegistrationSubPage, this close may first ask for a yes/no
				// confirmation.
				RegistrationNormalPageHandler.this.parentPage.closeSubPage();
				uiActionCallback.onUIActionCompleted();
			}
			
		});
		
		this.emailEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable editable) {
				// Runs after every edit, so typing the first character or clearing the field
				// switches the buttons at once.
				updateSignInRegisterButtonsVisibility(notNowButton, signInButton, createAccountButton);
			}
			
		});
		// Sets the initial state before any typing, with the email field still empty at that
		// point.
		this.updateSignInRegisterButtonsVisibility(notNowButton, signInButton, createAccountButton);
	}
	
	
	/**
	 * With alternative options on, an empty email shows sign-in and hides create-account, and
	 * typing "a" swaps them; the not-now button stays visible. With the options off, only
	 * create-account is shown.
	 */
	private void updateSignInRegisterButtonsVisibility(View notNowButton, View signInButton, View createAccountButton) {
		if (this.showAlternativeOptions) {
			notNowButton.setVisibility(View.VISIBLE);
			boolean emailIsEmpty = Utils.isStringNullOrEmpty(this.emailEditText.getText().toString());
			signInButton.setVisibility(emailIsEmpty ? View.VISIBLE : View.GONE);
			createAccountButton.setVisibility(emailIsEmpty ? View.GONE : View.VISIBLE);
		}
		else {
			notNowButton.setVisibility(View.GONE);
			signInButton.setVisibility(View.GONE);
			createAccountButton.setVisibility(View.VISIBLE);
		}
	}
	
	

	//***************** action methods ************************
	
	/**
	 * @param uiActionCallback be sure to call this when the action is completed
	 */
	private void actionRegisterWithRegularUIButton(OLLAUIActionListenerCallback uiActionCallback) {
		// On failure, checkFieldsComplete has already shown a dialog, so nothing is sent.
		if (this.checkFieldsComplete()) {
			String email = this.emailEditText.getText().toString();
			// The birthday may be null when the configuration does not require it;
			// checkFieldsComplete has already enforced the mandatory case.
			this.attemptCreateProfile(this.school.id, email, this.passwordEditText.getText().toString(),
					this.firstNameEditText.getText().toString(), this.lastNameEditText.getText().toString(),
					this.genderInfo.getSelectedGender(), this.birthdayInfo.getSelectedBirthdayTimeMillis());
		}
		// This is reached whether or not a request was sent, and it does not wait for the
		// asynchronous server reply.
		uiActionCallback.onUIActionCompleted();
	}
	
	
	/**
	 * The wait view is switched on here, and this method never hides it again. email and password
	 * are final because the anonymous callback captures them.
	 */
	private void attemptCreateProfile(int schoolId, final String email, final String password, String firstName, String lastName, String gender, Long birthdayTimeMillis) {
		this.parentPage.setWaitViewVisible(true);
		this.controller.getWebserviceAPISubController().postCreateProfile(schoolId, email, password, firstName, lastName, gender, birthdayTimeMillis, new PostRequestCallBack<User>() {

			@Override
			public void requestResult(User user, int responseCode, String errorMessage) {
				RegistrationNormalPageHandler.this.handleAttemptCreateProfileResult(email, password, user, errorMessage, responseCode);
			}

		});
	}
	
	
	/**
	 * The checks run in order: email format, then password length of at least 6 characters, then
	 * the required fields. Only the first failure shows its dialog. For example, a valid email
	 * with the 5-character password "abcde" shows password_too_short and returns false. Names
	 * count as empty only when they are exactly "", so whitespace passes.
	 */
	private boolean checkFieldsComplete() {
		boolean result = false;
		if (Utils.isValidEmailString(this.emailEditText.getText().toString()) == false) {
			AndroidUtils.showMessageDialog(this.controller.getMainActivity(), R.string.invalid_email_address, R.string.please_enter_valid_email);
		} else if (this.passwordEditText.getText().length() < 6) {
			AndroidUtils.showMessageDialog(this.controller.getMainActivity(), R.string.password_too_short);
		} else {
			boolean firstNameEmpty = "".equals(this.firstNameEditText.getText().toString());
			boolean lastNameEmpty = "".equals(this.lastNameEditText.getText().toString());
			// Gender is compared against the empty string only.
			boolean genderEmpty = "".equals(this.genderInfo.getSelectedGender());

			AppConfiguration appConfig = controller.getModel().getSchoolInfo().getAppConfiguration();
			// The birthday is mandatory only when a configuration is loaded and the level is 2.
			// For any other level a missing birthday passes and is sent as null.
			boolean birthdayEmpty = (appConfig != null && appConfig.feature_info.dob_requirement_level == 2) && this.birthdayInfo.getSelectedBirthdayTimeMillis() == null;

			if (firstNameEmpty || lastNameEmpty || genderEmpty || birthdayEmpty) {
				AndroidUtils.showMessageDialog(this.controller.getMainActivity(), R.string.please_complete_all_fields);
			} else {
				result = true;
			}
		}
		return result;
	}
}
