/*
 * Full-screen sub page that collects an email and password and passes them to the webservice sub
 * controller's login action after checking the email format. initComponents wires the buttons and
 * first restores the field text and cursor selection from the view-state preferences. It then
 * attaches a text watcher that saves the state on every edit, and it subscribes to session
 * connection changes. Each connection change either closes the page or toggles the wait view. The
 * state is serialized through LoginViewPropertiesSet under the single preference key
 * "loginSubpage". When the removal animation ends, both fields are cleared and that empty state is
 * saved, so the next opening falls back to the cached user email.
 */
package com.dravizo.view.page.login;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;

/**
 * The sub page where the user can enter his username and password and sign in
 */
public class LoginSubPage extends AbstractSubPage{

	/**
	 * Assigned in initComponents and null before it runs, which is why the save and restore
	 * helpers check both fields for null.
	 */
	private EditText emailInput;
	private EditText passwordInput;
	
	
	public LoginSubPage(final MainView mainView) {
		super(mainView);
	}

	@Override
	protected int getTitleStringResId(){
		return R.string.login;
	}

	@Override
	public void initComponents(final View view) {
		
		// Forgot password has no asynchronous work, so the analytics callback is completed right
		// after the page is opened.
		view.findViewById(R.id.subpage_login_forgot_password_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FORGOT_PASSWORD_BUTTON){
			@Override
			public void onClickImpl(final View v, final OLLAUIActionListenerCallback callback){
				LoginSubPage.this.actionClickForgotPassword();
				callback.onUIActionCompleted();
			}
		});
		
