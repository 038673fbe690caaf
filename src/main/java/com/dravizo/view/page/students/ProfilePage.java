/*
 * Root page for the logged-in user's own profile. It hands layout and refresh work to a
 * ProfilePageDisplay and implements the edit and photo buttons. When the page is shown, it adds
 * one notification tag to the list of viewed notifications. Listeners redraw the display fully
 * when the session's user changes and lazily when the social-group list changes. BUILDER lets
 * PageFactory create the page from JSON parameters.
 */
package com.dravizo.view.page.students;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractRootPage;
import com.dravizo.view.page.userprofile.settings.EditProfileSubPage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Page of current logged in user's profile
 *
 */
public final class ProfilePage extends AbstractRootPage {
	
	/**
	 * Created in initComponents; the listeners registered there call into it.
	 */
	private ProfilePageDisplay profilePageDisplay;

	
	/**
	 * Constructor
	 * @param mainView Main View
	 */
	public ProfilePage(MainView mainView) {
		// Uses default page parameters when none are given.
		this(mainView, new PageParams());
	}
	
	/**
	 * Constructor
	 * @param mainView Main View
	 * @param params Page parameters
	 */
	public ProfilePage(MainView mainView, PageParams params) {
		super(mainView, params);
	}

	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.PROFILE;
	}

	
	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> viewedNotifications) {
		// Adds the friend-request-accepted tag, paired with -2, to the list the base page
		// collects.
		viewedNotifications.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.USER_FRIEND_REQUEST_ACCEPTED, Integer.valueOf(-2)));
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.page_profile;
	}

	
	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	

	@Override
	protected int getTitleStringResId() {
		return R.string.profile;
	}

	@Override
	protected void actionEditButton(OLLAUIActionListenerCallback callback) {
		// The edit page needs the school, so nothing opens while school info is missing.
		School school = this.controller.getModel().getSchoolInfo().getSchool();
		if (school != null) {
			this.parent.openPage(new EditProfileSubPage(this.mainView, school));
		}
		// The callback is completed whether or not the edit page was opened.
		callback.onUIActionCompleted();
	}

	@Override
	protected void actionPhotoButton(OLLAUIActionListenerCallback callback) {
		// Choices appear in the order added: profile picture, cover, the optional cover deletion,
		// then cancel.
		List<AndroidUtils.MultiChoiceDialogChoice> choices = new ArrayList<>();
		
		choices.add(new AndroidUtils.MultiChoiceDialogChoice(R.string.change_profile_picture, OLLAAppAction.DIALOG_OPTION_CHANGE_PROFILE_PICTURE, new Runnable() {
			@Override
			public void run() {
				ProfilePage.this.controller.selectPictureFromCameraOrGalery(2, true);
			}
		}));
		choices.add(new AndroidUtils.MultiChoiceDialogChoice(R.string.change_cover, OLLAAppAction.DIALOG_OPTION_CHANGE_COVER_PICTURE, new Runnable() {
			@Override
			public void run() {
				ProfilePage.this.controller.selectPictureFromCameraOrGalery(1);
			}
		}));
		
		User user = this.controller.getSessionManager().getCurrentUser();
		// Deleting the cover is offered only when there is a current user whose cover photo URL is
		// non-empty.
		if(user != null && !Utils.isStringNullOrEmpty(user.cover_photo_url)) {
			choices.add(new AndroidUtils.MultiChoiceDialogChoice(R.string.delete_cover, OLLAAppAction.DIALOG_OPTION_DELETE_COVER_PICTURE, new Runnable() {
				@Override
				public void run() {
					ProfilePage.this.controller.getWebserviceAPISubController().putCurrentUserCoverPicture("", null);
				}
			}));
		}
		
		// The cancel choice has no action.
		choices.add(new AndroidUtils.MultiChoiceDialogChoice(R.string.cancel, OLLAAppAction.DIALOG_CANCEL, null));

		AndroidUtils.showMultiChoiceDialog(this.controller.getMainActivity(), -1, choices);
		// The action is completed once the dialog is shown, before the user picks a choice.
		callback.onUIActionCompleted();
	}

	@Override
	public void initComponents(View mainLayout) {
		// The display must exist before the listeners below are added, since both listeners call
		// into it.
		this.profilePageDisplay = new ProfilePageDisplay(this.mainView, this);
		this.profilePageDisplay.initComponents(mainLayout);
		
		// A change of current user redraws the whole display.
		this.addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void currentUserChanged() {
				ProfilePage.this.profilePageDisplay.refreshUI();
			}
		});
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void socialGroupsListChanged() {
				// Group-list changes use the lazy refresh instead.
				ProfilePage.this.profilePageDisplay.refreshUILazy();
			}
		});
	}

	
	
	///////////////////////////////////
	//Builder
	
	public static final PageFactory.AbstractPageParams.AbstractPageBuilder<ProfilePage> BUILDER = new PageFactory.AbstractPageParams.AbstractPageBuilder<ProfilePage>() {
		
		@Override
		public ProfilePage buildPage(MainView mainController, PageFactory.AbstractPageParams<ProfilePage> pageParams) {
			// The cast expects the PageParams made by buildPageParams or the constructors; any
			// other params type would throw ClassCastException.
			return new ProfilePage(mainController, (PageParams) pageParams);
		}

		@Override
		public PageFactory.AbstractPageParams<ProfilePage> buildPageParams(JSONObject params) {
			return new PageParams(params);
		}
	};
	
	/**
	 * Adds no fields and relies only on the base class's empty and JSON constructors.
	 */
	private static class PageParams extends PageFactory.AbstractPageParams<ProfilePage> {
		public PageParams() {
			super();
		}

		public PageParams(JSONObject json) {
			super(json);
		}
	}
}
