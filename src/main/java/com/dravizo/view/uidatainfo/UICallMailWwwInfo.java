package com.dravizo.view.uidatainfo;

import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Utils;

/**
 * The call, mail and website buttons of a contact block. A button shows only when its value is
 * given, and starts the call, the mail or the browser.
 */
public class UICallMailWwwInfo {
	
	/**
	 * Sets the buttons up
	 * 
	 * @param controller the controller that starts the actions
	 * @param container the view holding the three buttons
	 * @param phone the phone number, or null
	 * @param email the email address, or null
	 * @param website the website address, or null
	 */
	public UICallMailWwwInfo(final OLLController controller, View container, final String phone, final String email, final String website) {
		
		setButton(container.findViewById(R.id.component_call_mail_www_call_button), phone, new OLLAOnClickListener(OLLAAppAction.CALL_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				controller.startCall(phone);
				callback.onUIActionCompleted();
			}
		});
		
		setButton(container.findViewById(R.id.component_call_mail_www_mail_button), email, new OLLAOnClickListener(OLLAAppAction.MAIL_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				controller.startMail(email);
				callback.onUIActionCompleted();
			}
		});
		
		setButton(container.findViewById(R.id.component_call_mail_www_www_button), website, new OLLAOnClickListener(OLLAAppAction.WEBSITE_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				controller.startWebBrowser(website);
				callback.onUIActionCompleted();
			}
		});
	}
	
	private static void setButton(View button, String value, View.OnClickListener listener) {
		if (Utils.isStringNullOrEmpty(value)) {
			button.setVisibility(View.GONE);
		} else {
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(listener);
		}
	}
	
}
