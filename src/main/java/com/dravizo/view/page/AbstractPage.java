/*
 * Base class for a full-screen page shown inside the main view's pages container. getView inflates
 * the page layout once, then wires the shared header (title, branding colour, header buttons whose
 * analytics-tagged click listeners forward to overridable action methods) and then the subclass's
 * own components. Listeners registered through the add*Listener methods are recorded so kill() can
 * unregister them, and the killed flag, checked under the page's own lock, blocks registrations
 * after that. Work posted through runOnUiThreadAfterViewAdded waits until viewAdded() is called,
 * and refreshUI collapses overlapping refresh requests into at most one extra run. Navigation and
 * visibility helpers post their work to the UI thread, so they can be called from any thread.
 */
package com.dravizo.view.page;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.dravizo.OLLAndroidUtils;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.map.LocationFinderListener;
import com.dravizo.controller.service.schedule.listener.OLLScheduleListener;
import com.dravizo.controller.service.session.listener.OLLSessionManagerListener;
import com.dravizo.controller.service.settings.OLLSettingsListener;
import com.dravizo.model.listener.OLLModelListener;
import com.dravizo.utils.Callback;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.MainViewPagesContainer;
import com.dravizo.view.PageFactory;
import com.dravizo.view.uidatainfo.UITitleSearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract Page is the class responsible for
 * the single task of displaying a full screen view on the screen
 * 
 *
 */
public abstract class AbstractPage {
	
	/**
	 * Animation codes returned by getInAnimation and getOutAnimation; by default a page slides up
	 * when opened and slides down when closed.
	 */
	public static final int ANIMATION_BOTH_PAGES_SLIDE_LEFT = 0;
	public static final int ANIMATION_BOTH_PAGES_SLIDE_RIGHT = 1;
	public static final int ANIMATION_TOP_PAGE_SLIDES_UP = 2;
	public static final int ANIMATION_TOP_PAGE_SLIDES_DOWN = 3;
	public static final int ANIMATION_TOP_PAGE_FADE = 4;
	/**
	 * Protected, so only subclasses and this package can use it, for example as the return value
	 * of an overridden animation getter.
	 */
	protected static final int ANIMATION_NONE = -1;
	
	public static final long PAGE_ANIMATION_DURATION = 300;
	
	
	// Objects
	protected final OLLController controller;
	/**
	 * Both the main view and its pages container are read once in the constructor; parent receives
	 * every open and close request from this page.
	 */
	protected final MainView mainView;
	protected final MainViewPagesContainer parent;
	
	// Param with which the page was initially instanced
	private final PageFactory.AbstractPageParams pageInitialParams;
	
	// container of all listeners that were added
	// these listeners will be automatically removed
	// when the page is killed
	private final List<OLLActivityListener> activityListenerList;
	/**
	 * Each list mirrors registrations made on a controller service through the matching add
	 * method, so that kill() can walk it and unregister every entry.
	 */
	private final List<OLLSessionManagerListener> sessionManagerListenerList;
	private final List<OLLModelListener> modelListenerList;
	private final List<OLLScheduleListener> scheduleListenerList;
	private final List<OLLSettingsListener> settingsListenerList;
	
	// list of runnable that have to run after the view was added
	private final List<Runnable> viewAddedPendingRunnables;
	/**
	 * Guarded by viewAddedMutex; once true, runnables passed to runOnUiThreadAfterViewAdded are
	 * posted right away instead of being queued.
	 */
	private boolean viewAddedDone;
	
	// was the page killed yet
	// should not do anything in method if killed == true
	protected boolean killed;
	
	
	// Components
	
	protected View view;
	/**
	 * Explicit full-screen flag; isFullScreen also reports true whenever a close button exists in
	 * the layout.
	 */
	private boolean fullscreen;
	
	/**
	 * The header fields below stay null when the layout has no view with the matching id, and
	 * every helper that touches one checks for null first.
	 */
	private View titleViewContainer;
	private TextView titleView;
	
	private View closeButton;
	private View backButton;
	
	private View editButton;
	private View settingsButton;
	private View shareButton;
	private View validateButton;
	private View moreButton;
	private View addButton;
	
