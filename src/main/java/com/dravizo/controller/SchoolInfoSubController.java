/*
 * Keeps the model's school information in step with the server for the school the session is
 * using. init attaches session, activity and model listeners. Session changes go through
 * updateIfNeeded, which calls performUpdate only when the first-refresh flag, the model's school
 * or its main union store no longer match the session, while coming back to the foreground always
 * calls performUpdate. performUpdate starts asynchronous requests for the school, its main union
 * store, weather, post categories, app configuration and security service, and each one writes its
 * result into the model's schoolInfo. These results can also raise update or school-app dialogs,
 * and a school change recolors the status bar; kill detaches all three listeners.
 */
package com.dravizo.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.OLLModel;
import com.dravizo.model.SchoolWeatherInfo;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;

import java.util.List;

class SchoolInfoSubController extends AbstractSubController {
	
	
	/**
	 * Set once performUpdate gets past the used-school check; until then updateIfNeeded always
	 * triggers a refresh.
	 */
	private boolean firstRefreshDone = false;
	
	private OLLSessionManagerAdapter sessionManagerListener;
	private OLLActivityListener activityListener;
	private OLLModelAdapter modelListener;
	
	/**
	 * Set by kill and checked only at the start of init, so an init after kill attaches nothing
	 * and starts no update.
	 */
	private boolean killed = false;
	/**
	 * Limits the optional-update popup to one showing for the life of this object; the
	 * mandatory-update dialog ignores it.
	 */
	private boolean alreadyPromptedForUpdate = false;
	/**
	 * Id of the last school seen by showWhiteLabeledAvailableIfNecessary, with -1 meaning none
	 * yet. Only one id is kept, so switching schools A, B, A checks A again.
	 */
	private int lastSchoolIdPromptedForWhiteLabeledVersion = -1;
	
