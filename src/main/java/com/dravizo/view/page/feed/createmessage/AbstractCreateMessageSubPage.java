/*
 * Compose screen for posting a text message with an optional uploaded image. It wires the text
 * field, the remaining-characters counter, an optional tag selector and the photo controls, then
 * checks the input on validate and hands the actual posting to the subclass. Subclasses decide
 * whether the tag selector shows, how it is set up, and supply a blocking post call that returns
 * an HTTP status code. A picked image is uploaded at once, and its URL is stored for the subclass
 * to read at send time. initComponents must run first, since it sets the limit and finds the
 * views.
 */
package com.dravizo.view.page.feed.createmessage;

import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.UploadedImage;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.feed.FullImageDisplaySubPage;
import com.dravizo.view.uicomponents.tagsselector.TagsDisplayView;

import java.net.HttpURLConnection;

abstract class AbstractCreateMessageSubPage extends AbstractSubPage {
	
	/**
	 * The messageEditText for the new message
	 */
	private EditText messageEditText;
	
	/**
	 * the textview that indicates how many character remain
	 */
	private TextView charCountTextView;
	
	/**
	 * The character limit for the message
	 */
	private int charPostLimit = 0;
	
	/**
	 * Counter colours read from resources in initComponents: Ok while the text fits within
	 * charPostLimit, Ko once it goes over.
	 */
	private int charCountTextColorOk;
	private int charCountTextColorKo;
	
	/**
	 * Image preview block, hidden until an image is picked and hidden again when the image is
	 * deleted or its upload fails.
	 */
	private View imageContent;
	private ImageView imageView;
	private View imageShowButton;
	private View imageDeleteButton;
	/**
	 * Set only when the upload returns a resource, and reset to null on delete or on a failed
	 * upload.
	 */
	private String imageURL = null; 
	
	/** Flag to keep track if the validate button can be used or not */
	private boolean validateDone = false;
	
	/**
	 * Constructor
	 * @param mainView the main view
	 * @param pageParams the page params
	 */
	AbstractCreateMessageSubPage(MainView mainView, PageFactory.AbstractPageParams pageParams){
		super(mainView, pageParams);
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_new_message;
	}
	
	@Override
	protected final void actionValidateButton(final OLLAUIActionListenerCallback callback) {
		String messageText = getMessageText();
		
		// Checks run in order: text empty with no image, text over the limit, then an upload still
		// running; each shows a toast and returns without completing the callback. Blank text such
		// as "   " passes when an image URL is set, since the image alone is enough.
		if(Utils.isTrimmedStringNullOrEmpty(messageText) && imageURL == null){
			AndroidUtils.showShortToastMessage(controller.getMainActivity(), R.string.message_text_cannot_be_empty);
			return;
		}
		
		// Compares the untrimmed length with the configured limit, e.g. a limit of 300 rejects 301
		// characters.
		if(messageText.length() > charPostLimit){
			AndroidUtils.showShortToastMessage(controller.getMainActivity(), R.string.message_text_is_too_long);
			return;
		}
		
		// Refuses to send while the controller reports an upload in progress, so the post does not
		// go out before the image URL is known.
		if(controller.hasUploadTaskProgress()){
			AndroidUtils.showShortToastMessage(controller.getMainActivity(), R.string.waiting_for_image_upload);
			return;
		}
		
		// The UI callback is completed right away and the wait dialog takes over while the send
		// runs.
		if(!this.validateDone){
			this.validateDone = true;
			callback.onUIActionCompleted();
			
			controller.runTaskInBackgroundWithWaitDialog(R.string.please_wait, R.string.sending_message, new Runnable() {
				
				@Override
				public void run() {
					// Runs in the background task and blocks until the subclass's request
					// finishes; only HTTP 201 counts as success.
					int postMessageResponseCode = shareButtonActionBlocking();
					
					if(postMessageResponseCode == HttpURLConnection.HTTP_CREATED){
						// the message was created, we close the page
						closeSubPage();
					}
					else {
						// we failed to create the message
						if(postMessageResponseCode == HttpURLConnection.HTTP_FORBIDDEN){
							// 403 gets its own toast; any other failure shows no message here.
							AndroidUtils.showShortToastMessage(controller.getMainActivity(), R.string.error_posting_not_allowed);
						}
						
						// Re-arms the validate button so the user can retry after any failed
						// attempt.
						AbstractCreateMessageSubPage.this.validateDone = false;
					}
				}
			});
		}
	}

	/**
	 * @return the content of the message editText filed
	 */
	String getMessageText() {
		// Returns an empty string when initComponents has not found the field, so callers get no
		// null.
		return messageEditText == null ? "" : messageEditText.getText().toString();
	}
	
	/**
	 * @return the image url of the message
	 */
	String getMessageImageURL() {
		// Null when no image is attached or its upload has not yet returned.
		return imageURL;
	}
	
	/**
	 * @return true if the tags selector view is visible, false else
	 */
	protected abstract boolean isTagsSelectorViewVisible();
	
	/**
	 * Init the tags selector view, only called when it is visible
	 * @param tagsSelectorView the tags selector view
	 */
	protected abstract void initTagsSelectorView(TagsDisplayView tagsSelectorView);
	
	/**
	 * Method that runs when the share button is pushed
	 * @return the response code
	 */
	protected abstract int shareButtonActionBlocking();
	
