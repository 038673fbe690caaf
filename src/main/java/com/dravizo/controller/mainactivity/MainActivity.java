package com.dravizo.controller.mainactivity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.common.GoogleApiAvailability;
import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.app.controller.AbstractMainActivity;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.OLLPermissionManager;
import com.dravizo.controller.mainactivity.listener.OLLActivityFireer;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.OLLService;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.utils.Utils;
import com.dravizo.utils.queue.RunnableQueue;
import com.dravizo.view.MainView;
import com.dravizo.view.MainViewBottomTab;
import com.dravizo.view.page.userprofile.ImageCroppingSubPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 
 * Main activity class
 *
 */
public class MainActivity extends AbstractMainActivity {

	// ACTION CODES (for start activity for result)
	public static final int ACTION_CHOOSE_PICTURE = 11;

	private static final int ACTION_TAKE_PICTURE = 10;
	
	
	/**
	 * Ensure the activity does not fail for ever if it does not manage to connect to the service for whatever reason
	 */
	private static final int MAX_SERVICE_ATTEMPTS_COUNT = 3;
	
	private static final int PICTURE_MAX_WIDTH = 1024;
	private static final int PICTURE_MAX_HEIGHT = 1024;
	
	private static final String ACTIVITY_RESULT_PICTURE_TYPE = "ActivityResultExpectedPictureType";
	private static final String ACTIVITY_RESULT_PICTURE_CROPPING_OPTION = "ActivityResultExpectedCropping";
	
	/** Picture Type: Wall Message */
	public static final int PICTURE_TYPE_WALL_MESSAGE = 0;
	/** Picture Type: Cover Picture */
	public static final int PICTURE_TYPE_COVER_PICTURE = 1;
	/** Picture Type: Profile Picture */
	public static final int PICTURE_TYPE_PROFILE_PICTURE = 2;
	/** Picture Type: Chat Message */
	public static final int PICTURE_TYPE_CHAT_MESSAGE = 3;


	static {
		// Init static elements that can only be initialized after Application object stub is initialized and app branding parameters are setup
		AnalyticsHandler.HANDLER = new MainActivityAnalyticsHandler();
	}
	
	private static final RunnableQueue activityCreateDestroyQueue = new RunnableQueue("MainActivity-Create-Destroy-Queue");
	private static final Object activityCreateDestroyMutex = new Object();
	/**
	 * This starts as true so that the very first instance never waits in completeCreation.
	 */
	private static boolean activityDestroyed = true;
	
	/** Preference File Name used for internal cached data */
	public static final String PREF_FILE_NAME_INTERNAL_PREF = "OHLALACachedData";
	/** Preference File Name used as Model */
	public static final String PREF_FILE_NAME_MODEL = "Model";
	/** Preference File Name used to keep track of Unread Content State */
	public static final String PREF_FILE_NAME_UNREAD_CONTENT_STATE = "UnreadContentState";
	/** Preference File Name used to keep track of User Rating State */
	public static final String PREF_FILE_NAME_USER_RATING_STATE = "UserRatingState";

	
	
	/**
	 * The Permissions Manager to be used to execute actions that require a permission grant
	 */
	private OLLPermissionManager permissionsManager;
	private MainActivityIntentsManager intentsManager = new MainActivityIntentsManager() {
		@Override
		public void startActivityForResult(Intent intent, int requestCode) {
			MainActivity.super.startActivityForResult(intent, requestCode);
		}
	};
	
	/** The Listener fireer */
	private final OLLActivityFireer fireer;
	
	/** The Service Connection */
	private ServiceConnection serviceConnection;
	/** The Service Instance */
	private OLLService serviceInstance;
	/** The controller */
	@Nullable
	private OLLController controller;
	/** set to true when this activity has been killed (i.e. if the activity was re-created, this class instance = trash) */
	private boolean killed;
	/** set to true when this activity is in the foreground (i.e not put in the background) for now*/
	private boolean frontActivity;
	
	
	private File currentFile;
	
	
	/**
	 * Main Activity constructor
	 */
	public MainActivity() {
		this.serviceConnection = null;
		this.serviceInstance = null;
		this.controller = null;
		this.killed = false;
		this.frontActivity = false;
		
		this.currentFile = null;
		
		this.fireer = new OLLActivityFireer();
	}