	private View searchButton;
	/**
	 * When set, interceptBackButtonAction asks it whether the page handles the back action itself.
	 */
	private UITitleSearchInfo titleSearchInfo = null;
	
	private View contextButton;
	
	private View headerWaitView;
	private View waitView;
	
	/**
	 * When non-null, it overrides the title resource id in getTitleString.
	 */
	private String titleString;
	
	/**
	 * refreshUIMutex guards both flags below; refreshUIInProgress is true while a refresh chain is
	 * running, and refreshUIQueued records that at least one more refresh was requested during it.
	 */
	private final Object refreshUIMutex = new Object();
	private boolean refreshUIInProgress;
	private boolean refreshUIQueued;
	
	/**
	 * Default is NONE, returned by getMultiPaneMode unless a subclass overrides it.
	 */
	public static enum MultiPaneMode {
		NONE, ALWAYS, ON_SUBPAGE_OPEN
	}
	
	
	// ===========================================
	// Initialization
	// ===========================================
	
	/**
	 * The Constructor
	 * 
	 * @param mainView
	 */
	AbstractPage(@NonNull MainView mainView) {
		// With no params, getPageParams returns null for this page.
		this(mainView, null);
	}
	
	/**
	 * The Constructor
	 * 
	 * @param mainView
	 * @param pageInitialParams
	 */
	AbstractPage(@NonNull MainView mainView, PageFactory.AbstractPageParams pageInitialParams) {
		
		// init fields
		this.fullscreen = false;
		// A new page is not killed, has no view yet, and has no refresh in progress or queued.
		this.killed = false;
		this.view = null;
		this.closeButton = null;
		this.backButton = null;
		this.titleString = null;
		this.refreshUIInProgress = false;
		this.refreshUIQueued = false;
		this.viewAddedDone = false;
		
		this.pageInitialParams = pageInitialParams;
		
		this.mainView = mainView;
		// mainView must be non-null here because the controller and pages container are taken from
		// it immediately.
		this.controller = this.mainView.getController();
		this.parent = this.mainView.getPagesContainer();
		
		// Lists start empty and only grow while the page is not killed.
		this.activityListenerList = new ArrayList<>();
		this.sessionManagerListenerList = new ArrayList<>();
		this.modelListenerList = new ArrayList<>();
		this.scheduleListenerList = new ArrayList<>();
		this.settingsListenerList = new ArrayList<>();
		
		this.viewAddedPendingRunnables = new ArrayList<>();
	}
	
	
	// ===========================================
	// Getters
	// ===========================================
	
	public String getPageUniqueID() {
		// the layout id of the page is used as its unique id
		return Integer.toString(getLayoutID());
	}
	
	/**
	 * Returns the params given at construction, which may be null.
	 */
	public PageFactory.AbstractPageParams getPageParams() {
		return pageInitialParams;
	}
	
	/**
	 * @return the page animation to use when opening the page
	 */
	public int getInAnimation() {
		return ANIMATION_TOP_PAGE_SLIDES_UP;
	}
	
	/**
	 * @return the page animation to use when closing the page
	 */
	public int getOutAnimation() {
		return ANIMATION_TOP_PAGE_SLIDES_DOWN;
	}
	
	public MultiPaneMode getMultiPaneMode() {
		return MultiPaneMode.NONE;
	}
	
	/**
	 * Get the title view if there is one
	 * Can be null
	 * @return
	 */
	public TextView getTitleView() {
		// Null until getView has run, and still null if the layout has no header title text view.
		return this.titleView;
	}
	
	/**
	 * Also serves as the page's unique id, so two pages with the same layout report the same id.
	 */
	protected abstract int getLayoutID();
	
	/**
	 * Get the View associated with the AbstractPage
	 * 
	 * @return the view representing the page
	 */
	public final View getView() {
		// only need to create the view once
		if (this.view == null) {
			
			// create the view using the layout id provided
			LayoutInflater inflater = this.controller.getMainActivity().getLayoutInflater();
			// Inflating with a null root means the layout params declared on the root element are
			// not applied; this.view is assigned before the init calls because getTitleString
			// reads its context.
			this.view = inflater.inflate(this.getLayoutID(), null);
			
			// initialize common listeners and items
			this.initCommonComponents(this.view);
			
			// initialize overriding page specific components and listeners
			this.initComponents(this.view);
			
			// do not let click pass through the page if the click was not caught by listeners
			AndroidUtils.createDummyInterceptingClickListener(this.view);
		}
		
		// Later calls return the same instance without re-running the init steps.
		return this.view;
	}
	
