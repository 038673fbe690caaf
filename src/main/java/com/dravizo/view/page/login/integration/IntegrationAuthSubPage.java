package com.dravizo.view.page.login.integration;

import android.support.annotation.Nullable;

import com.dravizo.controller.service.academicaccount.IntegrationAuthData;

/**
 * A page where the user signs in to an integration (native form or web view). It hands the
 * result on when it is removed.
 */
interface IntegrationAuthSubPage {
	
	/**
	 * Called once with the auth data the user gave, or null if none was given
	 * 
	 * @param data the selected auth data, or null
	 */
	void authDataSelected(@Nullable IntegrationAuthData data);
	
}