		final View signInButton = view.findViewById(R.id.subpage_login_sign_in_button);
		// The sign in handler completes the analytics callback itself, inside actionSignInButton.
		signInButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SIGN_IN_BUTTON){
			@Override
			public void onClickImpl(final View v, final OLLAUIActionListenerCallback callback){
				LoginSubPage.this.actionSignInButton(callback);
			}
		});
		// The long press on sign in opens the credentials picker only when DEV_OPTIONS_ENABLED is
		// set. Otherwise the button has no long-click listener.
		if(OLLAppConstants.DEV_OPTIONS_ENABLED){
			signInButton.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(final View v){
					LoginSubPage.this.showDevOptions();
					return true;
				}
			});
		}
		
		// Both fields must be found before restoreUIState, which writes text and selection into
		// them.
		this.emailInput = (EditText) view.findViewById(R.id.login_email_input);
		this.passwordInput = (EditText) view.findViewById(R.id.login_passwd_input);
		
		// Restoring before the watcher is attached keeps the setText calls made during restore
		// from firing saveUIState for each field.
		this.restoreUIState();
		
		// One watcher is shared by both fields, and any edit in either field rewrites the whole
		// saved state string.
		TextWatcher tw = new TextWatcher(){
			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count){}
			
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after){}
			
			@Override
			public void afterTextChanged(final Editable s){
				LoginSubPage.this.saveUIState();
			}
		};
		this.emailInput.addTextChangedListener(tw);
		this.passwordInput.addTextChangedListener(tw);
		
		
		// The callback only forwards to updateViewAccordingToConnectionState, which posts the real
		// work to the UI thread whatever thread delivers the event.
		this.addSessionManagerListener(new OLLSessionManagerAdapter(){
			@Override
			public void connectionStateChanged(){
				updateViewAccordingToConnectionState();
			}
		});
		
		// Applies the current connection state once at setup, so a session already in state 1 or 2
		// is handled without waiting for a change event.
		this.updateViewAccordingToConnectionState();
	}

	/**
	 * Action triggered when the user pressed the Forget password button
	 */
	private void actionClickForgotPassword(){
		LoginSubPage.this.parent.openPage(new ForgotPasswordSubPage(this.mainView));
	}
	
	/**
	 * Action triggered when the user pressed the sign in button
	 */
	private void actionSignInButton(final OLLAUIActionListenerCallback callback){
		// Only the email is validated. The password is sent exactly as typed, including when it is
		// empty.
		String email = this.emailInput.getText().toString();
		
		if(Utils.isValidEmailString(email)){
			this.controller.getWebserviceAPISubController().actionLogin(email, this.passwordInput.getText().toString());
		}else{
			AndroidUtils.showMessageDialog(this.controller.getMainActivity(), R.string.invalid_email_address, R.string.please_enter_valid_email);
		}
		
		// The analytics event is sent with type "email" whether or not the email passed validation
		// and the login was attempted.
		AnalyticsManager.EventPropertiesBuilder propBuilder = new AnalyticsManager.EventPropertiesBuilder();
		propBuilder.set(AnalyticsManager.EventProperties.TYPE.friendlyName, "email");
		callback.onUIActionCompleted(null, propBuilder.build());
	}
	
	/**
	 * Listener for session manager
	 */
	private void updateViewAccordingToConnectionState(){
		// The view changes below must run on the main thread, so they are wrapped in a Runnable
		// posted through the activity.
		this.controller.getMainActivity().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				LoginSubPage.this.updateViewAccordingToConnectionStateRun();
			}
		});
	}
	
	/**
	 * Updates the state of the subpage according to the connection state.
	 */
	private void updateViewAccordingToConnectionStateRun(){
		// Connection state 2 closes the page, state 1 shows the wait view, and any other value
		// hides it.
		if(this.controller.getSessionManager().getConnectionState() == 2){
			this.closeSubPage();
		}else if(this.controller.getSessionManager().getConnectionState() == 1){
			this.setWaitViewVisible(true);
		}else{
			this.setWaitViewVisible(false);
		}
	}
	
	/*
	=============================================================
	Save & Restore UI State
	=============================================================
	 */
	
	private static final String PROP_NAME_EMAIL_FIELD_TEXT = "emailText";
	/**
	 * These names are keys inside the serialized string kept under the single "loginSubpage"
	 * preference, not separate preference keys.
	 */
	private static final String PROP_NAME_PASSWORD_FIELD_TEXT = "passwordText";
	
	private static final String PROP_NAME_EMAIL_FIELD_EDIT_CURSOR_POS_START = "emailCursorPosStart";
	private static final String PROP_NAME_EMAIL_FIELD_EDIT_CURSOR_POS_END = "emailCursorPosEnd";
	private static final String PROP_NAME_PASSWORD_FIELD_EDIT_CURSOR_POS_START = "passwordCursorPosStart";
	private static final String PROP_NAME_PASSWORD_FIELD_EDIT_CURSOR_POS_END = "passwordCursorPosEnd";
	
	/**
	 * Only the email text is written. The password field adds just its selection, and only when it
	 * has focus.
	 */
	private String getViewStateToString(){
		LoginViewPropertiesSet props = new LoginViewPropertiesSet();
		
		if(this.emailInput != null){
			props.putString(PROP_NAME_EMAIL_FIELD_TEXT, this.emailInput.getText().toString());
			// Selection is stored only for the focused field, so restoring puts the cursor back
			// where the user was typing.
			if(this.emailInput.hasFocus()){
				props.putInteger(PROP_NAME_EMAIL_FIELD_EDIT_CURSOR_POS_START, this.emailInput.getSelectionStart());
				props.putInteger(PROP_NAME_EMAIL_FIELD_EDIT_CURSOR_POS_END, this.emailInput.getSelectionEnd());
			}
		}
		
		if(this.passwordInput != null){
			if(this.passwordInput.hasFocus()){
				props.putInteger(PROP_NAME_PASSWORD_FIELD_EDIT_CURSOR_POS_START, this.passwordInput.getSelectionStart());
				props.putInteger(PROP_NAME_PASSWORD_FIELD_EDIT_CURSOR_POS_END, this.passwordInput.getSelectionEnd());
			}
		}
		
		return props.toString();
	}
	
	/**
	 * Restores the UI state from the preferences
	 */
	private void restoreUIState(){
		// Reads the same "loginSubpage" key that saveUIState writes. It yields null when nothing
		// was saved, and restoreViewStateFromString treats null as a no-op.
		this.restoreViewStateFromString(this.controller.getViewStatePreferences().getString("loginSubpage", null));
	}
	
	/**
	 * @param properties the properties
	 */
	private void restoreViewStateFromString(final String properties){
		if(properties == null){
			return;
		}
		
		LoginViewPropertiesSet props = new LoginViewPropertiesSet(properties);
		
		if(this.emailInput != null){
			String lastSavedEmail = props.getString(PROP_NAME_EMAIL_FIELD_TEXT);
			
			// A missing or empty saved email falls back to the controller's cached user email,
			// which is the case after viewAnimationRemovalOver saved empty fields.
			if(lastSavedEmail == null || ("").equals(lastSavedEmail)){
				this.emailInput.setText(this.controller.getCachedUserEmailAddress());
			}else{
				this.emailInput.setText(lastSavedEmail);
			}
			
			final Integer selectionStart = props.getInteger(PROP_NAME_EMAIL_FIELD_EDIT_CURSOR_POS_START);
			final Integer selectionEnd = props.getInteger(PROP_NAME_EMAIL_FIELD_EDIT_CURSOR_POS_END);
			
			if(selectionStart != null
					&& selectionEnd != null
					&& selectionStart <= this.emailInput.getText().length()
					&& selectionEnd <= this.emailInput.getText().length()
					){
				this.emailInput.setSelection(selectionStart, selectionEnd);
			}
		}
		
		if(this.passwordInput != null){
			
			String lastSavedPassword = props.getString(PROP_NAME_PASSWORD_FIELD_TEXT);
			// The password text is replaced only when the key is present. Otherwise the field
			// keeps whatever the layout gave it.
			if(lastSavedPassword != null){
				this.passwordInput.setText(lastSavedPassword);
			}
			
			final Integer selectionStart = props.getInteger(PROP_NAME_PASSWORD_FIELD_EDIT_CURSOR_POS_START);
			final Integer selectionEnd = props.getInteger(PROP_NAME_PASSWORD_FIELD_EDIT_CURSOR_POS_END);
			
			if(selectionStart != null
					&& selectionEnd != null
					&& selectionStart <= this.passwordInput.getText().length()
					&& selectionEnd <= this.passwordInput.getText().length()
					){
				this.passwordInput.setSelection(selectionStart, selectionEnd);
			}
		}
	}
	
	/**
	 * Saves the UI state to the preferences
	 */
	private void saveUIState(){
		// commit writes synchronously, and it runs on every keystroke through the text watcher.
		SharedPreferences.Editor editor = this.controller.getViewStatePreferences().edit();
		editor.putString("loginSubpage", this.getViewStateToString());
		editor.commit();
	}
	
	/*
	=============================================================
	Dev options
	=============================================================
	 */
	
	private void showDevOptions(){
		ArrayList<AndroidUtils.MultiChoiceDialogChoice> multiChoices = new ArrayList<AndroidUtils.MultiChoiceDialogChoice>();
		
		// Each configured credential pair becomes one row labelled with its first value. Choosing
		// a row fills both fields but does not log in.
		for(final Tuple2NN<String, String> cred : OLLAppConstants.WL_CONFIG_CREDENTIALS){
			multiChoices.add(new AndroidUtils.MultiChoiceDialogChoice(cred.get1(), OLLAAppAction.ROW_SELECTION, new Runnable(){
				@Override
				public void run(){
					LoginSubPage.this.emailInput.setText(cred.get1());
					LoginSubPage.this.passwordInput.setText(cred.get2());
				}
			}));
		}

		// This extra row asks for a number and logs in with the current field text plus that
		// school ID. It goes through the three-argument actionLogin and skips the email-format
		// check.
		multiChoices.add(new AndroidUtils.MultiChoiceDialogChoice("Login with specific school ID", OLLAAppAction.ROW_SELECTION,new Runnable(){
			@Override
			public void run(){
				AndroidUtils.showNumberInputDialog(LoginSubPage.this.controller.getMainActivity(), "School ID?", new CallbackNN<Integer>(){
					@Override
					public void result(@NonNull Integer schoolID){
						LoginSubPage.this.controller.getWebserviceAPISubController().actionLogin(
								LoginSubPage.this.emailInput.getText().toString(),
								LoginSubPage.this.passwordInput.getText().toString(),
								schoolID
						);
					}
				});
			}
		}));

		
		AndroidUtils.showMultiChoiceDialog(this.controller.getMainActivity(), -1, multiChoices);
	}

	@Override
	protected boolean isFullScreenOverridesMultiPane(){
		return true;
	}
	
	@Override
	public boolean isFullScreen(){
		return true;
	}
	
	@Override
	public int getLayoutID(){
		return R.layout.subpage_login;
	}
	
	@Override
	public void viewAdded(){
		super.viewAdded();
		// The keyboard is shown for the email field only once the view is attached, since it needs
		// a view on screen to focus.
		AndroidUtils.showSoftKeyboard(this.controller.getMainActivity(), this.emailInput);
	}

	@Override
	public void viewRemoved(){
		
		//hiding keyboard
		AndroidUtils.hideSoftKeyboard(this.controller.getMainActivity(), this.view);
	}
	
	@Override
	public void viewAnimationRemovalOver(){
		// Clearing the fields also fires the watcher. The final save makes sure the stored state
		// is the empty one, so the next restore uses the cached email.
		this.emailInput.setText("");
		this.passwordInput.setText("");
		this.saveUIState();
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext(){
		return OLLAAppContext.LOGIN_PAGE;
	}
}
