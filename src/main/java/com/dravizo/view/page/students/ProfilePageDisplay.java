/*
 * Builds and refreshes the current user's profile page: a header with cover image, avatar, name,
 * status, shortcut rows and a friends label, placed above a pull-to-refresh list of that user's
 * friends. initComponents must run before anything else; it inflates the header, wires its click
 * handlers, creates the range-based friends adapter, registers session and model listeners and
 * starts the first refresh. refreshUI and refreshUILazy post work to the UI thread: the first
 * reloads the friends list and then the header, the second only the header. The static header
 * helpers take an otherUser flag so the same header can show another user, and then the shortcut
 * rows and friend actions are not added or made visible.
 */
package com.dravizo.view.page.students;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.RowLayout;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SLEDParams;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationInfo;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.events.MyAttendedEventsSubPage;
import com.dravizo.view.page.events.MyUpcomingEventsSubPage;
import com.dravizo.view.page.feed.FullImageDisplaySubPage;
import com.dravizo.view.page.feed.MyFeedPostsSubPage;
import com.dravizo.view.page.integration.IntegrationConfigPage;
import com.dravizo.view.page.schedule.subpage.schoolcourselist.SchoolCourseListSubPage;
import com.dravizo.view.page.userprofile.settings.UpdateStatusSubPage;
import com.dravizo.view.page.userprofile.userpage.UserSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

/**
 * Suppresses the lint warning for inflating a layout with a null root, which
 * createProfileHeaderView does.
 */
@SuppressLint("InflateParams")
public class ProfilePageDisplay {
	
	
	//Ui
	private ProfileHeaderView profileHeaderView;
	/**
	 * Assigned in initComponents; refreshUIRun and the item click handler dereference it, so they
	 * only work after initComponents has run.
	 */
	private PullToRefreshListViewContainer usersListView;
	//adapter
	private AbstractFeedArrayAdapter<User> usersListAdapter;
	
	
	//Controller & model
	private final MainView mainView;
	/**
	 * Taken from mainView once in the constructor and shared by every instance method and by the
	 * anonymous listeners created in initComponents.
	 */
	private final OLLController controller;
	//parent
	private final ProfilePage parent;
	
	/**
	 * Only stores references; no view is built here, so initComponents must be called before
	 * refreshUI or refreshUILazy.
	 */
	public ProfilePageDisplay(MainView mainView, ProfilePage parent){
		this.mainView = mainView;
		this.controller = this.mainView.getController();
		this.parent = parent;
	}
	
	/**
	 * Does nothing when no user is signed in, because there is no image URL to show.
	 */
	private void actionDisplayCoverPicture(){
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		if(currentUser == null){
			return;
		}
		
		// Falls back to the avatar when the cover URL is null or empty, so tapping the background
		// always opens some image; a user with only an avatar sees the avatar full size.
		String imageUrl = (currentUser.cover_photo_url == null || "".equals(currentUser.cover_photo_url))?currentUser.avatar_url:currentUser.cover_photo_url;
		
		FullImageDisplaySubPage subPage = new FullImageDisplaySubPage(this.mainView, imageUrl, true);
		parent.openPage(subPage);
	}
	
	private void actionDisplayProfilePicture(){
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		if(currentUser == null){
			return;
		}
		
		// Opens the full avatar URL, not the thumbnail URL that the header itself loads.
		FullImageDisplaySubPage subPage = new FullImageDisplaySubPage(this.mainView, currentUser.avatar_url, true);
		parent.openPage(subPage);
	}
	
	private void actionEditStatus(){
		// Hands the status text currently on screen to the editor as its starting value, so the
		// editor opens with what the header shows.
		parent.openPage(new UpdateStatusSubPage(this.mainView, this.profileHeaderView.statusTextView.getText().toString()));
	}
	
