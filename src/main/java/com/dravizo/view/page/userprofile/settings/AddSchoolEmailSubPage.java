package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

import java.util.List;

/**
 * Sub page that allows the user to add a secondary school email
 */
public class AddSchoolEmailSubPage extends AbstractSubPage{
	
	// what the user is currently typing
	private String currentTextInput = "";
	
	// official domains for the school
	private final List<String> officialEmailSuffixes;

	private OLLArrayAdapter<String> emailListViewAdapter;
	
	
	private EditText emailTextInput;
	private View saveButton;
	
	/**
	 * Constructor
	 * 
	 * @param mainView the main view
	 */
	public AddSchoolEmailSubPage(MainView mainView, List<String> officalEmailSuffixes) {
		super(mainView);
		// The list is stored as given and read on every refresh and row bind. An empty list means
		// the save button never appears.
		this.officialEmailSuffixes = officalEmailSuffixes;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_add_school_email;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.add_school_email;
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ADD_SCHOOL_EMAIL;
	}
	
	/**
	 * Checks if the current input matches
	 * 
	 * @param input the input
	 * @return true if the input matches any of the official school email suffix
	 */
	private boolean matchesOfficialSchoolEmails(@NonNull String input){
		for(String suffix : this.officialEmailSuffixes){
			if(input.endsWith("@" + suffix)){
				// found match
				return true;
			}
		}
		//no match
		return false;
	}
	
	/**
	 * Refreshes the ui state (based on the current email they are typing)
	 */
	private void refreshUIState(){
		this.controller.getMainActivity().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				refreshUIStateRun();
			}
		});
	}
	
	/**
	 * Refreshes ui state. UI thread
	 */
	private void refreshUIStateRun(){
		String currentText = this.emailTextInput.getText().toString();
		
		// show save button if the mail they entered is valid
		if(!Utils.isStringNullOrEmpty(currentText) && Utils.isValidEmailString(currentText) && matchesOfficialSchoolEmails(currentText)){
			this.saveButton.setVisibility(View.VISIBLE);
		}else{
			this.saveButton.setVisibility(View.GONE);
		}
		
		// refresh email list view
		this.emailListViewAdapter.notifyDataSetChanged();
		
		// hide wait view
		this.setWaitViewVisible(false);
	}
	
	
	
	@Override
	protected void initComponents(View rootView) {
		this.emailTextInput = (EditText)rootView.findViewById(R.id.subpage_add_school_email_text_input);
		ListView classTypeListView = (ListView)rootView.findViewById(R.id.subpage_add_school_email_listview);
		classTypeListView.setDividerHeight(0);
		
		this.saveButton = rootView.findViewById(R.id.subpage_add_school_email_save_button);
		
		this.emailTextInput.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			@Override
			public void afterTextChanged(Editable s){
				// Must be stored before the refresh, because row binding reads currentTextInput
				// for the highlight, not the EditText.
				AddSchoolEmailSubPage.this.currentTextInput = AddSchoolEmailSubPage.this.emailTextInput.getText().toString();
				refreshUIState();
			}
		});

		this.emailListViewAdapter = new OLLArrayAdapter<String>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1){
			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent){
				String suffix = this.getItem(position);
				assert suffix != null;
				View itemView = SchoolEmailViewHolder.getViewHolderRootView(mainView, parent, convertView, suffix,
					AddSchoolEmailSubPage.this.currentTextInput.endsWith(suffix));
				assert itemView != null;
				return itemView;
			}
			@Override
			protected boolean ollIsEnabled(int position){
				return false;
			}
		};
		
		for(String suffix : this.officialEmailSuffixes){
			this.emailListViewAdapter.add("@" + suffix);
		}

		classTypeListView.setAdapter(this.emailListViewAdapter);
		
		this.saveButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SAVE_BUTTON){
			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback callback){
				saveButtonAction();
				callback.onUIActionCompleted();
			}
		});
		
		// Initial pass with empty input hides the save button and the wait view.
		refreshUIState();
	}
	
	/**
	 * Called when the user clicks the save button
	 */
	private void saveButtonAction(){
		final String newEmail = this.emailTextInput.getText().toString();
		
		this.setWaitViewVisible(true);
		
		this.controller.getWebserviceAPISubController().putCurrentUserSecondaryEmailAdd(newEmail, new PutRequestCallBack<User>(){
			@Override
			protected void requestResult(@Nullable User result, int httpErrorCode, String errorMessage){
				// The page may have been closed while the request ran, so the result is dropped.
				if(AddSchoolEmailSubPage.this.killed){
					return;
				}
				// Runs for every outcome so that the wait view is hidden again.
				AddSchoolEmailSubPage.this.refreshUIState();
				// -1: no response, 409: conflict
				if(result == null && httpErrorCode != -1 && httpErrorCode != 409){
					AndroidUtils.showMessageDialog(AddSchoolEmailSubPage.this.controller.getMainActivity(), R.string.error_adding_email_address);
				}else if(result != null){
					// email added
					AddSchoolEmailSubPage.this.closeSubPage();
				}
			}
		});
	}
	
	
	/** View Holder for school emails list items */
	public static class SchoolEmailViewHolder extends AbstractOLLViewHolder<String>{
		
		/** School email display text view */
		public final TextView displayTextView;
		
		/**
		 * @param mainView the main view
		 * @param contextView the parent view group
		 */
		public SchoolEmailViewHolder(@NonNull MainView mainView, ViewGroup contextView){
			super(mainView, contextView);
			
			this.displayTextView = ((TextView)this.rootView.findViewById(R.id.component_school_email_list_element_display_textview));
		}
		
		/**
		 * Static generator
		 *
		 * @param mainView the main view
		 * @param contextView the parent view group
		 * @param convertView the view to reuse, if any
		 * @return the root view of the {@link SchoolEmailViewHolder} with its content set, or null if no holder could be obtained
		 */
		@Nullable
		public static View getViewHolderRootView(MainView mainView, ViewGroup contextView, View convertView, String suffix, boolean isMatching){
			SchoolEmailViewHolder holder = SchoolEmailViewHolder.getViewHolder(SchoolEmailViewHolder.class, mainView, contextView, convertView, suffix);
			if(holder == null){
				return null;
			}
			// Set on every bind because a reused convertView keeps the previous row's background.
			holder.setMatching(isMatching);
			return holder.rootView;
		}
		
		@Override
		protected int getLayoutResId(){
			return R.layout.component_school_email_list_element_display;
		}
		
		/**
		 * Sets the matching view
		 *
		 * @param isMatching true if we should highlight the item, false otherwise
		 */
		public void setMatching(boolean isMatching){
			if(isMatching){
				this.displayTextView.setBackgroundResource(R.drawable.background_round_green);
			}else{
				this.displayTextView.setBackgroundResource(R.drawable.background_round_gray);
			}
		}

		
		@Override
		protected void setViewHolderContent(String suffix){
			this.displayTextView.setText(suffix);
		}
	}
	
}
