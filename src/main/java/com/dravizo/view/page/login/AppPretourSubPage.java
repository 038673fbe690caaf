/*
 * Full-screen pre-tour page with a swipeable pager and two buttons: one opens school selection and
 * one starts sign-in. A session listener and an immediate check close the page once the session
 * manager reports connection state 2. The static actionSelectSchoolButton opens a school picker
 * that applies the chosen school only after isSelectedSchoolOk accepts it. It then closes the
 * picker and, when given, the calling page. isSelectedSchoolOk refuses schools with premium_level
 * 3 and shows a dialog offering either a support mail or the school's own Android app.
 */
package com.dravizo.view.page.login;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnPageChangeListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.login.registration.RegistrationSubPage;
import com.dravizo.view.page.userprofile.settings.SelectSchoolSubpage;

public class AppPretourSubPage extends AbstractSubPage {
	
	/**
	 * Overlay that is faded in on the first pager page and faded out on every other page.
	 */
	private View blueView;

	public AppPretourSubPage(MainView mainView) {
		super(mainView);
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.PRE_TOUR;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_pretour;
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}
	

	/**
	 * Returning true keeps this page full screen even where a multi-pane layout would otherwise
	 * apply.
	 */
	@Override
	protected boolean isFullScreenOverridesMultiPane() {
		return true;
	}

	// no opening animation
	@Override
	public int getInAnimation() {
		// -1 is returned to mean no animation; the same value is used for closing.
		return -1;
	}
	
	// no closing animation
	@Override
	public int getOutAnimation() {
		return -1;
	}

	@Override
	public void initComponents(View layout) {
		WebImageView backgroundImageView = (WebImageView)layout.findViewById(R.id.subpage_pretour_background_imageview);
		backgroundImageView.setImageResource(R.drawable.flat_tour_background);
		
		View selectCampusButton = layout.findViewById(R.id.subpage_pretour_select_campus_button);
		View signInButton = layout.findViewById(R.id.subpage_pretour_sign_in_button);
		OLLViewPagerWrapper wrapper = (OLLViewPagerWrapper)layout.findViewById(R.id.subpage_pretour_pager);
		wrapper.setTabsColors(Color.WHITE, Color.GRAY);
		this.blueView = layout.findViewById(R.id.subpage_pretour_blue_view);

		// The blue view is visible only at position 0, so swiping back to the first page brings it
		// back.
		wrapper.setOnPageChangeListener(new OLLAOnPageChangeListener(wrapper) {
			@Override
			protected void onPageChangedImpl(int position) {
				if (position == 0) {
					AndroidUtils.setViewVisibleWithFadeAnimation(AppPretourSubPage.this.blueView, View.VISIBLE);
				}
				else {
					AndroidUtils.setViewVisibleWithFadeAnimation(AppPretourSubPage.this.blueView, View.GONE);
				}
			}});
		
		selectCampusButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.PRETOUR_SELECT_SCHOOL_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				// Passes this page so it is closed once a valid school is picked.
				AppPretourSubPage.actionSelectSchoolButton(AppPretourSubPage.this.mainView, AppPretourSubPage.this);
				callback.onUIActionCompleted();
			}
		});
		
		signInButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.PRETOUR_SIGNIN_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				RegistrationSubPage.actionStartSignIn(AppPretourSubPage.this.mainView);
				callback.onUIActionCompleted();
			}
		});
		
		// The listener handles later state changes. The direct call after it covers a state that
		// is already reached when the page opens.
		this.addSessionManagerListener(new OLLSessionManagerAdapter() {
			
			@Override
			public void connectionStateChanged() {
				AppPretourSubPage.this.checkClosingDueToConnectionState();
			}
		});
		this.checkClosingDueToConnectionState();
	}
	
	/**
	 * Closes this sub page when the session manager's connection state is 2
	 */
	protected void checkClosingDueToConnectionState() {
		if (this.controller.getSessionManager().getConnectionState() == 2) {
			this.closeSubPage();
		}
	}


	/**
	 * action method for the select school button
	 * @param mainView the main view used to open the school selection page
	 * @param pageToCloseAfterSelection page closed without animation once a school is selected, may be null
	 */
	public static void actionSelectSchoolButton(MainView mainView, final AbstractPage pageToCloseAfterSelection) {
		// The picker is an anonymous subclass, so selection handling lives here and sees
		// pageToCloseAfterSelection.
		SelectSchoolSubpage subPage = new SelectSchoolSubpage(mainView) {
			
			@Override
			protected void schoolSelected(@NonNull School selectedSchool) {
				if (AppPretourSubPage.isSelectedSchoolOk(this.controller, selectedSchool)) {
					// The picker is closed before the school change is requested. The calling page
					// is then closed without animation, so the user does not see it slide away.
					this.closeSubPage();
					this.controller.actionChangeUsedSchoolId(selectedSchool.id);
					if (pageToCloseAfterSelection != null) {
						pageToCloseAfterSelection.closeSubPageWithoutAnimation();
					}
				}
			}
		};
		mainView.openPage(subPage);
	}
	
	/**
	 * Checks if the selected school can be activated safely
	 */
	private static boolean isSelectedSchoolOk(final OLLController controller, final School selectedSchool) {
		if (selectedSchool == null) {
			return false;
		}
		
		final Activity activity = controller.getMainActivity();
		
		//check if this is a white labeled school
		if (selectedSchool.premium_level == 3) {
			// With no Android app URL the dialog offers to mail support; otherwise it offers to
			// open that URL.
			if (Utils.isStringNullOrEmpty(selectedSchool.app_url_android)) {
				
				Runnable contactSupport = new Runnable() {@Override
					public void run() {
						controller.startMail(OLLAppConstants.getSupportEmail(activity));
					}};

				AndroidUtils.showYesNoDialogWithStrings(activity, null,
						activity.getString(R.string.cannot_select_white_labeled_school, selectedSchool.short_name),
						activity.getString(R.string.contact_support),
						activity.getString(R.string.cancel),
						true,
						contactSupport,
						null);
			}
			else {
				Runnable downloadCampusApp = new Runnable() {@Override
					public void run() {
						// Any failure while opening the URL is caught and printed, so the dialog
						// action cannot crash the app.
						try {
							controller.openUrlWithSystemDefault(selectedSchool.app_url_android);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}};
					
				AndroidUtils.showYesNoDialogWithStrings(activity, null,
						activity.getString(R.string.cannot_select_white_labeled_school, selectedSchool.short_name),
						activity.getString(R.string.download),
						activity.getString(R.string.cancel),
						true,
						downloadCampusApp,
						null);
			}
			
			// The school is refused whatever the user picks in the dialog; the dialog only offers
			// a way out.
			return false;
		}
		
		return true;
	}
	
}