	public final void applySoftInputMode() {
		// Applied to the whole activity window, so it stays in effect until another page applies
		// its own mode.
		this.controller.getMainActivity().getWindow().setSoftInputMode(this.getSoftInputMode());
	}
	
	protected int getSoftInputMode() {
		// Default resizes the window when the soft keyboard opens.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
	}
	
	/**
	 * Runs before the subclass's initComponents, so subclasses can rely on the header fields being
	 * set.
	 */
	protected final void initCommonComponents(View _parentView) {
		
		// apply branding to page title
		this.titleViewContainer = _parentView.findViewById(R.id.component_header_container);
		if (this.titleViewContainer != null) {
			// A transparent title view gets the transparent colour; otherwise the container takes
			// the title bar branding colour.
			if (this.isTitleViewTransparent()) {
				this.titleViewContainer.setBackgroundColor(AndroidUtils.getColor(this.controller.getMainActivity(), R.color.transparent));
			} else {
				this.titleViewContainer.setBackgroundColor(AppBranding.getBrandingColorForTitleBar(this.controller.getMainActivity()));
			}
		}
		this.titleView = (TextView) _parentView.findViewById(R.id.header_title_textview);
		if (this.titleView != null) {
			// If no title is available, the text already set in the layout stays.
			String title = getTitleString();
			if (title != null) {
				this.titleView.setText(title);
			}
		}
		
		View waitView = _parentView.findViewById(R.id.page_wait_component);
		if (waitView != null) {
			// Assigned only when found, so a layout without a wait component leaves waitView null.
			this.waitView = waitView;
		}
		
		this.initHeaderButtonListeners(_parentView);
	}
	
	protected String getTitleString() {
		
		// An explicit title string wins; otherwise the resource id is used, with -1 meaning no
		// title. For example, with the default resource id of -1 and no title string set, the
		// result is null.
		if (this.titleString == null) {
			int resId = getTitleStringResId();
			// Reads this.view, so this must only run after the view has been inflated.
			return (resId == -1 ? null : this.view.getContext().getString(resId));
		} else {
			return this.titleString;
		}
	}
	
	protected int getTitleStringResId() {
		// Default -1 means the page has no title resource.
		return -1;
	}
	