	@Override
	protected void initComponents(View view) {
		// The school's app configuration supplies the character limit; without it the page closes
		// and none of the views are wired.
		AppConfiguration appConfiguration = controller.getModel().getSchoolInfo().getAppConfiguration();
		
		if(appConfiguration == null){
			this.closeSubPage();
		}
		else{
			this.charPostLimit = appConfiguration.post_char_limit;
			this.messageEditText = (EditText)view.findViewById(R.id.new_message_textfield);
			// Caps typing at the configured limit, e.g. with a limit of 300 the filter drops the
			// 301st character.
			this.messageEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.charPostLimit)});
			
			TagsDisplayView tagsSelectorView = (TagsDisplayView)view.findViewById(R.id.new_message_tags_selector);
			// A hidden selector is set INVISIBLE, so it still keeps its space in the layout.
			if(this.isTagsSelectorViewVisible()){
				this.initTagsSelectorView(tagsSelectorView);
			}
			else{
				// hide UI
				tagsSelectorView.setVisibility(View.INVISIBLE);
			}
			
			// char count text view
			this.charCountTextView = (TextView)view.findViewById(R.id.new_message_charcount_textview);
			charCountTextColorOk = AndroidUtils.getColor(view,R.color.new_message_char_count_ok);
			charCountTextColorKo = AndroidUtils.getColor(view,R.color.new_message_char_count_ko);
			
			view.findViewById(R.id.new_message_photo_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.NEW_FEED_MESSAGE_ADD_PHOTO_BUTTON){
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					// Request code 0 ties this pick to the activity listener below, which accepts
					// only images with code 0.
					controller.selectPictureFromCameraOrGalery(0);
					callback.onUIActionCompleted();
				}
			});
			
			
			this.messageEditText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Refreshes the remaining-characters counter on every edit.
					AbstractCreateMessageSubPage.this.updateCharCountTextView();
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				
				@Override
				public void afterTextChanged(Editable s) {}
			});
			
			//init image view object
			imageContent = view.findViewById(R.id.new_message_image_content);
			// Starts hidden; setMessageImage shows it when an image is picked.
			imageContent.setVisibility(View.GONE);
			imageView = (ImageView)view.findViewById(R.id.new_message_imageview);
			imageShowButton = view.findViewById(R.id.new_message_view_image_button);
			imageShowButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.NEW_FEED_MESSAGE_VIEW_PHOTO_BUTTON){
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					// Opens a full-screen view of the image by its URL; this button becomes
					// visible only once the upload has returned a URL.
					parent.openPage(new FullImageDisplaySubPage(mainView, imageURL));
					callback.onUIActionCompleted();
				}
			});
			imageDeleteButton = view.findViewById(R.id.new_message_delete_image_button);
			imageDeleteButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.NEW_FEED_MESSAGE_DELETE_PHOTO_BUTTON){
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					// Passing null clears imageURL and hides the preview block.
					setMessageImage(null);
					callback.onUIActionCompleted();
				}
			});

			// Sets the first counter value, e.g. a limit of 300 with empty text shows 300.
			updateCharCountTextView();
			
			addActivityListener(new OLLActivityAdapter() {
				@Override
				public void imageSelected(Bitmap image, int requestCode) {
					// Ignores image results that carry any other request code.
					if(requestCode == 0){
						setMessageImage(image);
					}
				}
			});
		}
	}
	
	/**
	 * A null image removes the attachment; a non-null one is shown at once and uploaded, with the
	 * view and delete buttons hidden until the server answers. The result is applied through
	 * runOnUiThread because it touches views. A null resource means the upload failed, and the
	 * method calls itself with null to remove the preview.
	 */
	private void setMessageImage(final Bitmap image){
		// uploading the image
		if(image == null){
			this.imageURL = null;
			imageContent.setVisibility(View.GONE);
		}
		else {
			imageShowButton.setVisibility(View.INVISIBLE);
			imageDeleteButton.setVisibility(View.INVISIBLE);
			imageContent.setVisibility(View.VISIBLE);
			imageView.setImageBitmap(image);
			this.controller.getWebserviceAPISubController().postImage(1, image, 0, new PostRequestCallBack<UploadedImage>() {
				@Override
				public void requestResult(final UploadedImage resource, int responseCode, String errorMessage) {
					controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(resource == null){
								setMessageImage(null);
							}
							else{
								imageShowButton.setVisibility(View.VISIBLE);
								imageDeleteButton.setVisibility(View.VISIBLE);
								imageURL = resource.image_url;	
							}
						}
					});
				}
			});
		}
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// Opens the keyboard on the message field as soon as the page is shown.
		AndroidUtils.showSoftKeyboard(controller.getMainActivity(), this.messageEditText);
	}
	
	@Override
	public void viewRemoved() {
		// Hides the keyboard when the page leaves the screen.
		AndroidUtils.hideSoftKeyboard(controller.getMainActivity(), this.view);
	}
	
	/**
	 * Update the character count textview with the correct character left and the correct color
	 */
	private void updateCharCountTextView() {
		// Shows the limit minus the length, e.g. limit 300 with 280 characters shows 20; a length
		// over the limit would show a negative count in the Ko colour.
		int textLength = this.messageEditText.getText().length();
		
		charCountTextView.setText(Integer.valueOf(this.charPostLimit - textLength).toString());
		if(textLength <= this.charPostLimit){
			charCountTextView.setTextColor(charCountTextColorOk);
		}
		else {
			charCountTextView.setTextColor(charCountTextColorKo);
		}
	}
}
