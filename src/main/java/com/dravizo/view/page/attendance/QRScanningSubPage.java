/*
 * Scans QR codes with the camera and turns each read into a check-in request. Codes containing the
 * sp$ marker go to the service provider check-in call, and all other codes go to event attendance
 * verification. The camera starts shortly after the page is added and stops when the page is
 * killed, and createHandler routes the scanner's callbacks back to this page. Each read is moved
 * onto the UI thread, and the ignoringQRCodeRead flag blocks further reads while a request is
 * pending. The failure dialogs clear that flag, while a success records analytics and closes the
 * page.
 */
package com.dravizo.view.page.attendance;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.CameraCursorDrawable;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.QRCodeReaderViewWrapper;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.AnalyticsEvent;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.regex.Pattern;

/**
 * Subclasses can override attendanceVerified to react to a verified event before the page closes.
 */
public class QRScanningSubPage extends AbstractSubPage {

	private QRCodeReaderViewWrapper qrCodeReaderViewWrapper;
	
	/**
	 * Set when a request starts and cleared only on the failure paths. It stays set after a
	 * success because the page closes, so a burst of identical reads sends one request.
	 */
	private boolean ignoringQRCodeRead = false;
	
	public QRScanningSubPage(@NonNull MainView mainView) {
		super(mainView);
	}

