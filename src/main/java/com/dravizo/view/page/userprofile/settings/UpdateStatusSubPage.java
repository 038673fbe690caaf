package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/** Allows the user to edit their status */
public class UpdateStatusSubPage extends AbstractSubPage{

    /**
     * Shown count is this limit minus the current length; for example, 100 characters shows 28.
     * Input is not capped here, so typing past 128 characters gives a negative count.
     */
    private final static int MAX_CHAR_COUNT = 128;
    
    
    private EditText statusEditText;
    private TextView charCountTextView;

    /**
     * Prefilled into the edit text with the cursor placed at the end.
     */
    private final String initialStatusText;
    
    public UpdateStatusSubPage(MainView parentMainView, String initialStatusText) {
        super(parentMainView);

        this.initialStatusText = initialStatusText;
    }


    @Override
    public void initComponents(View rootView) {
        //get content edit text
        this.statusEditText = (EditText) rootView.findViewById(R.id.subpage_update_status_edittext);
        // Filled before the watcher is attached, so the count comes only from the explicit call
        // below.
        AndroidUtils.setEditTextAndPlaceCursorToTheEnd(this.statusEditText, this.initialStatusText);

        //get char count text view
        this.charCountTextView = (TextView) rootView.findViewById(R.id.subpage_update_status_remaining_char_count_textview);
        
        //set text watcher
        this.statusEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                UpdateStatusSubPage.this.updateCharCountTextViewText();
            }
        });
        
        this.updateCharCountTextViewText();//initial value
        
        // Hidden once the components are ready; it is shown again only while the status is being
        // sent.
        this.setWaitViewVisible(false);
    }
    
    private void updateCharCountTextViewText(){
        this.charCountTextView.setText(Integer.toString(MAX_CHAR_COUNT - this.statusEditText.getText().length()));
    }


    @Override
    public int getLayoutID(){
        return R.layout.subpage_update_status;
    }
    

    @Override
    protected int getTitleStringResId() {
        return R.string.edit_status;
    }

    @Override
    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;//resize when the keyboard shows
    }
    @Override
    public boolean isTransparent(){
        return true;
    }

    
    @Override
    public void viewAdded(){
        super.viewAdded();
        
        //focus statusEditText edit text and show soft keyboard
        AndroidUtils.showSoftKeyboard(this.controller.getMainActivity(), this.statusEditText);
    }

    @Override
    protected void actionValidateButton(final OLLAUIActionListenerCallback callback){
        
        // Stays visible until the PUT callback returns.
        this.setWaitViewVisible(true);
        
        //get text to put and replace \n by regular space ' '
        String newStatusText = this.statusEditText.getText().toString().replaceAll("\n", " ");

        
        //ask the controller to PUT the status
        this.controller.getWebserviceAPISubController().putCurrentUserLookingFor(newStatusText, new PutRequestCallBack<User>(){
            @Override
            public void requestResult(User result, int responseCode, String errorMessage) {
                if (result == null) {
                    // Keep the page open with the typed status so the user can try again.
                    UpdateStatusSubPage.this.setWaitViewVisible(false);
                    if (errorMessage != null) {
                        AndroidUtils.showShortToastMessage(UpdateStatusSubPage.this.controller.getMainActivity(), errorMessage);
                    }
                    return;
                }
                //close this subpage
                UpdateStatusSubPage.this.closeSubPage();
                // The page closes and the action completes once the status has been saved.
                callback.onUIActionCompleted();
            }
        });
    }


    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.EDIT_PROFILE_STATUS;
    }
}
