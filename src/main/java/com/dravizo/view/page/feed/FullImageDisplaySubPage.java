package com.dravizo.view.page.feed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebPhotoView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full screen viewer for one image URL, with an optional caption and share action. The header
 * appears on each tap and hides itself after DELAY_BEFORE_HIDDING_HEADER ms of no further taps.
 */
public class FullImageDisplaySubPage extends AbstractSubPage {


	//How many milliseconds to delay before hiding the header card
	private static final long DELAY_BEFORE_HIDDING_HEADER = 3000;


	private final boolean showShareOption;

	//The URL of the image
	private final String imageUrl;

	//Optional caption to display under the image
	private final String captionText;


	//The header UI component
	private View headerContainer;

	//Help for the mechanism to hide and show the header
	private long lastToggleStartTime = -1;



	/**
	 * Constructs a new FullImageDisplaySubPage with the given image url.
	 *
	 * @param mainView the main view
	 * @param imageUrl the image url
	 */
	public FullImageDisplaySubPage(MainView mainView, String imageUrl){
		// Defaults to no caption and no share option.
		this(mainView, imageUrl, null, false);
	}

	/**
	 * Constructs a new FullImageDisplaySubPage with the given image url.
	 * @param mainView the main view
	 * @param imageUrl the image url
	 * @param showShareOption if the share option should be displayed in the menu
	 */
	public FullImageDisplaySubPage(MainView mainView, String imageUrl, boolean showShareOption){
		this(mainView, imageUrl, null, showShareOption);
	}

	/**
	 * Constructs a new FullImageDisplaySubPage with the given image url.
	 * @param mainView the main view
	 * @param imageUrl the image url
	 * @param captionText String to show under image
	 * @param showShareOption if the share option should be displayed in the menu
	 */
	public FullImageDisplaySubPage(MainView mainView, String imageUrl, String captionText, boolean showShareOption){
		super(mainView);

		this.showShareOption = showShareOption;
		this.imageUrl = imageUrl;
		this.captionText = captionText;
	}

	@Override
	protected void actionShareButton(@NonNull OLLAUIActionListenerCallback callback) {
		// Sharing runs off the UI thread behind a wait dialog. The background task stays alive
		// until the image load reports back.
		this.controller.runTaskInBackgroundWithWaitDialog(R.string.please_wait, R.string.sharing_image, new Runnable() {

			@Override
			public void run() {
				FullImageDisplaySubPage.this.shareActionRun();
			}
		});

		callback.onUIActionCompleted();
	}

	private void shareActionRun(){

		final Object waitMutex = new Object();

		// The monitor is taken before the load is posted. The callbacks must take the same monitor
		// to notify, so they cannot signal before this thread reaches waitOnObject and releases
		// it.
		synchronized (waitMutex) {
			this.controller.getMainActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					FullImageDisplaySubPage.this.controller.loadImageFromURL(FullImageDisplaySubPage.this.imageUrl, new Target() {

						@Override
						public void onPrepareLoad(Drawable placeHolderDrawable) {
							// Nothing to do
						}

						@Override
						public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

							synchronized (waitMutex) {
								waitMutex.notifyAll();//release lock
							}

							// A null bitmap still releases the waiting thread but shares nothing.
							if (bitmap != null) {
								FullImageDisplaySubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										FullImageDisplaySubPage.this.shareActionRun(bitmap);
									}
								});
							}
						}

						@Override
						public void onBitmapFailed(Drawable errorDrawable) {
							AndroidUtils.showMessageDialog(FullImageDisplaySubPage.this.controller.getMainActivity(), R.string.could_not_share);

							synchronized (waitMutex) {
								waitMutex.notifyAll();//release lock
							}
						}
					});
				}
			});

			Utils.waitOnObject(waitMutex);
		}
	}

	private void shareActionRun(final Bitmap bitmap){

		// Execute tasks once we know we have permission
		this.controller.getMainActivity().getPermissionsManager().runActionWithPermission(2, true, new Runnable() {

			@Override
			public void run() {
				// The file name is built from the app name plus a fixed suffix. A null result
				// means the file could not be written.
				File imageFile = AndroidUtils.createImageFileFromBitmap(bitmap, OLLAppConstants.getAppName(FullImageDisplaySubPage.this.controller.getMainActivity()) + "-SharedImage-");
				if (imageFile == null) {
					AndroidUtils.showMessageDialog(FullImageDisplaySubPage.this.controller.getMainActivity(), R.string.could_not_share);
				}
				else {

					FullImageDisplaySubPage.this.controller.startShareIntent("image/png", imageFile);
				}
			}
		});
	}

	@Override
	public boolean canBeClosedWithBackButton() {
		return true;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.IMAGE_FULL_SCREEN;
	}

	@Override
	public int getInAnimation() {
		return 4;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_full_image_display;
	}

	@Override
	public int getOutAnimation() {
		return 4;
	}

	@Override
	public void initComponents(View v) {
		this.headerContainer = v.findViewById(R.id.component_header_container);
		//hide header by default
		this.headerContainer.setVisibility(View.GONE);

		if (!this.showShareOption) {
			v.findViewById(R.id.header_share_button).setVisibility(View.GONE);
		}

		WebPhotoView imageView = (WebPhotoView)v.findViewById(R.id.subpage_full_image_display_imageview);
		imageView.setBitmapUrlFullQuality(this.imageUrl);

		TextView captionView = (TextView) v.findViewById(R.id.subpage_full_image_display_caption_textview);

		// Only null hides the caption. An empty string is still set and shown.
		if (this.captionText == null) {
			captionView.setVisibility(View.GONE);
		}
		else {
			captionView.setText(this.captionText);
		}

		//listen for a click to toggle the header
		PhotoViewAttacher photoAttacher = imageView.getImageView();
		photoAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				FullImageDisplaySubPage.this.toggleHeaderVisibility();
			}
		});

		//initialize
		this.toggleHeaderVisibility();
	}

	/**
	 * Shows the header and schedules a delayed run to hide it
	 */
	private void toggleHeaderVisibility(){
		// The start time acts as a token: each show overwrites it, and a delayed hide runs only if
		// its token is still the latest. For example, taps at 0 ms and 2000 ms give one hide at
		// 5000 ms, and the run at 3000 ms does nothing.
		this.lastToggleStartTime = System.currentTimeMillis();
		final long currentToggleStartTime = this.lastToggleStartTime;

		AndroidUtils.setViewVisibleWithFadeAnimation(this.headerContainer, View.VISIBLE);

		//hide the header after delay only if no other toggle request has occurred
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				//check if no other one has been performed and that the header is in visible state
				if (currentToggleStartTime == FullImageDisplaySubPage.this.lastToggleStartTime && FullImageDisplaySubPage.this.headerContainer.getVisibility() == View.VISIBLE) {
					AndroidUtils.setViewVisibleWithFadeAnimation(FullImageDisplaySubPage.this.headerContainer, View.GONE);
				}
			}
		}, FullImageDisplaySubPage.DELAY_BEFORE_HIDDING_HEADER);
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	protected boolean isFullScreenOverridesMultiPane() {
		return true;
	}

}
