package com.dravizo.androidutils.view.uicomponents;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.b.a.a.a.a.c;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * This class wraps the QR Code Reader library.
 * 
 * @see QRCodeReaderViewWrapperHandler
 * 
 * Usage:
 * 
 * A view of the class using this wrapper must first start by calling #startCamera.
 * This will remove all views and put a QRCodeReaderViewWrapperUI within 
 * that wrapper containing all the components needed to use this wrapper.
 *
 */
@SuppressWarnings("WeakerAccess")
public class QRCodeReaderViewWrapper extends FrameLayout {
	
	//UI components
	//this will be null until we call #startCamera()
	@Nullable
	private QRCodeReaderViewWrapperUI mUI = null;
	
	public QRCodeReaderViewWrapper(Context context) {
		super(context);
	}

	public QRCodeReaderViewWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QRCodeReaderViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(21)
	public QRCodeReaderViewWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	
	/**
	 * This class holds the qr code reader view and the action button
	 * inflated into the wrapper.
	 *
	 */
	private static final class QRCodeReaderViewWrapperUI {
		
		@NonNull
		public final QRCodeReaderView qrCodeReaderView;
		
		//button used to restart the camera if needed and loading state
		@NonNull
		public final TextView actionButton;
		
		
		/**
		 * Inflates straight into the container. The caller clears its children first, so the
		 * wrapper ends up holding only this layout.
		 */
		public QRCodeReaderViewWrapperUI(ViewGroup container, @NonNull final QRCodeReaderViewWrapperHandler _handler){
			
			//we attach the layout for this component
			View.inflate(container.getContext(), R.layout.component_qrcodereaderview_wrapper, container);
			
			this.qrCodeReaderView = (QRCodeReaderView) container.findViewById(R.id.component_qrcodereaderview_wrapper_qrcodereaderview);
			// Only the decoded text reaches the handler; the points and the other two callbacks
			// are ignored.
			this.qrCodeReaderView.setOnQRCodeReadListener(new QRCodeReaderView.a_2() {//due to obsfuscation
				
				@Override
				public void onQRCodeRead(String text, PointF[] points) {
					
					_handler.qrCodeRead(text);
				}
				
				@Override
				public void cameraNotFound() {
					//not needed
				}
				
				@Override
				public void QRCodeNotFoundOnCamImage() {
					//not needed
				}
			});
			 
			this.actionButton = (TextView) container.findViewById(R.id.component_qrcodereaderview_wrapper_actionbutton);
		}
	}
	
	
	/**
	 * This is the method that gets called once the camera start
	 * has been attempted
	 * @param _activity
	 * @param _wrapper
	 * @param _handler
	 * @param _ui the UI holding the camera view, can be null if we don't have an UI
	 */
	private static void postStartCamera(@NonNull final Activity _activity, @NonNull final QRCodeReaderViewWrapper _wrapper, @NonNull final QRCodeReaderViewWrapperHandler _handler, @Nullable QRCodeReaderViewWrapperUI _ui){
		// With no UI there is nothing to update, so no dialog or retry button is shown.
		if(_ui != null){
			try {
				c cameraManager = _ui.qrCodeReaderView.getCameraManager();
				if (cameraManager == null || _ui.qrCodeReaderView.a()) {
					// Clearing mUI makes the next startCamera remove all views and inflate a fresh
					// layout instead of reusing this one.
					_wrapper.mUI = null;
		
					AndroidUtils.showMessageDialog(_activity, _handler.getCameraStartErrorText());
		
					// The disabled loading button becomes an enabled retry button. A click runs
					// startCamera again, then reports the UI action as completed.
					_ui.actionButton.setText(_handler.getRetryActionText());
					_ui.actionButton.setEnabled(true);
					_ui.actionButton.setVisibility(View.VISIBLE);
		
					_ui.actionButton.setOnClickListener(new OLLAOnClickListener(_handler.getRetryAnalyticsAction()) {
		
						@Override
						public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
		
							_wrapper.startCamera(_activity, _handler);
							callback.onUIActionCompleted();
						}
					});
		
				}
				else {
					cameraManager.d();
					//we hide the action button
					_ui.actionButton.setVisibility(View.INVISIBLE);
				}
			}
			catch (Throwable t) {

				// Any throwable in this path shows the same dialog and retry button. Unlike the
				// branch above, mUI is kept, so a retry reuses the current layout.
				AndroidUtils.showMessageDialog(_activity, _handler.getCameraStartErrorText());

				_ui.actionButton.setText(_handler.getRetryActionText());
				_ui.actionButton.setEnabled(true);
				_ui.actionButton.setVisibility(View.VISIBLE);

				_ui.actionButton.setOnClickListener(new OLLAOnClickListener(_handler.getRetryAnalyticsAction()) {

					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {

						_wrapper.startCamera(_activity, _handler);
						callback.onUIActionCompleted();
					}
				});
				// Logged only after the retry button is in place.
				t.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Starts the camera
	 * 
	 * If this must lead to the displaying (or re-displaying) of some UI,
	 * this must be done as soon as possible.
	 * 
	 * @param _activity
	 * @param _handler
	 */
	public synchronized void startCamera(@NonNull final Activity _activity, @NonNull final QRCodeReaderViewWrapperHandler _handler){
		
		//the camera start is run through the handler
		_handler.performCameraAction(new Runnable(){
			
			@Override
			public void run() {

				// The lock covers only the call to performCameraAction. The runnable is under it
				// only if the handler runs it before returning.
				if(mUI == null){
					//we start by removing all views
					removeAllViews();
					// removeAllViews also drops children declared in the layout for this wrapper.
					mUI = new QRCodeReaderViewWrapperUI(QRCodeReaderViewWrapper.this, _handler);
				}
				
				// The button stays disabled, showing the loading text, until postStartCamera hides
				// it or turns it into a retry button.
				mUI.actionButton.setVisibility(View.VISIBLE);
				mUI.actionButton.setEnabled(false);
				mUI.actionButton.setText(_handler.getStartingCameraText());
				
				// The callback reads mUI when it runs, not when it is scheduled, so a UI replaced
				// meanwhile is the one updated.
				mUI.qrCodeReaderView.a(new Runnable(){
					
					@Override
					public void run() {
						
						//we re-update the current ui object
						postStartCamera(_activity, QRCodeReaderViewWrapper.this, _handler, mUI);
					}
				});
			}
		});
	}
	
	
	/**
	 * Stops the camera
	 */
	public synchronized void stopCamera(){
		
		// Does nothing before the first startCamera or after a failed start cleared mUI.
		if(mUI != null){
			
			// A null camera manager is skipped.
			c scanner = mUI.qrCodeReaderView.getCameraManager();
			if(scanner != null){
				scanner.e();
			}
		}
	}
	
	
	/**
	 * Handler class defining all the methods needed to use
	 * the QRCodeReaderViewWrapper.
	 * 
	 */
	public static abstract class QRCodeReaderViewWrapperHandler {
		
		
		/**
		 * Called to run the camera start action.
		 * 
		 * @param _action
		 */
		protected abstract void performCameraAction(@NonNull Runnable _action);
		
		
		/**
		 * @return message displayed if an error occurs to start the camera
		 */
		protected abstract String getCameraStartErrorText();
		
		/**
		 * @return the text used when the user can click to restart the camera (if an error occurred)
		 */
		protected abstract String getRetryActionText();
		
		/**
		 * @return the text used when the camera is loading
		 */
		protected abstract String getStartingCameraText();
		
		/**
		 * @return the analytics action to be recorded when the user clicks to retry the camera start
		 */
		protected abstract IAnalyticsAppAction getRetryAnalyticsAction();
		
		
		
		/**
		 * Method called when a QR code value is read
		 * @param text the value stored in the code
		 */
		protected abstract void qrCodeRead(String text);
		
	}
	
	
}
