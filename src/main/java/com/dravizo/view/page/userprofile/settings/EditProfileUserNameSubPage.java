/*
 * Lets the user edit their first and last name. initComponents binds the two text fields and a
 * session listener. viewAdded triggers the first refreshUI, which copies the current user's names
 * into the fields and raises the keyboard on the first name. actionValidateButton sends both names
 * in one PUT and closes the page without waiting for the result.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

public class EditProfileUserNameSubPage extends AbstractSubPage {
	private EditText firstNameTextView;
	private EditText lastNameTextView;
	
	
	public EditProfileUserNameSubPage(MainView mainView) {
		super(mainView);
	}


	@Override
	public int getLayoutID() {
		return R.layout.subpage_user_profile_edit_name;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.name;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.PROFILE_USER_NAME;
	}
	
	
	@Override
	public void initComponents(View v) {
		this.firstNameTextView = (EditText)v.findViewById(R.id.subpage_user_profile_edit_name_firstname_textview);
		this.lastNameTextView = (EditText)v.findViewById(R.id.subpage_user_profile_edit_name_lastname_textview);
		
		
		this.addSessionManagerListener(new OLLSessionManagerAdapter() {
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
		
	}
	
	@Override
	protected int getSoftInputMode() {
		// Pan mode moves the window so the focused name field stays visible above the keyboard.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// The fields are first filled when the view is added, not in initComponents.
		this.refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();

		//return if an edit is occuring
		if(this.controller.getSessionManager().isCurrentUserModificationOnGoing()) {
			return;
		}
		
		User user = this.controller.getSessionManager().getCurrentUser();
		if(user == null) {
			return;
		}
		// Hidden before filling, so the wait view goes away whenever a user is available and no
		// edit is running.
		this.setWaitViewVisible(false);
		
		this.firstNameTextView.setText(user.firstname);
		this.lastNameTextView.setText(user.lastname);
		
		// Every refresh rewrites both fields with setText, so unsent typing is replaced. It also
		// refocuses the first name with the cursor at its end.
		AndroidUtils.showSoftKeyboardWithCursorAtTheEnd(this.controller.getMainActivity(), this.firstNameTextView);

	}
	
	
	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback callback) {
		String firstName = this.firstNameTextView.getText().toString();
		String lastName = this.lastNameTextView.getText().toString();
		// An empty first or last name sends nothing, keeps the page open and leaves the callback
		// uncompleted. A name of only spaces is not empty and is sent.
		if("".equals(firstName) || "".equals(lastName)) {
			return;
		}
		
		// No result callback is passed, and closeSubPage runs immediately after the request is
		// issued.
		this.controller.getWebserviceAPISubController().putCurrentUserName(firstName, lastName);
		this.closeSubPage();
		
		callback.onUIActionCompleted();
	}
	
	
}