	/**
	 * When a QR Code is read
	 * @param text
	 */
	private void actionQRCodeRead(final String text) {
		// This early exit avoids posting a UI task for every frame the scanner reports while a
		// request is pending. The test is repeated in actionQRCodeReadRun because several reads
		// can be queued before the flag is set.
		if(this.ignoringQRCodeRead) {
			return;
		}
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				actionQRCodeReadRun(text);
			}
		});
	}
	
	/**
	 * Run on UI thread
	 * @param text
	 */
	private void actionQRCodeReadRun(String text) {
		if(this.ignoringQRCodeRead) {
			return;
		}
		
		// Empty reads are dropped before the flag is set, so scanning continues without showing
		// the wait view.
		if(Utils.isStringNullOrEmpty(text)) {
			return;
		}

		// The wait view and the ignore flag are cleared by the failure dialogs or an empty code;
		// on success the page closes instead.
		this.setWaitViewVisible(true);
		
		this.ignoringQRCodeRead = true;
		
		// The last token after the marker is the payload. For example, abc sp$XYZ splits into abc
		// and XYZ, so XYZ is sent. A text of only sp$ splits into an empty array because
		// String.split drops trailing empty strings, and the length check catches that.
		if(text.contains("sp$")) {
			// Pattern.quote is needed because an unquoted $ is a regex end anchor, so the literal
			// marker would never match.
			String[] tokens = text.split(Pattern.quote("sp$"));
			if(tokens.length < 1) {
				this.setWaitViewVisible(false);
				this.ignoringQRCodeRead = false;
				return;
			}
			String qrcode = tokens[tokens.length - 1];
			this.controller.getWebserviceAPISubController().putCampusServiceProviderQRContent(qrcode, new PutRequestCallBack<CampusServiceProvider>() {
				@Override
				protected void requestResult(@Nullable CampusServiceProvider result) {
					QRScanningSubPage.this.serviceProviderCheckinResult(result);
				}
			});
		} else {
			// Event codes may carry an ea$ marker, which is stripped the same way. Text with
			// neither marker is sent unchanged.
			if(text.contains("ea$")) {
				String[] tokens = text.split(Pattern.quote("ea$"));
				if(tokens.length < 1) {
					this.setWaitViewVisible(false);
					this.ignoringQRCodeRead = false;
					return;
				}
				text = tokens[tokens.length - 1];
			}
						
			this.controller.getWebserviceAPISubController().putEventAttendVerification(text, new PutRequestCallBack<Event>() {
				@Override
				protected void requestResult(@Nullable Event result) {
					QRScanningSubPage.this.attendanceVerifiedAttempt(result);
				}
			});
		}
	}

	/***
	 * Callback for when an attendance verification request has returned
	 * @param result
	 */
	private void attendanceVerifiedAttempt(@Nullable final Event result) {
		// A null result means verification failed. The wait view hides, but reads stay blocked
		// until the dialog is answered, because all three of its callbacks are the runnable that
		// clears the flag.
		if(result == null) {
			this.setWaitViewVisible(false);
			
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					QRScanningSubPage.this.ignoringQRCodeRead = false;
				}
			};
			AndroidUtils.showYesNoCancelDialogWithResId(this.controller.getMainActivity(),
					-1,
					R.string.could_not_check_in_to_the_event_please_try_again,
					android.R.string.ok,
					-1, -1,
					runnable, runnable, runnable);
		} else {
			//track
			IAnalyticsAppScreen screen = this.controller.getCurrentAnalyticsContext();
			// The extra value 0 marks an event check-in; serviceProviderCheckinResult sends 1 for
			// a provider check-in.
			AnalyticsManager.EventPropertiesBuilder builder = new AnalyticsManager.EventPropertiesBuilder();
			builder.set(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, result.title);
			this.controller.getAnalyticsManager().recordNewAppEvent(new AnalyticsEvent(screen, OLLAAppAction.ATTENDANCE_SCAN,
					screen, Integer.valueOf(0),
					builder.build()));
			
			AndroidUtils.showMessageDialog(this.controller.getMainActivity(), R.string.you_ve_been_checked_in);
			this.attendanceVerified(result);
			this.closeSubPage();
		}		
	}

    /**
     * Maps the scanner wrapper's callbacks onto this page. Reads go to actionQRCodeRead, camera
     * actions run through the permissions manager with the same runnable passed as both callbacks,
     * and the error and retry texts come from string resources.
     */
    @NonNull
	private QRCodeReaderViewWrapper.QRCodeReaderViewWrapperHandler createHandler() {
		return new QRCodeReaderViewWrapper.QRCodeReaderViewWrapperHandler() {
			@Override
			protected void qrCodeRead(String result) {
				QRScanningSubPage.this.actionQRCodeRead(result);
			}
			@Override
			protected void performCameraAction(@NonNull Runnable runnable) {
				QRScanningSubPage.this.controller.getMainActivity().getPermissionsManager().runActionWithPermission(5, true, runnable, runnable);
			}
			@Override
			protected String getStartingCameraText() {
				return null;
			}
			@Override
			protected String getCameraStartErrorText() {
				return QRScanningSubPage.this.controller.getMainActivity().getString(R.string.could_not_start_camera);
			}
			@Override
			protected String getRetryActionText() {
				return QRScanningSubPage.this.controller.getMainActivity().getString(R.string.retry);
			}
			@Override
			protected IAnalyticsAppAction getRetryAnalyticsAction() {
				return OLLAAppAction.RETRY_START_CAMERA;
			}
		};
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_qr_scanning;
	}
    
	@Override
	protected void initComponents(View rootView) {
		this.qrCodeReaderViewWrapper = (QRCodeReaderViewWrapper)rootView.findViewById(R.id.subpage_scan_event_attendance_qr_code_reader_view_wrapper);
		
		AndroidUtils.setBackgroundDrawable(rootView.findViewById(R.id.subpage_scan_event_attendance_cursor),
				new CameraCursorDrawable(this.controller.getMainActivity().getResources()));
		
		this.setWaitViewVisible(false);		
	}
	
	@Override
	public boolean isTitleViewTransparent() {
		return true;
	}
	
	@Override
	public synchronized void kill() {
		super.kill();
		
		// The camera is stopped after super.kill. A camera start queued by viewAdded checks
		// isKilled, so it won't start once this has run.
		this.qrCodeReaderViewWrapper.stopCamera();
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		
		this.controller.runTaskInBackground(new Runnable() {
			@Override
			public void run() {
				// The pause runs on a background thread so the UI thread isn't blocked; the camera
				// itself is started back on the UI thread.
				Utils.sleep(300L); // Short delay before starting the camera
				QRScanningSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The page can be killed during the 300 ms wait, and skipping the start
						// keeps the camera from opening after kill has stopped it.
						if(QRScanningSubPage.this.isKilled()) {
							return;
						}
						QRScanningSubPage.this.qrCodeReaderViewWrapper.startCamera(QRScanningSubPage.this.controller.getMainActivity(), 
								createHandler());
					}
				});
			}
		});
	}
	
	/**
	 * Callback for when a service provider check-in request has returned
	 * @param result
	 */
	private void serviceProviderCheckinResult(@Nullable CampusServiceProvider result) {
		// A provider check-in counts only when the response lists at least one verified check-in.
		// A null response or an empty list shows the retry dialog and keeps reads blocked until
		// the dialog is dismissed.
		if(result == null || result.user_verified_checkins.isEmpty()) {
			this.setWaitViewVisible(false);
			
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					QRScanningSubPage.this.ignoringQRCodeRead = false;
				}
			};
			AndroidUtils.showYesNoCancelDialogWithResId(this.controller.getMainActivity(),
					-1,
					R.string.could_not_process_qr_code_please_try_again,
					android.R.string.ok,
					-1, -1,
					runnable, runnable, runnable);
		} else {
			//track
			IAnalyticsAppScreen screen = this.controller.getCurrentAnalyticsContext();
			AnalyticsManager.EventPropertiesBuilder builder = new AnalyticsManager.EventPropertiesBuilder();
			builder.set(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, result.provider_name);
			this.controller.getAnalyticsManager().recordNewAppEvent(new AnalyticsEvent(screen, OLLAAppAction.ATTENDANCE_SCAN,
					screen, Integer.valueOf(1),
					builder.build()));
			
			// Putting the provider on the unrated list lets promptForServiceProviderRating offer a
			// rating prompt for it later.
			this.controller.getModel().getUnreadContentCounter().addUnratedServiceProviderToList(result);
			AndroidUtils.showMessageDialog(this.controller.getMainActivity(), R.string.checked_in_successfully);
			this.closeSubPage();
		}		
	}
	
	/**
	 * Called when the attendance has been verified
	 */
	protected void attendanceVerified(@NonNull Event event) {
		
	}

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.QR_SCAN;
    }  
    
    @Override
    protected void actionHelpButton(OLLAUIActionListenerCallback callback) {
    	this.openPage(new QRScanningHelpSubPage(this.mainView));
    	callback.onUIActionCompleted();
    }
}