	/**
	 * Completes the creation of the activity once all pre-creation conditions are met:
	 * - service is bound
	 * - the previous instance of this activity has been destroyed
	 */
	private void completeCreation() {
		// onCreate/onDestroy calls are serialized through this queue
		activityCreateDestroyQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				synchronized (activityCreateDestroyMutex) {
					// The previous MainActivity instance sets activityDestroyed back to true at
					// the end of its onDestroy and calls notifyAll, so this loop waits until that
					// instance has finished tearing down. The wait happens inside the queued
					// runnable, so it blocks the queue's thread rather than onCreate.
					while (false == activityDestroyed) {
						// wait on previous activity to be destroyed
						Utils.waitOnObject(activityCreateDestroyMutex);
					}
					// this instance was destroyed while waiting: it never takes the slot
					if (killed) {
						return;
					}
					// This instance claims the slot here. Any newer instance now waits until this
					// one's onDestroy releases it.
					activityDestroyed = false;
				}
				
				// we want to do the rest in the UI thread (to avoid threading issues)
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (killed) {
							return;
						}
						createResources(getIntent());
						
						// serviceInstance is always set in onServiceConnected before
						// completeCreation is posted, so it is non-null here.
						serviceInstance.setCurrentActivity(MainActivity.this);

						//notify branding color change
						applyBrandingColorToActivity();
					}
				});
			}
		});
	}

	
	private void createResources(Intent startIntent) {
		// empty view to start
		setContentView(new View(this));
		
		this.controller = new OLLController(this);
		// startIntent is null when resources are rebuilt after logout.
		processIntentExtra(startIntent);
	}
	
	
	/**
	 * Hands the push notification data that a start intent carries (a click on a notification) to
	 * the controller.
	 * @param intent the intent that started the activity, null when there is none
	 */
	private void processIntentExtra(@Nullable Intent intent) {
		if (intent != null && intent.hasExtra(OLLService.INTENT_EXTRA_NAME_EXTRA_DATA)) {
			processIntentExtra(OLLService.INTENT_TYPE_FROM_CLICK_PUSH_NOTIFICATION_MESSAGE, intent.getExtras());
		}
	}
	
	/**
	 * Hands a push notification to the controller; dropped while the controller is not built. A
	 * push received in the background only reaches the model: OLLService shows it in the tray then.
	 * @param type {@link OLLService#INTENT_TYPE_FROM_RAW_PUSH_NOTIFICATION} or {@link OLLService#INTENT_TYPE_FROM_CLICK_PUSH_NOTIFICATION_MESSAGE}
	 * @param extras the extras of the push notification intent
	 */
	public void processIntentExtra(int type, @NonNull Bundle extras) {
		if (this.controller != null && type == OLLService.INTENT_TYPE_FROM_RAW_PUSH_NOTIFICATION && !this.frontActivity) {
			try {
				this.getService().getModel().notifyPushNotificationReceived(new PushNotification(extras));
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} else if (this.controller != null) {
			this.controller.processIntentData(type, extras);
		}
	}
	
	private void destroyResources(boolean logout) {
		if (controller != null) {
			this.controller.kill(logout);
			this.controller = null;
		}
	}
	


	/**
	 * Returns whether the current device supports taking pictures
	 * @return whether the current device supports taking pictures
	 */
	public boolean canTakePicture() {
		Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		List<ResolveInfo> availableActivities = getPackageManager().queryIntentActivities(takePicIntent, PackageManager.MATCH_DEFAULT_ONLY);
		// This returns true when at least one installed activity handles the capture intent.
		return availableActivities.size() > 0;
	}

	/**
	 * Use the device camera to take a picture
	 * @param pictureType the type of the picturte (takes values from this class' constants)
	 * @param cropping whether the cropping page should be shown once the picture is taken
	 */
	public void takePicture(int pictureType, boolean cropping) {
		try {
			// create a temporary file
			this.currentFile = File.createTempFile("image", ".png", getExternalCacheDir());
			// Only the generated unique path is kept. The empty file is removed before the camera
			// app is asked to write its output there.
			this.currentFile.delete();
			Uri imageLocation = Uri.fromFile(this.currentFile);

			// Use a COnstant Activity result ID to perform the action
			Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageLocation);

			// write expected pictureType and sub page
			AndroidUtils.writeIntegerSharedPreference(this, "UIState", ACTIVITY_RESULT_PICTURE_TYPE, pictureType);
			AndroidUtils.writeBooleanSharedPreference(this, "UIState", ACTIVITY_RESULT_PICTURE_CROPPING_OPTION, cropping);
			
			// perform the action
			startActivityForResult(takePicIntent, ACTION_TAKE_PICTURE);
		} catch (Throwable e) {
			e.printStackTrace();
			AndroidUtils.showShortToastMessage(this, R.string.internal_error);
		}
	}

	/**
	 * Use the device gallery/disk to pick a picture
	 * @param pictureType the type of the picturte (takes values from this class' constants)
	 * @param cropping whether the cropping page should be shown once the picture is chosen
	 */
	public void choosePictureFromDisk(final int pictureType, final boolean cropping) {
		try {
			// Create the intent
			Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			
			// Before performing asking for the intent, we need to save the pictureType since it cannot be returned by the ActivityResult
			AndroidUtils.writeIntegerSharedPreference(this, "UIState", ACTIVITY_RESULT_PICTURE_TYPE, pictureType);
			AndroidUtils.writeBooleanSharedPreference(this, "UIState", ACTIVITY_RESULT_PICTURE_CROPPING_OPTION, cropping);
			
			// Ask for result
			startActivityForResult(intent, ACTION_CHOOSE_PICTURE);
		} catch (Throwable e) {
			AndroidUtils.showShortToastMessage(this, R.string.internal_error);
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void setContentView(int layoutResID) {
		// The default font is restored only for this inflation and overridden again right after.
		Fonts.restoreDefaultFont();
		super.setContentView(layoutResID);
		Fonts.overrideDefaultFont();
	}
	
	@NonNull
	@Override
	public LayoutInflater getLayoutInflater() {
		// A new cloned inflater is returned on every call.
		return Fonts.createClonedLayoutInflater(this, super.getLayoutInflater());
	}
	
	@SuppressLint("NewApi")
	private static void initDebugMode() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initDebugMode();
		
		this.permissionsManager = new OLLPermissionManager(this);
		Fonts.init(this);
		// Logging is configured before super.onCreate so that output produced during the rest of
		// creation uses these settings.
		OLLLogsManager.LOGS_VERBOSE_LEVEL = OLLAppConstants.getDebugLogsVerboseLevel(this);
		OLLLogsManager.LOGS_PRINTER = new OLLLogsManager.OLLLogsPrinter() {
			
			@Override
			public void printLog(OLLLogsManager.LogEntry log) {
				if (log.isWarning) {
					Log.e(log.logCategory.name(), log.logStr);
				}
				else {
					Log.i(log.logCategory.name(), log.logStr);
				}
			}
		};		
		
		super.onCreate(savedInstanceState);
		
		// make sure the user has the required version of Google Play
		int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		// Any non-zero status shows the dialog and skips starting and binding the service
		// entirely.
		if ( status != 0 ) {
			showGooglePlayServicesDialogToExit();
		} else { 
			startService(new Intent(this, OLLService.class));
			
			this.serviceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName className, IBinder localBinder) {
					// Binding can complete after onDestroy. In that case the connection is
					// released and creation is never started.
					if (killed) {
						// fail-safe: in case the service connected after the activity was destroyed
						unbindService(this);
					}
					else {
						MainActivity.this.serviceInstance = ((OLLService.OLLServiceBinder) localBinder).getServiceInstance();
						completeCreation();
					}
				}
				
				@Override
				public void onServiceDisconnected(ComponentName name) {
				}
			};
			
			// Binding is tried up to MAX_SERVICE_ATTEMPTS_COUNT times. A successful bind breaks
			// out with i below the limit.
			int i = 0;
			for (; i < MAX_SERVICE_ATTEMPTS_COUNT; i++) {
				if (bindService(new Intent(this, OLLService.class), this.serviceConnection, Context.BIND_AUTO_CREATE)) {
					break;
				}
			}
			
			// All attempts returned false, so the activity finishes instead of waiting forever for
			// a connection.
			if (MAX_SERVICE_ATTEMPTS_COUNT == i) {
				finish();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsManager.mainActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsManager.mainActivityStop(this);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		this.permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		onActivityResultImpl(requestCode, data);
	}
	
	private void onActivityResultImpl(final int requestCode, final Intent data) {
		// the result is processed on the UI thread; if the controller is not ready yet,
		// processing is posted again through a Handler on the main looper
		if (this.killed) {
			return;
		}
		
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (MainActivity.this.killed) {
					return;
				}
				// A result can arrive before completeCreation has built the controller. It is
				// posted again to the main looper and retried until createResources sets the
				// controller or the activity is killed.
				if (MainActivity.this.controller == null) {
					new Handler(MainActivity.this.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							onActivityResultImpl(requestCode, data);
						}
					});
				}
				else {
					onActivityResultRun(requestCode, data);
				}
			}
		});
	}

	private void onActivityResultRun(int requestCode, Intent data) {
		Bitmap bitmap = null;
		
		switch (requestCode) {
			case ACTION_TAKE_PICTURE:
				// Processing done below
				break;
			case ACTION_CHOOSE_PICTURE:
				// With no data, currentFile is cleared so the listeners receive a null bitmap.
				if (null == data) {
					// The method data.getData() doesn't like the null data
					this.currentFile = null;
				}
				else {
					// Processing done below
					InputStream input = null;
					FileOutputStream output = null;
					try {
						Uri uri = data.getData();
						input = this.getContentResolver().openInputStream(uri);
						// The picked content is copied into a cache file so it can be decoded from
						// a file path like a camera capture.
						this.currentFile = File.createTempFile("image", "", getExternalCacheDir());
						output = new FileOutputStream(this.currentFile);
						byte[] buffer = new byte[2048];
						for (int read = input.read(buffer); read != -1; read = input.read(buffer)) {
							output.write(buffer, 0, read);
						}
					} catch (Throwable e) {
						e.printStackTrace();
						// On any failure, currentFile is cleared so a partially copied file is
						// never decoded.
						this.currentFile = null;
					} finally {
						// make sure that no matter what, the file is closed
						Utils.attemptCloseCloseable(input);
						Utils.attemptCloseCloseable(output);
					}
				}
				break;
		}

		// processing capture result
		try {
			// For the camera, this relies on currentFile having been set by takePicture on this
			// same instance. A new instance starts with currentFile null, so the bitmap is null in
			// that case.
			bitmap = this.getBitmapFromCurrentFile();
		} catch (Throwable e) {
			// error occurred during capture
			e.printStackTrace();
		}

		//Now we need access to SharedPreferences in order to get pictureType and show the cropping sub page if needed
		final int pictureType = AndroidUtils.getSharedPreferenceInteger(this, "UIState", ACTIVITY_RESULT_PICTURE_TYPE, -1);
		boolean cropping = AndroidUtils.getSharedPreferenceBoolean(this, "UIState", ACTIVITY_RESULT_PICTURE_CROPPING_OPTION, false);

		//If pictureType is -1 that means no picture result is expected
		if(pictureType != -1) {

			//Erase these preferences
			AndroidUtils.writeIntegerSharedPreference(this, "UIState", ACTIVITY_RESULT_PICTURE_TYPE, -1);
			AndroidUtils.writeBooleanSharedPreference(this, "UIState", ACTIVITY_RESULT_PICTURE_CROPPING_OPTION, false);

			if (cropping) {
				// Without a controller or a decoded bitmap, the cropping page is skipped and
				// listeners get the bitmap as is, possibly null.
				if (this.controller != null && null != bitmap) {
					MainView mainView = this.controller.getMainView();
					ImageCroppingSubPage croppingSubPage = new ImageCroppingSubPage(mainView, bitmap) {

						@Override
						protected void bitmapCroppingSelected(Bitmap croppedImage) {
							MainActivity.this.fireer.imageSelected(croppedImage, pictureType);
						}
					};
					mainView.openPage(croppingSubPage);

				} else {
					this.fireer.imageSelected(bitmap, pictureType);
				}
			} else {
				this.fireer.imageSelected(bitmap, pictureType);

			}
		}
	}
	

	/**
	 * Gets picture from its current file (may be null)
	 * @return the picture from its current file (may be null)
	 */
	private Bitmap getBitmapFromCurrentFile() {
		final File file = this.currentFile;
		// currentFile is consumed here, so a second call returns null until a new file is set.
		this.currentFile = null;
		
		if (null != file) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			
			// get the resolution of the file
			options.inJustDecodeBounds = true;
			// This decodes only the dimensions into outWidth and outHeight, without allocating
			// pixels.
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			
			// If the bounds cannot be read, outWidth and outHeight are -1, and the else branch
			// decodes with default options.
			if ( options.outWidth > PICTURE_MAX_WIDTH || options.outHeight > PICTURE_MAX_HEIGHT) {
				double scaleWidth = options.outWidth / (double) PICTURE_MAX_WIDTH;
				double scaleHeight = options.outHeight / (double) PICTURE_MAX_HEIGHT;
				
				options = new BitmapFactory.Options();
				// Example: 3000x2000 gives scales of 2.93 and 1.95, so the factor is ceil(2.93) =
				// 3. A 1025x100 image gives 2. The decoder may round the sample size down to a
				// power of two, so the result can exceed 1024.
				final int scaleFactor = (int) Math.ceil(Math.max(scaleWidth, scaleHeight));
				if (scaleFactor > 1) {
					options.inScaled = true;
					options.inSampleSize = scaleFactor;
				}
			}
			else {
				options = new BitmapFactory.Options();
			}
			return AndroidUtils.readImageFromFileWithOrientation(file, options);
		}
		return null;
	}

	@Override
	public void onBackPressed() {
		if (null == this.controller) {
			finish();
		}
		else {
			// finish is passed to the controller instead of being called directly, so the
			// controller decides whether back leaves the activity.
			this.controller.onBackPressed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}
	}
	
	/**
	 * Log out action called by UI
	 */
	public void actionLogout() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// handle the local UI changes
				MainActivity.this.destroyResources(true);
				MainActivity.this.createResources(null);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This must be set before unbinding. A late onServiceConnected then unbinds at once
		// instead of starting creation on a dead instance.
		this.killed = true;
		if (this.serviceInstance != null) {
			this.serviceInstance.setCurrentActivity(null);
		}

		// clean up resources
		destroyResources(false);
		
		// disconnect from service
		if (this.serviceConnection != null) {
			unbindService(this.serviceConnection);
		}

		// This is done last, after the controller is killed and the service is unbound, so a
		// waiting new instance only builds its resources once this one has fully released its own.
		synchronized (activityCreateDestroyMutex) {
			activityDestroyed = true;
			activityCreateDestroyMutex.notifyAll();
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		this.frontActivity = false;
		this.fireer.activityForegroundStatusChanged(this.frontActivity);
		
		OLLService service = getService();
		if (service != null) {
			// The service is null until binding completes, so analytics pause is skipped before
			// that.
			service.getAnalyticsManager().onActivityPause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.frontActivity = true;
		this.fireer.activityForegroundStatusChanged(this.frontActivity);
	}
	

	/**
	 * Shows the user an error message and suggest to contact support
	 */
	private void showErrorDialogToContactSupport() {
		final Runnable finishAction = new Runnable() {
			@Override
			public void run() {
				finish();
			}
		};
		final Runnable contactSupportAction = new Runnable() {
			@Override
			public void run() {
				OLLController.actionFeedBackSuggestion(MainActivity.this);
				finish();
			}
		};
		AndroidUtils.showYesNoDialogWithStrings(this, "", 
				getString(R.string.cannot_fix_google_play_services, OLLAppConstants.getSupportEmail(this)),
				getString(R.string.contact_support), getString(R.string.ok), false, contactSupportAction, finishAction);
	}
	
	/**
	 * Shows the user a Google Play Dialog asking to update Google Play Services via the Google Play Store
	 * Exits the activity after that
	 */
	private void showGooglePlayServicesDialogToExit() {
		// A one-element array gives the anonymous runnables a mutable flag they can share.
		final boolean[] installActionStarted = new boolean[] { false };
		final Runnable exitAction = new Runnable() {
			@Override
			public void run() {
				// The dialog's exit action runs even after the install choice. The flag stops it
				// from finishing a second time or finishing over the support dialog.
				if (!installActionStarted[0]) { // finish only if the install action has not been started
					finish();
				}
			}
		};
		
		AndroidUtils.showYesNoDialogWithResId(this, -1, R.string.need_fix_google_play_services, R.string.ok, R.string.cancel, 
				false, new Runnable() {
			public void run() {
				installActionStarted[0] = true;
				try {
				Intent market = new Intent(Intent.ACTION_VIEW);
				market.setData( Uri.parse( OLLAppConstants.getGooglePlayServicesMarketURL(MainActivity.this) ) );
				MainActivity.this.startActivity( market );
				finish();
				} catch (Throwable t) {
					t.printStackTrace();
					// If the store cannot be opened, the support dialog takes over, and both of
					// its actions finish the activity.
					showErrorDialogToContactSupport();
				}
			};
		}, exitAction);
	}

	
    @Override
    protected void applyBrandingColorToUIComponentsRun(final View view) {
        super.applyBrandingColorToUIComponentsRun(view);
        
        if (view != null) {
	        if (view.getId() == R.id.component_header_container) {
				//Change color for title bars
	        	view.setBackgroundColor(AppBranding.getBrandingColorForTitleBar(view.getContext()));
	        }
	        
	        else if (view instanceof MainViewBottomTab) {
	        	//Change color for bottom tabs
	        	((MainViewBottomTab) view).refreshBrandingColor();
	        }
        }
    }
	
	/**
	 * Adds an Activity Listener
	 * @param listener the Activity Listener
	 */
	public void addOLLActivityListener(OLLActivityListener listener) {
		this.fireer.addListener(listener);
	}
	
	/**
	 * Removes an Activity Listener
	 * @param listener the Activity Listener
	 */
	public void removeOLLActivityListener(OLLActivityListener listener) {
		this.fireer.removeListener(listener);
	}

	/**
	 * Returns the main controller
	 * @return the main controller
	 */
	@Nullable
	public OLLController getController() {
		return this.controller;
	}

	/**
	 * Returns the Service Instance if it is set, null otherwise
	 * @return the Service Instance if it is set, null otherwise
	 */
	public OLLService getService() {
		return this.serviceInstance;
	}

	/**
	 * Returns the permissions manager to be used to execute actions that require a permission grant
	 * @return the permissions manager to be used to execute actions that require a permission grant
	 */
	public OLLPermissionManager getPermissionsManager() {
		return this.permissionsManager;
	}

	/**
	 * Returns whether this activity is in the foreground (Resumed)
	 * @return whether this activity is in the foreground (Resumed)
	 */
	public boolean isFrontActivity() {
		return this.frontActivity;
	}
	

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Every startActivityForResult call is routed through the replaceable intents manager,
		// which can be swapped with setIntentsManager.
		this.intentsManager.startActivityForResult(intent, requestCode);
	}

	public void setIntentsManager(@NonNull MainActivityIntentsManager intentsManager) {
		this.intentsManager = intentsManager;
		
	}
	
	
	//Public version of the onActivityResult function so that it becomes accessible from the MainActivityIntentManager class. 
	public void publicOnActivityResult(int requestCode, int resultCode, Intent data) {
		this.onActivityResult(requestCode, resultCode, data);
	}


	/**
     * Basic Activity Handler class
     * Removes the use of the embedded reference problem
     */
    public static abstract class OLLHandler<T> extends Handler {

		/**
		 * A weak reference is used so the handler does not keep the target alive. get() may return
		 * null once the target is collected.
		 */
		protected final WeakReference<T> weakReference;

        public OLLHandler(T oLLActivity) {
            this(new WeakReference<>(oLLActivity));
        }
        
        public OLLHandler(WeakReference<T> weakReference) {
            super();

            this.weakReference = weakReference;
        }

        /**
         * Calls handleMessage asynchronously with delay
         * Removes previous messages scheduled in the queue
         * @param delay the delay in ms
         */
		public final void runHandleMessageWithDelay(long delay) {
			// Any pending message is removed first, so only the latest delay leads to a
			// handleMessage call.
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delay);
		}
    }
}
