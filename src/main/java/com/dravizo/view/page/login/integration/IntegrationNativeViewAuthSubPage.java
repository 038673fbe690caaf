/*
 * Sub page with email and password fields that hands an IntegrationAuthData to authDataSelected,
 * which callers override to receive the result. Sign in requires both fields to be non-empty. It
 * then builds the data with a third value chosen from the remember-password switch and closes the
 * page. Delivery happens in viewRemoved rather than in the click handler, so closing the page any
 * other way delivers null.
 */
package com.dravizo.view.page.login.integration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.academicaccount.IntegrationAuthData;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationInfo;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * Subpage that shows an user name and password fields to log in to the integration
 * <br></br>
 * Once the data has been entered and the user is ready to log in, the method
 * {@link IntegrationNativeViewAuthSubPage#authDataSelected(IntegrationAuthData)} is called with
 * the selected data (or it's null)
 */
public class IntegrationNativeViewAuthSubPage extends AbstractSubPage implements IntegrationAuthSubPage{

	@NonNull
	private final IntegrationInfo integrationInfo;

	public IntegrationNativeViewAuthSubPage(MainView mainView, @NonNull final IntegrationInfo integrationInfo) {
		super(mainView);
		this.integrationInfo = integrationInfo;
	}

	/**
	 * Stays null until a successful sign in, and viewRemoved passes along whatever value it holds
	 * at that point.
	 */
	private IntegrationAuthData selectedAuthData = null;
	/**
	 * Empty hook; the anonymous subclasses created by IntegrationAuth override it to forward the
	 * result.
	 */
	@Override
	public void authDataSelected(@Nullable final IntegrationAuthData data){
		// Override & use data
	}

	@Override
	@NonNull
	protected String getTitleString(){
		return this.integrationInfo.integration_name;
	}


	@Override
	protected int getLayoutID(){
		return R.layout.subpage_integration_auth_native;
	}

	@Override
	protected void initComponents(final View view){
		final TextView emailEditText = (TextView) view.findViewById(R.id.login_email_input);
		final TextView passwordEditText = (TextView) view.findViewById(R.id.login_passwd_input);

		final OnOffOptionView rememberPasswordOnOffOptionView = (OnOffOptionView) view.findViewById(R.id.subpage_login_remember_password);

		view.findViewById(R.id.subpage_login_sign_in_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.INTEGRATION_SIGN_IN){
			@Override
			public void onClickImpl(final View v, final OLLAUIActionListenerCallback callback){
				String email = emailEditText.getText().toString();
				String password = passwordEditText.getText().toString();
				
				
				// If either field is empty, a dialog is shown and the page stays open. The
				// analytics callback is not completed on this path.
				if(Utils.isStringNullOrEmpty(email) || Utils.isStringNullOrEmpty(password)){
					AndroidUtils.showMessageDialog(IntegrationNativeViewAuthSubPage.this.controller.getMainActivity(), R.string.login_and_password_cannot_be_empty);
				}else{
					
					// A checked switch gives 0L and an unchecked one gives -2L, passed as the
					// third constructor argument.
					long tempValue = rememberPasswordOnOffOptionView.isChecked() ? 0L : -2L;
					
					selectedAuthData = new IntegrationAuthData(
							email,
							password,
							tempValue
					);
					// The page is closed before the data is delivered. authDataSelected runs
					// later, from viewRemoved.
					IntegrationNativeViewAuthSubPage.this.closeSubPage();
					callback.onUIActionCompleted();
				}
			}
		});

	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext(){
		return OLLAAppContext.INTEGRATION_AUTH;
	}

	@Override
	public void viewRemoved(){
		super.viewRemoved();
		// Called after the superclass removal handling, and it runs on every removal, successful
		// or not.
		authDataSelected(selectedAuthData);
	}
}