	private static void addHorizontalSeparatorViewToLinearLayout(OLLController controller, LinearLayout linearLayout){
		// Inflating with the container as parent but attachToRoot false lets the container's
		// layout params apply to the separator, and the next line attaches it explicitly.
		View separator = controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, linearLayout, false);
		linearLayout.addView(separator);
	}
	
	/**
	 * Adds a separator and then one row for an integration to the integration container; tapping
	 * the row opens the integration's config page with the same account and integration info.
	 */
	private static void addIntegrationRowRowToProfileOptionsLinearLayout(@NonNull final OLLController controller, @NonNull ProfileHeaderView profileHeaderView, @NonNull final AcademicAccountInfo courseAcademicAccountInfo, @NonNull final IntegrationInfo courseIntegrationInfo){
		addHorizontalSeparatorViewToLinearLayout(controller, profileHeaderView.integrationContainer);
		String text;
		String secondaryTitleText;
		AcademicAccount academicAccount = courseAcademicAccountInfo.getAcademicAccount();
		// show a different name for the access point, depending on whether the user is connected or not.
		if(academicAccount == null){
			text = controller.getMainActivity().getString(R.string.integration_connect_action_text, courseIntegrationInfo.integration_short_name);
			secondaryTitleText = null;
		} else {
			text = controller.getMainActivity().getString(R.string.integration_connected_status_text, courseIntegrationInfo.integration_short_name);
			secondaryTitleText = academicAccount.username;
		}
		OLLAOnClickListener integrationListener = new OLLAOnClickListener(OLLAAppAction.INTEGRATION_DETAILS) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				MainView mainView = controller.getMainView();
				mainView.openPage(new IntegrationConfigPage(mainView, courseAcademicAccountInfo, courseIntegrationInfo));
				callback.onUIActionCompleted();
			}
		};
		// The icon comes from the controller's integration icon lookup; the title is the connect
		// or connected text chosen above.
		addRowToProfileOptionsLinearLayout(controller, profileHeaderView.integrationContainer, OLLController.getIntegrationIcon(courseIntegrationInfo), text, secondaryTitleText, integrationListener);
	}
	
	/**
	 * Resolves the string resource into text and delegates to the String overload.
	 */
	private static void addRowToProfileOptionsLinearLayout(OLLController controller, LinearLayout linearLayout, int iconDrawableId, int titleTextId, OLLAOnClickListener listener) {
		addRowToProfileOptionsLinearLayout(controller, linearLayout, iconDrawableId, controller.getMainActivity().getString(titleTextId), listener);
	}
	
	private static void addRowToProfileOptionsLinearLayout(OLLController controller, LinearLayout linearLayout, int iconDrawableId, String title, OLLAOnClickListener listener) {
		// Wraps the drawable id as a loadable image and passes a null subtitle, so plain rows have
		// no long description.
		addRowToProfileOptionsLinearLayout(controller, linearLayout, new OLLLoadableImage(iconDrawableId), title, null, listener);
	}
	
	private static void addRowToProfileOptionsLinearLayout(OLLController controller, LinearLayout linearLayout, OLLLoadableImage iconImage, String title, String secondaryTitle, OLLAOnClickListener listener) {
		// Every plain option row uses the round medium layout with a 48-size icon and no icon
		// outline; the secondary title, when present, is shown as the long description.
		SLEDParams.Builder builder = new SLEDParams.Builder()
			.setLayout(RowLayout.MEDIUM_ROW_ROUND)
			.setIconSize(48)
			.setIconBackgroundOutline(false)
			.setIcon(iconImage)
			.setTitle(title)
			.setLongDescription(secondaryTitle);
		addRowToProfileOptionsLinearLayout(controller, linearLayout, builder, listener);
	}
	
	private static void addRowToProfileOptionsLinearLayout(OLLController controller, LinearLayout linearLayout, SLEDParams.Builder builder, OLLAOnClickListener listener) {
		// Passing null for the reused view and the parent makes a fresh row view each time, which
		// fits because the containers are cleared before every rebuild.
		View view = SimpleListElementDisplay.getViewForListAdapter(controller.getMainActivity(), null, null, builder);
		OLLRFBGDrawable.createSquareLightBgNoBorder(view);
		linearLayout.addView(view);
		view.setOnClickListener(listener);
	}
	
	/**
	 * Builds a row with a side hint into the my-app-things container. For example an unreadCount
	 * of 3 shows the two-digit counter text from AndroidUtils over a red circle, while 0 or a
	 * negative count shows no hint.
	 */
	private static void addRowToProfileOptionsLinearLayout(OLLController controller, ProfileHeaderView profileHeaderView, int iconDrawableId, int titleTextId, int unreadCount, OLLAOnClickListener listener) {
		OLLLoadableImage rightHintIcon = null;
		String hintText = null;
		if(unreadCount > 0){
			hintText = AndroidUtils.getUnreadCounter2DigitStrings(unreadCount);
			rightHintIcon = new OLLLoadableImage(R.drawable.red_circle_background);
		}
		
		SLEDParams.Builder builder = new SLEDParams.Builder()
		.setLayout(RowLayout.MEDIUM_ROW_ROUND_SIDE_HINT)
		.setIconSize(48)
		.setIconBackgroundOutline(false)
		.setIcon(new OLLLoadableImage(iconDrawableId))
		.setHintIcon(rightHintIcon)
		.setHintText(hintText)
		.setTitle(controller.getMainActivity().getString(titleTextId));
		addRowToProfileOptionsLinearLayout(controller, profileHeaderView.myAppThingsContainer, builder, listener);
	}
	
	/**
	 * Creates the header view used to display the current user informations.
	 * 
	 * This method should only be called on the ui thread
	 */
	public static ProfileHeaderView createProfileHeaderView(OLLController controller){
		// The header is inflated with no parent because the list view adds it later as a header
		// view.
		View view = controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_profile_header, null);
		ProfileHeaderView resultView = new ProfileHeaderView(view);
		// A white outline of width 2 is set on the avatar once here rather than on every header
		// update.
		resultView.profileImageView.getImageView().setOutlineColor(Color.WHITE);
		resultView.profileImageView.getImageView().setOutlineWidth(2);
		return resultView;
	}
	
	
	/**
	 * Holds the header's views, looked up once from the inflated layout. The private fields are
	 * still reached by the enclosing class, whose static helpers rebuild their contents.
	 */
	public static final class ProfileHeaderView {
		public final View view;
		public final View topContainer;
		public final WebImageView backgroundImageView;
		public final WebRoundImageView profileImageView;
		public final TextView nameTextView;
		
		public final View addFriendButtonContainer;
		public final Button addFriendButton;
		
		public final TextView statusTextView;
		
		public final View myProfileContainer;
		private final LinearLayout myAppThingsContainer;
		private final LinearLayout integrationContainer;
		private final TextView friendsSeparationTextView;
		private final View friendsSearchButton;
		private final LinearLayout friendsInviteContainer;
		
		public ProfileHeaderView(View v) {
			this.view = v;
			this.topContainer =  v.findViewById(R.id.component_profile_header_top_container);
			this.backgroundImageView = (WebImageView) v.findViewById(R.id.component_profile_header_background_imageview);
			this.profileImageView = (WebRoundImageView) v.findViewById(R.id.component_profile_header_profile_imageview);
			this.nameTextView = (TextView) v.findViewById(R.id.component_profile_header_name_textview);
			this.addFriendButtonContainer =  v.findViewById(R.id.component_profile_header_add_friend_button_container);
			this.addFriendButton = (Button) v.findViewById(R.id.component_profile_header_add_friend_button);
			this.statusTextView = (TextView) v.findViewById(R.id.component_profile_header_status_textview);
			this.myProfileContainer = v.findViewById(R.id.component_profile_header_my_profile_container);
			AndroidUtils.createDummyInterceptingClickListener(this.myProfileContainer);
			this.myAppThingsContainer = (LinearLayout) v.findViewById(R.id.component_profile_header_my_profile_my_app_things_container);
			this.integrationContainer = (LinearLayout) v.findViewById(R.id.component_profile_header_my_profile_integration_container);
			this.friendsSeparationTextView = (TextView) v.findViewById(R.id.component_profile_header_friends_separation_view);
			AndroidUtils.createDummyInterceptingClickListener(this.friendsSeparationTextView);
			this.friendsSearchButton = v.findViewById(R.id.component_profile_header_friends_search_button);
			this.friendsInviteContainer = (LinearLayout) v.findViewById(R.id.component_profile_header_friends_invite_container);
		}
		
		public View getView(){
			return this.view;
		}
		
		/**
		 * A count below 1, including 0 or a negative value, shows only the friends label; a count
		 * such as 12 appends " (12)" to it.
		 */
		public void setFriendsCount(Activity activity, int count){
			if(count < 1){
				this.friendsSeparationTextView.setText(activity.getString(R.string.friends));
			}else{
				this.friendsSeparationTextView.setText(activity.getString(R.string.friends)+" ("+count+")");
			}
		}
	}
	
	
	/**
	 * Redraws only the header from the session's current user and skips the friends list; it does
	 * nothing when no user is signed in.
	 */
	private void refreshUILazyRun(){
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		if(currentUser == null){
			return;
		}
		
		// Always passes false for otherUser because this page only shows the signed-in user.
		ProfilePageDisplay.updateHeaderView(this.controller, this.profileHeaderView, currentUser, false);
	}
	
	private void refreshUIRun(){
		// The list reload is requested first and the header is then redrawn from the session user.
		this.usersListAdapter.refreshMostRecent();
		this.refreshUILazyRun();
	}
	
	
	
	
	/**
	 * Can be used for any user, not only the signed-in one; otherUser true leaves out the personal
	 * shortcut rows and friend actions. The work is posted to the UI thread, so it may be called
	 * from any thread.
	 */
	public static void updateHeaderView(final OLLController controller, final ProfileHeaderView profileHeaderView, final User currentUser, final boolean otherUser){
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ProfilePageDisplay.updateHeaderViewRun(controller, profileHeaderView, currentUser, otherUser);
			}
		});
	}
	
	/**
	 * Rebuilds the shortcut rows, the integration rows and the invite row from scratch, then shows
	 * the shortcut container only if at least one row was added.
	 */
	private static void updateHeaderViewMyProfileContainerRun(final OLLController controller, final ProfileHeaderView profileHeaderView, boolean otherUser){
		//TODO optimize, creating new views each time
		profileHeaderView.myAppThingsContainer.removeAllViews();
		profileHeaderView.integrationContainer.removeAllViews();
		profileHeaderView.friendsInviteContainer.removeAllViews();
		// With no app configuration, the my-app-things rows are skipped but integration rows can
		// still be added.
		AppConfiguration appConfig = controller.getModel().getSchoolInfo().getAppConfiguration();
		// Stays true only if no branch below adds a row; for another user all three branches are
		// skipped, so the container is always hidden.
		boolean noOpenedPanelSubPage = true;
		if(!otherUser && appConfig != null) {
			OLLAOnClickListener postsListener = new OLLAOnClickListener(OLLAAppAction.VIEW_MY_POSTS) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					MainView mainView = controller.getMainView();
					mainView.openPage(new MyFeedPostsSubPage(mainView));
					callback.onUIActionCompleted();
				}
			};
			OLLAOnClickListener coursesListener = new OLLAOnClickListener(OLLAAppAction.VIEW_MY_COURSES) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					MainView mainView = controller.getMainView();
					mainView.openPage(new SchoolCourseListSubPage(mainView));
					callback.onUIActionCompleted();
				}
			};
			OLLAOnClickListener groupsListener = new OLLAOnClickListener(OLLAAppAction.VIEW_MY_GROUPS) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					MainView mainView = controller.getMainView();
					mainView.openPage(new MyGroupsSubPage(mainView));
					callback.onUIActionCompleted();
				}
			};
			OLLAOnClickListener upcomingEventsListener = new OLLAOnClickListener(OLLAAppAction.VIEW_MY_UPCOMING_EVENTS) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					MainView mainView = controller.getMainView();
					MyUpcomingEventsSubPage subPage = new MyUpcomingEventsSubPage(mainView);
					mainView.openPage(subPage);
					callback.onUIActionCompleted();
				}
			};
			OLLAOnClickListener attendedEventsListener = new OLLAOnClickListener(OLLAAppAction.VIEW_MY_ATTENDED_EVENTS) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					MainView mainView = controller.getMainView();
					MyAttendedEventsSubPage subPage = new MyAttendedEventsSubPage(mainView);
					mainView.openPage(subPage);
					callback.onUIActionCompleted();
				}
			};
			// Each row is preceded by a separator. The posts, groups, upcoming-events and
			// attended-events rows depend on school feature flags, while the courses row is added
			// whenever the configuration exists.
			if(controller.getModel().getSchoolInfo().isCampusWallEnabled()) {
				addHorizontalSeparatorViewToLinearLayout(controller, profileHeaderView.myAppThingsContainer);
				addRowToProfileOptionsLinearLayout(controller, profileHeaderView.myAppThingsContainer, R.drawable.flat_icon_my_posts, R.string.my_feed_posts, postsListener);
			}
			addHorizontalSeparatorViewToLinearLayout(controller, profileHeaderView.myAppThingsContainer);
			addRowToProfileOptionsLinearLayout(controller, profileHeaderView.myAppThingsContainer, R.drawable.my_profile_course, R.string.my_courses, coursesListener);
			if(controller.getModel().getSchoolInfo().isGroupWallEnabled()){
				addHorizontalSeparatorViewToLinearLayout(controller, profileHeaderView.myAppThingsContainer);
				// The group row's unread hint uses the unread counter kept in the model, so a
				// header refresh also updates that badge.
				int numGroupsWithNewContent = controller.getModel().getUnreadContentCounter().getCurrentCounterSGFeed();
				addRowToProfileOptionsLinearLayout(controller, profileHeaderView, R.drawable.my_profile_groups, R.string.my_groups, numGroupsWithNewContent, groupsListener);
			}
			if(controller.getModel().getSchoolInfo().isEventsEnabled()){
				addHorizontalSeparatorViewToLinearLayout(controller, profileHeaderView.myAppThingsContainer); //TODO can be improved (check hidden number of row above)
				addRowToProfileOptionsLinearLayout(controller, profileHeaderView.myAppThingsContainer, R.drawable.my_profile_upcoming_events, R.string.my_upcoming_events, upcomingEventsListener);
			}
			if(controller.getModel().getSchoolInfo().isAttendanceEnabled()){
				addHorizontalSeparatorViewToLinearLayout(controller, profileHeaderView.myAppThingsContainer); //TODO can be improved (check hidden number of row above)
				addRowToProfileOptionsLinearLayout(controller, profileHeaderView.myAppThingsContainer, R.drawable.my_profile_attended_events, R.string.my_attended_events, attendedEventsListener);
			}
			// Once the configuration branch ran, the courses row exists, so the container must be
			// shown.
			noOpenedPanelSubPage = false;
		}
		
		AcademicAccountInfo coursesAcademicAccountInfo = controller.getAcademicAccountManager().getCoursesAcademicAccountInfo();
		// The courses and events integrations are handled the same way: a row is added only when
		// integration info exists and the user is viewing their own profile.
		IntegrationInfo coursesIntegrationInfo = coursesAcademicAccountInfo.getIntegrationInfo();
		if(!otherUser && coursesIntegrationInfo != null){
			addIntegrationRowRowToProfileOptionsLinearLayout(controller, profileHeaderView, coursesAcademicAccountInfo, coursesIntegrationInfo); //TODO can be improved (check hidden number of row above)
			noOpenedPanelSubPage = false;
		}
		
		AcademicAccountInfo eventsAcademicAccountInfo = controller.getAcademicAccountManager().getEventsAcademicAccountInfo();
		IntegrationInfo eventsIntegrationInfo = eventsAcademicAccountInfo.getIntegrationInfo();
		if(!otherUser && eventsIntegrationInfo != null){
			addIntegrationRowRowToProfileOptionsLinearLayout(controller, profileHeaderView, eventsAcademicAccountInfo, eventsIntegrationInfo); //TODO can be improved (check hidden number of row above)
			noOpenedPanelSubPage = false;
		}
		
		// GONE rather than INVISIBLE, so an empty shortcut panel takes no space in the header.
		if(noOpenedPanelSubPage){
			profileHeaderView.myProfileContainer.setVisibility(View.GONE);
		}else{
			profileHeaderView.myProfileContainer.setVisibility(View.VISIBLE);
		}
		
		//friends
		if(!otherUser){
			profileHeaderView.friendsSearchButton.setVisibility(View.VISIBLE);
			profileHeaderView.friendsSearchButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SEARCH_HEADER_BUTTON) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					MainView mainView = controller.getMainView();
					mainView.openPage(new SearchStudentsSubPage(mainView));
					callback.onUIActionCompleted();
				}
			});
			
			profileHeaderView.friendsInviteContainer.setVisibility(View.VISIBLE);
			// The invite container was cleared earlier in this method, so it holds just this
			// separator and one invite row.
			addHorizontalSeparatorViewToLinearLayout(controller, profileHeaderView.friendsInviteContainer);
			OLLAOnClickListener inviteListener = new OLLAOnClickListener(OLLAAppAction.INVITE_FRIENDS_BUTTON) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					// The invite action is handed to the controller together with the callback.
					controller.actionInviteFriend(callback);
					callback.onUIActionCompleted();
				}
			};
			addRowToProfileOptionsLinearLayout(controller, profileHeaderView.friendsInviteContainer, R.drawable.flat_icon_invite, R.string.invite_friend, inviteListener);
		}
	}
	
	private static void updateHeaderViewRun(final OLLController controller, final ProfileHeaderView profileHeaderView, final User currentUser, boolean otherUser) {
		// Same cover fallback as the cover tap handler: an empty or missing cover URL uses the
		// avatar URL.
		String coverPhotoUrl = Utils.isStringNullOrEmpty(currentUser.cover_photo_url)?currentUser.avatar_url:currentUser.cover_photo_url;
		ViewGroup.LayoutParams layoutParams = profileHeaderView.topContainer.getLayoutParams();
		// The top area is at least half the smaller screen dimension. For a 1080 by 1920 screen,
		// min(540, 960) is 540, so a layout height of 300 grows to 540 while 700 stays 700.
		layoutParams.height = Math.max(layoutParams.height, Math.min(AndroidUtils.getScreenWidth(controller.getMainActivity())/2, AndroidUtils.getScreenHeight(controller.getMainActivity())/2));
		profileHeaderView.topContainer.setLayoutParams(layoutParams);
		
		ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) profileHeaderView.profileImageView.getLayoutParams();
		// Puts the avatar's top at the cover height minus half the avatar height, so its middle
		// lines up with the cover's bottom edge; with height 540 and an avatar of 100 the margin
		// is 490.
		marginLayoutParams.topMargin = layoutParams.height - (marginLayoutParams.height / 2);
		profileHeaderView.profileImageView.setLayoutParams(marginLayoutParams);
		
		profileHeaderView.backgroundImageView.setBitmapUrl(coverPhotoUrl);
		profileHeaderView.nameTextView.setText(currentUser.username);
		profileHeaderView.profileImageView.setBitmapUrl(currentUser.avatar_thumb_url);
		
		// Links in the status are clickable only for another user; on the signed-in user's profile
		// a tap on the status opens the status editor instead.
		profileHeaderView.statusTextView.setLinksClickable(otherUser);
		profileHeaderView.statusTextView.setText(currentUser.looking_for);
		// Only for another user is an empty status hidden; the signed-in user's status view keeps
		// its visibility so it can still be tapped to edit.
		if(otherUser) {
			profileHeaderView.statusTextView.setVisibility(Utils.isStringNullOrEmpty(currentUser.looking_for) ? View.GONE : View.VISIBLE);
		}
		updateHeaderViewMyProfileContainerRun(controller, profileHeaderView, otherUser);
		// Runs after the containers are rebuilt and sets the friends label from the user's friend
		// count.
		profileHeaderView.setFriendsCount(controller.getMainActivity(), currentUser.num_friends);
	}
	
	
	
	/**
	 * Must run once before any refresh; it sets the list view, header and adapter fields that
	 * refreshUIRun and the click handlers use.
	 */
	public void initComponents(View mainView){
		this.usersListView = (PullToRefreshListViewContainer) mainView.findViewById(R.id.page_students_pulllistview);
		
		//header view showing the current user
		this.profileHeaderView = createProfileHeaderView(this.controller);
		
		this.profileHeaderView.profileImageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.USER_PROFILE_VIEW_PROFILE_PICTURE) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionDisplayProfilePicture();
				callback.onUIActionCompleted();
			}
		});
		this.profileHeaderView.backgroundImageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.USER_PROFILE_VIEW_BACKGROUND_PICTURE) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionDisplayCoverPicture();
				callback.onUIActionCompleted();
			}
		});
		
		OLLRFBGDrawable.createSquareLightBgNoBorder(this.profileHeaderView.statusTextView);
		this.profileHeaderView.statusTextView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CHANGE_STATUS) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionEditStatus();
				callback.onUIActionCompleted();
			}
		});
		
		
		

		// Adding the header to the list view makes it scroll with the friend rows and occupy the
		// first list position.
		this.usersListView.getListView().addHeaderView(this.profileHeaderView.getView());
	
	
		//create the adapter for the user list on this page
		this.usersListAdapter = new AbstractFeedArrayAdapter<User>(this.mainView.getController().getMainActivity(), this.usersListView) {
			@Override
			protected View createView(int position, User user, ViewGroup container, View convertView) {
				// Row views are built by the shared user element display, which receives
				// convertView so recycled rows can be reused.
				return OLLListElementDisplay.getViewForUser(controller, convertView, container, user);
			}
			
			@Override
			protected void refreshQuery(final int start, final int end, final Runnable preRunnable, final Runnable postRunnable) {
				// Asks for the signed-in user's friends in the start to end range and passes the
				// result, along with both runnables, back to the adapter through queryResult.
				controller.getWebserviceAPISubController().getUserFriends(controller.getCurrentAppUserId(), controller.getCurrentAppUserId(), start, end, new GetRequestCallBack<ResourcesListResource<User>>(){
					@Override
					protected void requestResult(ResourcesListResource<User> resource) {
						queryResult(start, end, preRunnable, postRunnable, resource);
					}

				});
			}
			
			@Override
			protected int getObjectId(User user) {
				// The user id is the identity the adapter uses for each row.
				return user.id;
			}
			
			@Override
			@Nullable
			protected Integer getPositionAfterClearRefresh() {
				// No position is given to the adapter after a clear refresh.
				return null;
			}
			
			@Override
			protected boolean isIgnoredObject(User user) {
				// Hides the signed-in user from their own friends list; with no session user the
				// adapter's default rule decides.
				User currentUser = ProfilePageDisplay.this.controller.getSessionManager().getCurrentUser();
				if(currentUser == null){
					return super.isIgnoredObject(user);
				}
				return user != null && user.id == currentUser.id;
			}
		};
		this.usersListView.setAdapter(this.usersListAdapter);
		
		
		//friends list item click
		this.usersListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
				// Asking the list view rather than the adapter accounts for the header offset; the
				// header position carries no data item, so a tap on it yields null and is skipped.
				User user = (User) ProfilePageDisplay.this.usersListView.getListView().getItemAtPosition(position);
				if(user != null){
					UserSubPage.openUserSubPage(ProfilePageDisplay.this.mainView, user.id);
					// The completion callback gets the opened user's id and is only called when a
					// user row was tapped.
					callback.onUIActionCompleted(user.id);
				}
			}
		});
		
		
		// Any change of the session's current user reloads both the list and the header.
		this.parent.addSessionManagerListener(new OLLSessionManagerAdapter(){
			@Override
			public void currentUserChanged() {
				refreshUI();
			}
		});
		
		this.parent.addModelListener(new OLLModelAdapter(){
			@Override
			public void onPushNotificationReceived(PushNotification pushNotification) {
				// Only these two notification types trigger a refresh; every other push
				// notification is ignored here.
				if(pushNotification.type == 201
						|| pushNotification.type == 211) {
					refreshUI();
				}
			}
		});
		
		// The first load runs after the listeners are registered.
		this.refreshUI();
	}
	
	
	
	/**
	 * Posts a full refresh, friends list then header, to the UI thread so it can be called from
	 * listener callbacks on any thread.
	 */
	void refreshUI() {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshUIRun();
			}
		});
	}
	
	/**
	 * Posts a header-only refresh, with no friends request, to the UI thread.
	 */
	void refreshUILazy() {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshUILazyRun();
			}
		});
	}
}
