/*
 * Binds the shared sign-in header views found inside a given root view. With no integration info,
 * the header is hidden and no click handler is set. Otherwise it fills in the register or
 * credential prompt, banner colour, icon and button label, and sends button clicks to
 * signInButtonAction. Both abstract methods are called from the constructor, so overrides run
 * before any field of the subclass is set.
 */
package com.dravizo.view.page.integration;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.ViewWithScaledBackground;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationInfo;
import com.dravizo.utils.Utils;

public abstract class IntegrationSignInHeader {
	
	/**
	 * Public so that owners such as IntegrationConfigPage can show or hide the whole header later.
	 */
	public final View mainContainer;
	
	public IntegrationSignInHeader(@NonNull Context context, @NonNull View rootView, @Nullable IntegrationInfo integrationInfo, boolean shouldShowRegisterText) {
		this.mainContainer = rootView.findViewById(R.id.component_integration_sign_in_header_container);
		
		View bannerContainer = rootView.findViewById(R.id.component_integration_sign_in_header_banner_container);
		ViewWithScaledBackground icon = (ViewWithScaledBackground) rootView.findViewById(R.id.component_integration_sign_in_header_banner_icon);
		TextView promptText = (TextView) rootView.findViewById(R.id.component_integration_sign_in_header_prompt_text);
		TextView signInButton = (TextView) rootView.findViewById(R.id.component_integration_sign_in_header_sign_in_button);
		
		if (integrationInfo == null) {
		    //no integration info, hide the header
		    this.mainContainer.setVisibility(View.GONE);
		} else {
		    // The flag picks the register prompt; otherwise the credential prompt is used.
		    String promptMessage = (shouldShowRegisterText ?
			    integrationInfo.app_register_prompt_text :
			    integrationInfo.app_credential_prompt_text);
		    
		    /**
			 * PROMPT TEXT
			 */
			if (Utils.isStringNullOrEmpty(promptMessage)) {
			    // A null or empty prompt hides the text view.
			    promptText.setVisibility(View.GONE);
			} else {
			    promptText.setText(promptMessage);
			}
			
			bannerContainer.setBackgroundColor(AppBranding.getBrandingColorForTitleBar(context));
			AndroidImageLoaderUtils.loadImageIntoImageView(context, icon, R.drawable.flat_icon_account_large);
			signInButton.setText(getSignInButtonText());
			
			signInButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.INTEGRATION_SIGN_IN) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {
					signInButtonAction(uiActionListenerCallback);
				}
			});
		}
	}
	
	/**
	 * The header never calls the callback itself, so the override is where completion is reported,
	 * as IntegrationConfigPage does.
	 */
	protected abstract void signInButtonAction(OLLAUIActionListenerCallback uiActionListenerCallback);
	protected abstract String getSignInButtonText();
	
}
