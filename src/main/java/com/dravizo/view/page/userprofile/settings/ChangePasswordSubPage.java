package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.drawables.RoundedRectPressableDrawable;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationInfo;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * Two modes, chosen by whether a temporary password MD5 is stored. If it is empty, the current
 * password is required. Otherwise it is replaced using the stored MD5.
 */
public class ChangePasswordSubPage extends AbstractSubPage {
	
	/**
	 * The temporary password md5
	 * (used in addition/creation of password)
	 */
	private final String tempPasswordMD5;
	
	private TextView currentTextView;
	private TextView newTextView;
	private TextView confirmTextView;
	
	
	/**
	 * Counted in characters: "abcde" is rejected, "abcdef" passes.
	 */
	public static final int PASSWORD_MIN_LENGTH = 6;
	
	
	/**
	 * Constructor
	 * 
	 * @param mainView the main view instance
	 */
	public ChangePasswordSubPage(MainView mainView){
		super(mainView);
		
		
		// get temporary password md5 from settings
		// (this is used in addition/creation of password)
		this.tempPasswordMD5 = this.controller.getSettingsManager().getTempPasswordMD5();
	}
	
	/**
	 * Static utility method that allows to prompt for temporary password change
	 * (eg when the user just logged in)
	 * 
	 * @param mainView the main view
	 */
	public static void promptForTempPasswordChangeIfNeeded(MainView mainView){
		if(shouldPromptForTempPasswordChange(mainView)){
			mainView.openPage(new ChangePasswordSubPage(mainView));
		}
	}
	