	/**
	 * Called once from getView, right after the common components have been set up.
	 */
	protected abstract void initComponents(View _parentView);
	
	
	/**
	 * Each header button found by id gets an OLLAOnClickListener tagged with an analytics action
	 * that forwards the click and its callback to an overridable action method; ids missing from
	 * the layout are skipped.
	 */
	private void initHeaderButtonListeners(View _parentView) {
		
		this.backButton = _parentView.findViewById(R.id.header_back_button);
		if (this.backButton != null) {
			this.backButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.BACK_CLOSE_BUTTON) {
				
				@Override
				public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
					actionBackButton(_callback);
				}
				
			});
		}
		
		this.closeButton = _parentView.findViewById(R.id.header_close_button);
		if (this.closeButton != null) {
			this.closeButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.BACK_CLOSE_BUTTON) {
				
				@Override
				public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
					actionCloseButton(_callback);
				}
				
			});
		}
		
		this.editButton = _parentView.findViewById(R.id.header_edit_button);
		if (this.editButton != null) {
			this.editButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.EDIT_HEADER_BUTTON) {
				
				@Override
				public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
					actionEditButton(_callback);
				}
				
			});
		}
		
		this.settingsButton = _parentView.findViewById(R.id.header_settings_button);
		if (this.settingsButton != null) {
			this.settingsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SETTINGS_BUTTON) {
				
				@Override
				public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
					actionSettingsButton(_callback);
				}
				
			});
		}
		
		this.shareButton = _parentView.findViewById(R.id.header_share_button);
		if (this.shareButton != null) {
			this.shareButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SHARE_BUTTON) {
				
				@Override
				public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
					actionShareButton(_callback);
				}
				
			});
		}
		
		this.validateButton = _parentView.findViewById(R.id.header_validate_button);
		if (this.validateButton != null) {
			this.validateButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SAVE_BUTTON) {
				
				@Override
				public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
					actionValidateButton(_callback);
				}
				
			});
		}
		
		this.contextButton = _parentView.findViewById(R.id.header_context_button);
		if (this.contextButton != null) {
			this.contextButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.MORE_OPTIONS_TOP) {
				
				@Override
				public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
					actionContextButton(_callback);
				}
				
			});
		}
		
		this.searchButton = _parentView.findViewById(R.id.header_search_button);
		if (this.searchButton != null) {
			this.searchButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SEARCH_HEADER_BUTTON) {
				
				@Override
				public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
					actionSearchButton(_callback);
				}
				
			});
		}
		
		this.addButton = _parentView.findViewById(R.id.header_add_button);
		if (this.addButton != null) {
			this.addButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ADD_BUTTON) {
				
				@Override
				public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
					actionAddButton(_callback);
				}
				
			});
		}
		
		this.moreButton = _parentView.findViewById(R.id.header_more_button);
		if (this.moreButton != null) {
			// This listener is tagged with the remove action, and setRemoveButtonVisible controls
			// this same button.
			this.moreButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.REMOVE_BUTTON) {
				
				@Override
				public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
					actionMoreButton(_callback);
				}
				
			});
		}
		
		// Stored without a click listener; it is only shown or hidden through
		// setHeaderWaitViewVisible.
		this.headerWaitView = _parentView.findViewById(R.id.header_wait_view);
		
		// The photo, help and skip buttons are not kept in fields, so no visibility helper exists
		// for them.
		View photoButton = _parentView.findViewById(R.id.header_photo_button);
		if (photoButton != null) {
			photoButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.HEADER_PHOTO) {
				
				@Override
				public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
					actionPhotoButton(_callback);
				}
				
			});
		}
		
		View helpButton = _parentView.findViewById(R.id.header_help_button);
		if (helpButton != null) {
			helpButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.HELP) {
				
				@Override
				public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
					actionHelpButton(_callback);
				}
				
			});
		}
		
		View skipTextButton = _parentView.findViewById(R.id.header_skip_text_button);
		if (skipTextButton != null) {
			skipTextButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SKIP) {
				
				@Override
				public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
					actionSkipTextButton(_callback);
				}
				
			});
		}
	}
	
	// ===========================================
	// Listeners Lists & Update
	// ===========================================
	
	protected synchronized void addActivityListener(OLLActivityListener _activityListener) {
		// Synchronized on the page, the same lock kill() uses, so once kill() has set killed no
		// new listener is recorded or registered.
		if (this.killed == false) {
			this.activityListenerList.add(_activityListener);
			this.controller.getMainActivity().addOLLActivityListener(_activityListener);
		}
	}
	
	protected void addLocationListener(LocationFinderListener _locationGetter) {
		// Shorthand for no map, not a user action and no permission result callback.
		this.addLocationListener(_locationGetter, null);
	}
	
	protected void addLocationListener(LocationFinderListener _locationGetter, @Nullable GoogleMap _googleMap) {
		this.addLocationListener(_locationGetter, false, _googleMap, null);
	}
	
	/**
	 * The first runnable reports true to the optional callback and registers the listener; the
	 * second only reports false.
	 */
	protected void addLocationListener(final LocationFinderListener _locationGetter, boolean _isUserAction, @Nullable final GoogleMap _googleMap, final Callback<Boolean> _permissionRequestResultCallback) {
		// request the location permission before adding the listener
		this.controller.getMainActivity().getPermissionsManager().runActionWithPermission(1, _isUserAction, new Runnable() {
			
			@Override
			public void run() {
				
				if (_permissionRequestResultCallback != null) {
					_permissionRequestResultCallback.result(true);
				}
				
				// Locks the page so the killed check cannot interleave with kill(); the location
				// listener is not stored in any of the page's lists.
				synchronized (AbstractPage.this) {
					if (AbstractPage.this.killed == false) {
						
						// The map's location display is only enabled when a map was given and the
						// page is still alive.
						if (_googleMap != null) {
							// enable google map location 
							OLLAndroidUtils.enableGoogleMapLocation(AbstractPage.this.controller.getMainActivity(), _googleMap);
						}
						
						// add the listener
						try {
							AbstractPage.this.controller.getMainActivity().getService().getMapManager().requestLocationUpdates(2, _locationGetter);
						} catch (Throwable e) {
							// Any failure while registering is printed and swallowed, so it does
							// not reach the permissions manager.
							e.printStackTrace();
						}
					}
				}
				
			}
		}, new Runnable() {
			
			@Override
			public void run() {
				if (_permissionRequestResultCallback != null) {
					_permissionRequestResultCallback.result(false);
				}
			}
		});
		
	}
	
	/**
	 * Like the other add methods, this records the listener for kill() and then registers it with
	 * the controller's service, but only while the page is not killed.
	 */
	public synchronized void addModelListener(OLLModelListener _modelListener) {
		if (this.killed == false) {
			this.modelListenerList.add(_modelListener);
			this.controller.getModel().addOLLModelListener(_modelListener);
		}
	}
	
	public synchronized void addScheduleListener(OLLScheduleListener _scheduleListener) {
		if (this.killed == false) {
			this.scheduleListenerList.add(_scheduleListener);
			this.controller.getScheduleManager().addScheduleListener(_scheduleListener);
		}
	}
	
	public synchronized void addSessionManagerListener(OLLSessionManagerListener _sessionManagerListenerList) {
		if (this.killed == false) {
			this.sessionManagerListenerList.add(_sessionManagerListenerList);
			this.controller.getSessionManager().addSessionManagerListener(_sessionManagerListenerList);
		}
	}
	
	public synchronized void addSettingsListener(OLLSettingsListener _settingsListener) {
		if (this.killed == false) {
			this.settingsListenerList.add(_settingsListener);
			this.controller.getSettingsManager().addOLLSettingsListener(_settingsListener);
		}
	}
	
	// ===========================================
	// Display & Life Cycle
	// ===========================================
	
	/**
	 * Called when the view has been effectively added to the view hierarchy.
	 */
	public void viewAdded() {
		
		// Shares a lock with runOnUiThreadAfterViewAdded, so each runnable is either queued before
		// this flush or posted directly afterwards, never lost.
		synchronized (this.viewAddedMutex) {
			
			this.viewAddedDone = true;
			
			// Pending runnables are posted to the UI thread in the order they were queued.
			for (Runnable runnable : this.viewAddedPendingRunnables) {
				this.controller.getMainActivity().runOnUiThread(runnable);
			}
			
			// Cleared so a second viewAdded() call does not post them again.
			this.viewAddedPendingRunnables.clear();
		}
	}
	
	/**
	 * Called when the view is displayed on screen.
	 */
	public void viewDisplayed() {
		
		// hide potential notification for this page
		this.hideViewedNotification();
	}
	
	/**
	 * Collects the tag and id pairs a subclass reports and hides each notification, using the
	 * tag's enum name as the notification tag.
	 */
	private void hideViewedNotification() {
		
		List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> viewedNotificationList = new ArrayList<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>>();
		
		this.getViewedNotification(viewedNotificationList);
		
		for (Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer> tuple : viewedNotificationList) {
			OLLNotificationsManager.NotificationsTag tag = tuple.get1();
			Integer notificationID = tuple.get2();
			
			OLLNotificationsManager.hideNotification(this.controller.getMainActivity(), tag.name(), notificationID);
		}
	}
	
	/**
	 * Get the list of tag+notificationID that must be hidden when that page is displayed
	 * @param _viewedNotificationList
	 */
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> _viewedNotificationList) {
		// by default don't hide anything
	}
	
	/**
	 * Performed after the view has effectively been removed
	 */
	public void viewRemoved() {
		
		// hide soft keyboard if it was opened
		AndroidUtils.hideSoftKeyboard(this.controller.getMainActivity(), this.view);
	}
	
	/**
	 * Default is a no-op hook for subclasses.
	 */
	public void viewAnimationRemovalOver() {
		// Called when the removal animation of the view is over
		
		// do nothing by default
	}
	
	/**
	 * @return true if the close button or the back button is visible
	 */
	public boolean canBeClosedWithBackButton() {
		// True if either header button is present and currently VISIBLE; a hidden or absent button
		// does not count.
		return (this.closeButton != null && this.closeButton.getVisibility() == View.VISIBLE) || (this.backButton != null && this.backButton.getVisibility() == View.VISIBLE);
	}
	
	/**
	 * if this method return true, the page is responsible for handling the back button action
	 * @return
	 */
	public boolean interceptBackButtonAction() {
		// Without title search info the page never intercepts the back action.
		return this.titleSearchInfo != null && this.titleSearchInfo.interceptBackButtonAction();
	}
	
	/**
	 * called when the header back button is pressed
	 * @param _callback
	 */
	void actionBackButton(OLLAUIActionListenerCallback _callback) {
		// do nothing
	}
	
	/**
	 * The back and close actions are package-private, so only pages in this package can override
	 * them; every action method defaults to doing nothing.
	 */
	void actionCloseButton(OLLAUIActionListenerCallback _callback) {
		// do nothing
	}
	
	protected void actionValidateButton(OLLAUIActionListenerCallback _callback) {
		// do nothing
	}
	
	protected void actionEditButton(OLLAUIActionListenerCallback _callback) {
		// do nothing
	}
	
	protected void actionSearchButton(OLLAUIActionListenerCallback _callback) {
		// do nothing
	}
	
	protected void actionSettingsButton(OLLAUIActionListenerCallback _callback) {
		// do nothing
	}
	
	protected void actionShareButton(OLLAUIActionListenerCallback _callback) {
		// do nothing
	}
	
	/**
	 * Called when the context button is pressed
	 * 
	 * @param _callback
	 */
	protected void actionContextButton(OLLAUIActionListenerCallback _callback) {
		// do nothing
	}
	
	protected void actionAddButton(OLLAUIActionListenerCallback _callback) {
		// do nothing
	}
	
	protected void actionMoreButton(OLLAUIActionListenerCallback _callback) {
		// do nothing
	}
	
	protected void actionPhotoButton(OLLAUIActionListenerCallback _callback) {
		// do nothing
	}
	
	protected void actionSkipTextButton(OLLAUIActionListenerCallback _callback) {
		// do nothing
	}
	
	protected void actionHelpButton(OLLAUIActionListenerCallback _callback) {
		// do nothing
	}
	
	// ===========================================
	// Page Change
	// ===========================================
	
	/**
	 * Closes this page on the UI thread
	 */
	public void closeSubPage() {
		// Posted to the UI thread, so it returns before the container has closed the page.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				parent.closeSubPage(AbstractPage.this);
			}
			
		});
	}
	
	/**
	 * Called when the subpage must be closed without any animation
	 */
	public void closeSubPageWithoutAnimation() {
		// Same as closeSubPage, but delegates to the container's no-animation close.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				parent.closeSubPageWithoutAnimation(AbstractPage.this);
			}
			
		});
	}
	
	/**
	 * Open the provided page
	 * @param _page
	 */
	public final void openPage(final AbstractPage _page) {
		// Final; the opening is posted to the UI thread and done by the shared container.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				parent.openPage(_page);
			}
			
		});
	}
	
	/**
	 * Method called as soon the page is killed
	 * Remove all listeners
	 */
	public synchronized void kill() {
		
		// Set first so that, once this lock is released, every later add call is rejected; the
		// lists are not cleared, so a second kill() repeats the removals.
		this.killed = true;
		
		// remove listeners
		for (OLLActivityListener l : this.activityListenerList) {
			this.controller.getMainActivity().removeOLLActivityListener(l);
		}
		
		for (OLLSessionManagerListener l : this.sessionManagerListenerList) {
			this.controller.getSessionManager().removeSessionManagerListener(l);
		}
		
		for (OLLModelListener l : this.modelListenerList) {
			this.controller.getModel().removeOLLModelListener(l);
		}
		
		for (OLLScheduleListener l : this.scheduleListenerList) {
			this.controller.getScheduleManager().removeScheduleListener(l);
		}
		
		for (OLLSettingsListener l : this.settingsListenerList) {
			this.controller.getSettingsManager().removeOLLSettingsListener(l);
		}
	}
	
	public boolean isKilled() {
		// Read without the page lock.
		return this.killed;
	}
	
	public final boolean isFullScreenAndOverridesMultiPane() {
		// Requires both the full-screen state and the subclass opting in through
		// isFullScreenOverridesMultiPane.
		return this.isFullScreen() && this.isFullScreenOverridesMultiPane();
	}
	
	protected boolean isFullScreenOverridesMultiPane() {
		return false;
	}
	
	/**
	 * A layout with a close button counts as full screen even if the button is hidden.
	 */
	public boolean isFullScreen() {
		// also consider the page as full screen if it has a close button
		return this.fullscreen || this.closeButton != null;
	}
	
	/**
	 * @param _fullScreen the fullScreen to set
	 */
	public void setFullScreen(boolean _fullScreen) {
		
		// No work when the value does not change.
		if (this.fullscreen != _fullScreen) {
			this.fullscreen = _fullScreen;
			
			// The margin is only updated when the view exists and is attached; otherwise only the
			// flag is stored.
			if (this.view != null) {
				if (this.view.getParent() != null) {
					// Assumes the page view's layout params are FrameLayout params.
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.view.getLayoutParams();
					if (params != null) {
						if (_fullScreen) {
							// Full screen takes no bottom margin; otherwise the margin equals the
							// tabs container height so the tabs stay visible.
							params.bottomMargin = 0;
						} else {
							// leave room for the tabs container
							params.bottomMargin = this.controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.main_view_tabs_container_height);
						}
						this.view.setLayoutParams(params);
					}
				}
			}
		}
	}
	
	public boolean isTransparent() {
		// a page is not transparent by default
		return false;
	}
	
	public boolean isTitleViewTransparent() {
		// the title view is not transparent by default
		return false;
	}
	
	/**
	 * Hook run on the UI thread for each refresh; default does nothing.
	 */
	protected void refreshUIRun() {
		// called when refreshing the UI
		// by default, do nothing
	}
	
	/**
	 * For example, if call A starts a refresh and calls B and C arrive before it ends, both only
	 * set refreshUIQueued; when A's refresh ends, one more refresh runs, and when that one ends
	 * with nothing queued, refreshUIInProgress goes back to false.
	 */
	public void refreshUI() {
		
		synchronized (this.refreshUIMutex) {
			
			if (this.refreshUIInProgress) {
				this.refreshUIQueued = true;
				return;
			}
			
			this.refreshUIInProgress = true;
		}
		
		// Called outside the lock, so the mutex is never held while the refresh is posted or run.
		this.refreshUIImpl(new Runnable() {
			
			@Override
			public void run() {
				
				// if the UI is queued
				// kick of the refresh UI again after the thread was done
				boolean queued = false;
				
				synchronized (AbstractPage.this.refreshUIMutex) {
					
					if (AbstractPage.this.refreshUIQueued) {
						AbstractPage.this.refreshUIQueued = false;
						queued = true;
					} else {
						AbstractPage.this.refreshUIInProgress = false;
					}
				}
				
				if (queued) {
					// Reuses this same end runnable, so the rerun finishes through the same queued
					// check.
					AbstractPage.this.refreshUIImpl(this);
				}
			}
		});
	}
	
	private final Object viewAddedMutex = new Object();
	
	/**
	 * Lets a subclass schedule UI work that must wait until the view has been added to the
	 * hierarchy.
	 */
	protected final void runOnUiThreadAfterViewAdded(@NonNull Runnable _runnable) {
		
		synchronized (this.viewAddedMutex) {
			
			if (this.viewAddedDone) {
				// the view was already added, run it right away on the UI thread
				this.controller.getMainActivity().runOnUiThread(_runnable);
			} else {
				this.viewAddedPendingRunnables.add(_runnable);
			}
		}
		
	}
	
	/**
	 * An override must run _refreshEndRunnable once its refresh is finished; if it never does,
	 * refreshUIInProgress stays true and later refreshUI calls only set the queued flag.
	 */
	protected void refreshUIImpl(Runnable _refreshEndRunnable) {
		// post the update on the UI thread
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				refreshUIRun();
				// Runs only after refreshUIRun returns; if refreshUIRun throws, the end runnable
				// is skipped.
				_refreshEndRunnable.run();
			}
		});
	}
	
	// ===========================================
	// Helper Methods
	// ===========================================
	
	/**
	 * Shows or hides the view on the UI thread
	 * @param _controller
	 * @param _view
	 * @param _visible
	 */
	private static void setViewVisible(@NonNull OLLController _controller, @Nullable final View _view, final boolean _visible) {
		
		// A null view is ignored; hiding uses GONE, so the view also gives up its layout space.
		if (_view != null) {
			_controller.getMainActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					_view.setVisibility(_visible ? View.VISIBLE : View.GONE);
				}
			});
		}
	}
	
	protected final void setTitleComponentBackgroundColor(final int _backgroundColor) {
		
		if (this.titleViewContainer != null) {
			this.controller.getMainActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The field is read when the runnable executes on the UI thread.
					AbstractPage.this.titleViewContainer.setBackgroundColor(_backgroundColor);
				}
				
			});
		}
		
	}
	
	public final void setTitleComponentText(final String _text) {
		if (this.titleView != null) {
			this.controller.getMainActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					AbstractPage.this.titleView.setText(_text);
				}
				
			});
		}
		
	}
	
	protected final void setTitleComponentTextColor(final int _textColor) {
		if (this.titleView != null) {
			this.controller.getMainActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					AbstractPage.this.titleView.setTextColor(_textColor);
				}
				
			});
		}
	}
	
	/**
	 * The resource text is resolved on the UI thread and then passed to the string overload, which
	 * posts its own update.
	 */
	protected final void setTitleComponentText(int _titleResId) {
		
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Does nothing visible when the layout has no title view, because the string
				// overload checks for it.
				AbstractPage.this.setTitleComponentText(AbstractPage.this.controller.getMainActivity().getResources().getText(_titleResId).toString());
			}
		});
		
	}
	
	protected void setShareButtonVisible(boolean _visible) {
		setViewVisible(this.controller, this.shareButton, _visible);
	}
	
	public void setSettingsButtonVisible(boolean _visible) {
		setViewVisible(this.controller, this.settingsButton, _visible);
	}
	
	protected void setSearchButtonVisible(boolean _visible) {
		setViewVisible(this.controller, this.searchButton, _visible);
	}
	
	protected void setContextButtonVisible(boolean _visible) {
		setViewVisible(this.controller, this.contextButton, _visible);
	}
	
	protected void setAddButtonVisible(boolean _visible) {
		setViewVisible(this.controller, this.addButton, _visible);
	}
	
	protected void setEditButtonVisible(boolean _visible) {
		this.setViewVisible(this.controller, this.editButton, _visible);
	}
	
	protected void setValidateButtonVisible(boolean _visible) {
		this.setViewVisible(this.controller, this.validateButton, _visible);
	}
	
	protected void setRemoveButtonVisible(boolean _visible) {
		// The "more" button is the one this method shows or hides.
		this.setViewVisible(this.controller, this.moreButton, _visible);
	}
	
	protected void setHeaderWaitViewVisible(boolean _visible) {
		// Toggles the small wait indicator in the header, not the page-wide wait component.
		this.setViewVisible(this.controller, this.headerWaitView, _visible);
	}
	
	public void setWaitViewVisible(boolean _visible) {
		this.setViewVisible(this.controller, this.waitView, _visible);
	}
	
	public void setTitleSearchInfo(UITitleSearchInfo _titleSearchInfo) {
		// Passing null turns interception of the back action off.
		this.titleSearchInfo = _titleSearchInfo;
	}
	
	public void setTitleString(String _titleString) {
		// Only changes what getTitleString returns later, such as during inflation;
		// setTitleComponentText updates the shown text.
		this.titleString = _titleString;
	}
	
	/**
	 * Must never return null; it names the analytics context that belongs to this page.
	 */
	@NonNull
	public abstract OLLAAppContext getAnalyticsCurrentContext();
	
}