	public SchoolInfoSubController(OLLController _controller, OLLModel _model) {
		super(_controller, _model);
	}
	
	
	/**
	 * Returns at once while the session has no used school (-1). The school, categories and app
	 * configuration requests are started together, and nothing orders their callbacks.
	 */
	private void performUpdate() {
		final int usedSchoolId = this.controller.getSessionManager().getUsedSchoolId();
		if (usedSchoolId == -1) {
			return;
		}
		
		// Set before any response arrives, so a failed school request still counts as the first
		// refresh; updateIfNeeded retries anyway because the model school stays null.
		this.firstRefreshDone = true;
		this.controller.webserviceAPISubController.getSchool(usedSchoolId, new GetRequestCallBack<School>() {
			@Override
			public void requestResult(final School _school) {
				
				// A null school keeps the model's previous school and skips the dialog check and
				// the store and weather fetches.
				if (_school == null) {
					return;
				}
				
				SchoolInfoSubController.this.controller.getModelImpl().schoolInfo.setSchool(_school);
				
				// Runs after setSchool, on the freshly received school record.
				showWhiteLabeledAvailableIfNecessary(_school);
				
				// get the main union store
				if (_school.main_union_store_id == 0) {
					// reset if null
					if (SchoolInfoSubController.this.controller.getModelImpl().schoolInfo.getSchoolMainUnion() != null) {
						// Cleared only when a union is stored, so an id of 0 with no stored union
						// writes nothing.
						SchoolInfoSubController.this.controller.getModelImpl().schoolInfo.setSchoolMainUnion(null);
					}
					
				} else {
					// fetch from server
					SchoolInfoSubController.this.controller.webserviceAPISubController.getStore(_school.main_union_store_id, new GetRequestCallBack<Store>() {
						@Override
						public void requestResult(Store _store) {
							// Unlike the school callback, a null store is written as it is and
							// clears the stored union.
							SchoolInfoSubController.this.controller.getModelImpl().schoolInfo.setSchoolMainUnion(_store);
						}
					});
				}
				
				
				
				// fetch school weather info in background thread
				SchoolInfoSubController.this.controller.runTaskInBackground(new Runnable() {
					@Override
					public void run() {
						// This blocking download runs through runTaskInBackground, off the calling
						// thread. The coordinates come straight from the school record.
						byte[] byteArray = Utils.urlContentToByteArray("http://api.openweathermap.org/data/2.5/weather?APPID=YOUR_OPENWEATHERMAP_APP_ID&lat=" + _school.latitude + "&lon=" + _school.longitude);
						if (byteArray != null) {
							String response = new String(byteArray);
							if (!Utils.isStringNullOrEmpty(response)) {
								// Any failure while building SchoolWeatherInfo is printed and the
								// previous weather info stays in the model.
								try {
									SchoolInfoSubController.this.controller.getModelImpl().schoolInfo.setSchoolWeatherInfo(new SchoolWeatherInfo(response));
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
				
				
			}
		});
		  
		  
		// Started on every update, whether or not the school request succeeds.
		startCampusFeedPostCategoriesUpdate();
		  
		// update update info
		this.controller.webserviceAPISubController.getAppConfiguration(true, new GetRequestCallBack<AppConfiguration>() {
			@Override
			public void requestResult(AppConfiguration _appConfiguration) {
				
				// A null configuration returns early and leaves both the stored configuration and
				// the security service unchanged.
				if (_appConfiguration == null) {
					return;
				}
				
				SchoolInfoSubController.this.controller.getModelImpl().schoolInfo.setAppConfiguration(_appConfiguration);
				
				showUpdateAppUIIfNecessary(_appConfiguration);
				
				
				
				
				// update school security service data
				
				// get link data
				CampusLink securityServiceLink = _appConfiguration.getSecurityServiceLink();
				// A missing link and a link with no readable id both clear the stored security
				// service.
				if (securityServiceLink == null) {
					SchoolInfoSubController.this.controller.getModelImpl().schoolInfo.setSchoolSecurityServiceV2(null);
					return;
				}
				
				// get id
				Integer securityServiceId = securityServiceLink.getIdFromLinkParams();
				if (securityServiceId == null) {
					SchoolInfoSubController.this.controller.getModelImpl().schoolInfo.setSchoolSecurityServiceV2(null);
					return;
				}
				
				// get campus service
				SchoolInfoSubController.this.controller.getWebserviceAPISubController().getCampusService(usedSchoolId, securityServiceId, new GetRequestCallBack<CampusService>() {
					@Override
					protected void requestResult(CampusService _result, int _resultCode, String _reasonPhrase) {
						// if the request failed, don't update
						if (_resultCode == -1) {
							return;
						}
						
						// update model
						SchoolInfoSubController.this.controller.getModelImpl().schoolInfo.setSchoolSecurityServiceV2(_result);
					}
				});
				
			}
		});
		
	}
	
	
	/**
	 * A mandatory update takes precedence over has_update and is shown on every call, while the
	 * optional popup shows at most once.
	 */
	private void showUpdateAppUIIfNecessary(AppConfiguration _appConfiguration) {
		if (_appConfiguration == null) {
			return;
		}
		
		if (_appConfiguration.is_update_mandatory) {
			
			Runnable yesCallBack = new Runnable() {
				@Override
				public void run() {
					SchoolInfoSubController.this.controller.startGooglePlayStoreAppPage();
					SchoolInfoSubController.this.controller.getMainActivity().finish();
				}
			};
			Runnable noCallBack = new Runnable() {
				@Override
				public void run() {
					SchoolInfoSubController.this.controller.getMainActivity().finish();
				}
			};
			
			// The dialog can't be cancelled (false), and both the negative and cancel callbacks
			// finish the activity. Going to the store finishes it too, so every choice closes the
			// app.
			AndroidUtils.showYesNoCancelDialogWithResId(
					SchoolInfoSubController.this.controller.getMainActivity(),
					R.string.app_update,
					R.string.message_update_mandatory,
					R.string.go_to_play_store,
					R.string.close_the_app,
					-1,
					false,
					yesCallBack,
					noCallBack,
					noCallBack
			);
			
		} else if (_appConfiguration.has_update){
			if (this.alreadyPromptedForUpdate == false) {
				
				// show a notification that a new update is available
				this.alreadyPromptedForUpdate = true;
				
				Runnable runOnClick = new Runnable() {
					@Override
					public void run() {
						SchoolInfoSubController.this.controller.startGooglePlayStoreAppPage();
					}
				};
				
				MainView.showNotificationPopup(this.controller.mainActivity, this.controller.getMainActivity().getText(R.string.new_update_available).toString(), runOnClick);
				
			}
			
		}
	}
	
	
	
	
	
	/**
	 * Runs on every school result. The id is recorded before the premium checks, so a school that
	 * needs no dialog is not checked again until another school has been seen.
	 */
	private void showWhiteLabeledAvailableIfNecessary(final School _school) {
		
		// don't do anything if we are in a white labeled version
		if (OLLAppConstants.isWhiteLabeledAppInstance(this.controller.getMainActivity())) {
			return;
		}
		
		// only prompt once per session (for each school)
		if ((this.lastSchoolIdPromptedForWhiteLabeledVersion != -1) && (this.lastSchoolIdPromptedForWhiteLabeledVersion == _school.id)) {
			return;
		}
		this.lastSchoolIdPromptedForWhiteLabeledVersion = _school.id;
		
		// show dialog
		final Activity activity = this.controller.getMainActivity();
		
		// Level 2 with a non-empty Android URL offers an optional, cancelable download, and the
		// app keeps running after "no".
		if ((_school.premium_level == 2) && (_school.app_url_android != null) && ("".equals(_school.app_url_android) == false)) {
			
			Runnable yesClicked = new Runnable() {
				@Override
				public void run() {
					try {
						SchoolInfoSubController.this.controller.openUrlWithSystemDefault(_school.app_url_android);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			};
			
			AndroidUtils.showYesNoDialogWithStrings(
					activity,
					null,
					activity.getString(R.string.white_labeled_school_download_available, _school.short_name),
					activity.getString(R.string.download),
					activity.getString(R.string.no),
					true,
					yesClicked,
					null
			);
			
		} else if ((_school.premium_level == 3) && (OLLAppConstants.getSchoolId(activity) != _school.id)) {
			
			Runnable yesClickedStopApp = new Runnable() {
				@Override
				public void run() {
					SchoolInfoSubController.this.controller.getMainActivity().finish();
				}
			};
			
			
			String btnMessage;
			Runnable btnPressed;
			
			if ((_school.app_url_android != null) && ("".equals(_school.app_url_android) == false)) {
				
				// a download link is available
				btnMessage = activity.getString(R.string.download);
				btnPressed = new Runnable() {
					@Override
					public void run() {
						try {
							SchoolInfoSubController.this.controller.openUrlWithSystemDefault(_school.app_url_android);
						} catch (Throwable t) {
							t.printStackTrace();
						}
						SchoolInfoSubController.this.controller.getMainActivity().finish();
					}
				};
				
			} else {
				
				// no download link, offer to contact support
				btnMessage = activity.getString(R.string.contact_support);
				btnPressed = new Runnable() {
					@Override
					public void run() {
						SchoolInfoSubController.this.controller.startMail(OLLAppConstants.getSupportEmail(activity));
						SchoolInfoSubController.this.controller.getMainActivity().finish();
					}
				};
				
			}
			
			// With developer options enabled no dialog is shown, and the app keeps running with
			// this school.
			if (OLLAppConstants.DEV_OPTIONS_ENABLED == false) {
				
				AndroidUtils.showYesNoCancelDialogWithStrings(
						activity,
						null,
						activity.getString(R.string.cannot_select_white_labeled_school, _school.short_name),
						btnMessage,
						activity.getString(R.string.close_the_app),
						null,
						false, //user can't cancel,
						btnPressed,
						yesClickedStopApp,
						yesClickedStopApp
				);
			}
			
		}
	}
	
	
	
	
	/**
	 * Example: user school 5, used school 7, model school 5 gives school.id != usedSchoolId, so a
	 * refresh runs. A used school of -1 skips that comparison. A non-zero main_union_store_id with
	 * no stored union, or a different one, also triggers a refresh.
	 */
	private void updateIfNeeded() {
		
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		int usedSchoolId = this.controller.getSessionManager().getUsedSchoolId();
		School school = model.getSchoolInfo().getSchool();
		Store schoolMainUnion = model.getSchoolInfo().getSchoolMainUnion();
		
		if ((this.firstRefreshDone == false) ||
			(school == null) ||
			(currentUser == null) ||
			(school.id != currentUser.school_id) || 
			((usedSchoolId != -1) && (school.id != usedSchoolId)) ||
			((school.main_union_store_id != 0) && ((schoolMainUnion == null) || (schoolMainUnion.id != school.main_union_store_id)))
		) {
			// refresh school info
			performUpdate();
		}
	}
	
	
	/**
	 * Reads whatever school the model holds rather than taking one as a parameter; with no school
	 * the bar is left as it is.
	 */
	private void updateStatusBarColorWithSchoolBrandingColor() {
		final School school = this.controller.getModel().getSchoolInfo().getSchool();
		if (school == null) {
			return;
		}
		
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			@SuppressLint("NewApi")
			public void run() {
				// setStatusBarColor exists from API 21 on, so older versions keep their default
				// bar. The bar is set to branding_color darkened by a factor of 0.7.
				if (Build.VERSION.SDK_INT >= 21) {
					SchoolInfoSubController.this.controller.getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					int color = AndroidUtils.parseColor(school.branding_color);
					SchoolInfoSubController.this.controller.getMainActivity().getWindow().setStatusBarColor(AndroidUtils.darkerColor(color, 0.7f));
				}
			}
		});
		
	}
	
	
	/**
	 * Listeners are attached first, then the status bar is colored from any school already in the
	 * model, then a full update runs without the updateIfNeeded checks.
	 */
	public void init() {
		
		// don't perform any initialization if we are already dead
		if (this.killed) {
			return;
		}
		
		// attach session listener
		this.sessionManagerListener = new OLLSessionManagerAdapter() {
			@Override
			public void connectionStateChanged() {
				// The channels are a session read: read them again once connected.
				if (SchoolInfoSubController.this.controller.getSessionManager().getConnectionState() == 2) {
					startCampusFeedPostCategoriesUpdate();
				}
				updateIfNeeded();
			}

			@Override
			public void currentUserChanged() {
				updateIfNeeded();
			};
			
			@Override
			public void usedSchoolIdChanged() {
				updateIfNeeded();
			};
		};
		this.controller.getSessionManager().addSessionManagerListener(this.sessionManagerListener);
		
		// attach lifecycle listener
		this.activityListener = new OLLActivityAdapter() {
			@Override
			public void activityForegroundStatusChanged(boolean _isOnForeground) {
				if (_isOnForeground) {
					// Bypasses updateIfNeeded, so each return to the foreground fetches everything
					// again.
					performUpdate();
				}
			}
		};
		this.controller.getMainActivity().addOLLActivityListener(this.activityListener);
		
		// attach listener to model school changed event
		this.modelListener = new OLLModelAdapter() {
			
			@Override
			public void schoolChanged() {
				updateStatusBarColorWithSchoolBrandingColor();
			}
			
			@Override
			public boolean onPushNotificationIntercepted(PushNotification _notification) {
				
				// on push notifications of type 1, update the campus feed post categories
				if (_notification.type == 1) {
					startCampusFeedPostCategoriesUpdate();
				}
				
				return false;
			};
		};
		this.controller.getModel().addOLLModelListener(this.modelListener);
		
		// update the status bar color immediately
		updateStatusBarColorWithSchoolBrandingColor();
		
		// update
		performUpdate();
	}
	
	
	
	@Override
	void kill(boolean _force) {
		// The flag only affects later init calls; callbacks already in flight still write to the
		// model after kill.
		this.killed = true;
		this.controller.getSessionManager().removeSessionManagerListener(this.sessionManagerListener);
		this.controller.getMainActivity().removeOLLActivityListener(this.activityListener);
		this.controller.getModel().removeOLLModelListener(this.modelListener);
	}
	
	
	/**
	 * Starts the task responsible for updating the list of available campus feed post categories
	 */
	void startCampusFeedPostCategoriesUpdate() {
		// A failed request (code -1) keeps the old list. A successful call with a null result
		// stores null.
		this.controller.getWebserviceAPISubController().getCampusFeedPostCategories(new GetRequestCallBack<ResourcesListResource<SocialPostCategory>>() {
			@Override
			protected void requestResult(ResourcesListResource<SocialPostCategory> _result, int _resultCode, String _reasonPhrase) {
				// if the request failed, don't update
				if (_resultCode == -1) {
					return;
				}
				
				List<SocialPostCategory> list = (_result == null) ? null : _result.resourcesList;
				SchoolInfoSubController.this.controller.getModelImpl().schoolInfo.setCampusFeedPostCategories(list);
			}
		});
	}
	
	
	
	
	
	
	
	
	
}