	/**
	 * @param mainView the main view instance
	 * @return true if we should prompt the user to change their temp password (eg when user just logged in and they have a guest password)
	 */
	private static boolean shouldPromptForTempPasswordChange(MainView mainView){
		OLLController controller = mainView.getController();
		
		// Both are required: a stored temporary MD5 and connection state 2.
		return !Utils.isStringNullOrEmpty(controller.getSettingsManager().getTempPasswordMD5()) && controller.getSessionManager().getConnectionState() == 2;
	}
	
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_user_profile_edit_password;
	}

	@Override
	protected int getTitleStringResId() {
		if(Utils.isStringNullOrEmpty(this.tempPasswordMD5)){
			return R.string.change_password;
		} else{
			return R.string.set_password;
		}
	}

	@Override
	public void initComponents(View rootView) {
		// set color of the banner
		rootView.findViewById(R.id.subpage_user_profile_edit_password_banner_container).setBackgroundColor(AppBranding.getBrandingColorForTitleBar(this.controller.getMainActivity()));
		
		
		// init components
		View currentPasswordContainer = rootView.findViewById(R.id.subpage_user_profile_edit_password_current_container);
		TextView promptHeaderTextView = (TextView)rootView.findViewById(R.id.subpage_user_profile_edit_password_header_prompt_message_textview);
		this.currentTextView = (TextView)rootView.findViewById(R.id.subpage_user_profile_edit_password_current_textview);
		this.newTextView = (TextView)rootView.findViewById(R.id.subpage_user_profile_edit_password_new_textview);
		this.confirmTextView = (TextView)rootView.findViewById(R.id.subpage_user_profile_edit_password_confirm_textview);
		
		// The header message appears only in the prompt case and only when the school supplies
		// non-empty add-password text.
		if(shouldPromptForTempPasswordChange(this.mainView)){
			School currentSchool = this.controller.getModel().getSchoolInfo().getSchool();
			if(currentSchool == null){
				promptHeaderTextView.setVisibility(View.GONE);
			}else{
				IntegrationInfo integrationInfo = currentSchool.getIntegrationInfoWithRegistrationOption();
				if(integrationInfo == null || Utils.isStringNullOrEmpty(integrationInfo.app_add_password_text)){
					promptHeaderTextView.setVisibility(View.GONE);
				}else{
					promptHeaderTextView.setText(integrationInfo.app_add_password_text);
				}
			}
		}else{
			promptHeaderTextView.setVisibility(View.GONE);
		}
		
		
		// create the change password button
		TextView changePasswordButton = (TextView)rootView.findViewById(R.id.header_validate_button);
		AndroidUtils.setBackgroundDrawable(changePasswordButton, new RoundedRectPressableDrawable(this.controller.getMainActivity(),
			AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()), AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity())));
		
		if(Utils.isStringNullOrEmpty(this.tempPasswordMD5)){
			// setting the password with the old password
			currentPasswordContainer.setVisibility(View.VISIBLE);
			changePasswordButton.setText(R.string.change_password);
		}else{
			// setting the password without the old password
			currentPasswordContainer.setVisibility(View.GONE);
			this.currentTextView.setHint(R.string.not_set);
			this.currentTextView.setEnabled(false);
			changePasswordButton.setText(R.string.save_password);
		}
		
		
		this.setWaitViewVisible(false);
	}

	@Override
	protected void actionValidateButton(final OLLAUIActionListenerCallback actionListener) {
		// The order decides which message shows. Empty new and confirm fields equal an empty
		// current field, so "passwords identical" wins over "too short".
		if(!this.newTextView.getText().toString().equals(this.confirmTextView.getText().toString())){
			AndroidUtils.showMessageDialog(this.controller.getMainActivity(), R.string.passwords_do_not_match);
		}else if(this.newTextView.getText().toString().equals(this.currentTextView.getText().toString())){
			AndroidUtils.showMessageDialog(this.controller.getMainActivity(), R.string.passwords_identical);
		}else if(this.newTextView.getText().toString().length() < PASSWORD_MIN_LENGTH){
			AndroidUtils.showMessageDialog(this.controller.getMainActivity(), R.string.password_too_short);
		}else{
			// everything's ok
			AndroidUtils.hideSoftKeyboard(this.controller.getMainActivity(), this.view);
			this.setWaitViewVisible(true);
			PutRequestCallBack<User> callBack = new PutRequestCallBack<User>(){
				@Override
				public void requestResult(final User result, final int error_code, String error_message){
					// Dialogs and closing the page happen on the UI thread.
					ChangePasswordSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable(){
						@Override
						public void run(){
							if(result == null){
								// -1: no response
								if(error_code != -1){
									AndroidUtils.showMessageDialog(ChangePasswordSubPage.this.controller.getMainActivity(), R.string.incorrect_password);
								}
							}else{
								AndroidUtils.showMessageDialog(ChangePasswordSubPage.this.controller.getMainActivity(), R.string.password_successfully_changed);
								// Must be cleared before closing. viewRemoved checks this setting
								// and would otherwise reopen this page at once.
								ChangePasswordSubPage.this.controller.getSettingsManager().setTempPasswordMD5("");
								ChangePasswordSubPage.this.closeSubPage();
							}
							// Completed for success and failure alike.
							actionListener.onUIActionCompleted();
						}
					});

					ChangePasswordSubPage.this.setWaitViewVisible(false);
				}
			};
			// Same branch as the title and layout choice, based on the MD5 read at construction.
			if(Utils.isStringNullOrEmpty(this.tempPasswordMD5)){
				// setting the password with the old password
				this.controller.getWebserviceAPISubController().putCurrentPassword(this.newTextView.getText().toString(),
					this.currentTextView.getText().toString(), callBack);
			}else{
				// setting the password without the old password
				this.controller.getWebserviceAPISubController().putCurrentPasswordFromExistingPasswordMD5(this.newTextView.getText().toString(),
					this.tempPasswordMD5, callBack);
			}
		}
	}
	
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CHANGE_PASSWORD;
	}
	
	@Override
	public void viewAdded(){
		super.viewAdded();
		
		//The user wants to change his password with the current password
		if(Utils.isStringNullOrEmpty(this.tempPasswordMD5)){
			// Focuses the first visible field: the current password, or the new one when the
			// current field is hidden.
			AndroidUtils.showSoftKeyboard(this.controller.getMainActivity(), this.currentTextView);
		}
		//The user wants to set a new password
		else{
			AndroidUtils.showSoftKeyboard(this.controller.getMainActivity(), this.newTextView);
		}
	}
	
	@Override
	public void viewRemoved(){
		super.viewRemoved();
		
		// when the page is removed, let's check if we should prompt for password change again
		promptForTempPasswordChangeIfNeeded(this.mainView);
	}
}
