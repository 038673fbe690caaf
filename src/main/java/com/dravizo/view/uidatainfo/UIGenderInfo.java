/*
 * Binds a TextView to a gender value. The display labels and stored values come from two resource
 * arrays matched by index. A click opens a choice dialog limited to the school's allowed options.
 * Picking one stores the value, updates the label and calls selectedGenderChanged, which
 * subclasses can override.
 */
package com.dravizo.view.uidatainfo;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.School;

import java.util.ArrayList;
import java.util.List;

public class UIGenderInfo {

    /**
     * Parallel to availableValuesString: the label at index i shows the value at index i.
     */
    private final String[] availableDisplayString;
    private final String[] availableValuesString;
    private final TextView genderTextView;

    /**
     * Starts empty, and the text view is left as laid out until a value is set.
     */
    private String currentGender = "";

    public String getSelectedGender() {
        return this.currentGender;
    }

    /**
     * A null gender leaves the previous state unchanged. A value missing from the values array is
     * still stored, but the label is cleared.
     */
    public void setSelectedGender(String gender) {
        if (gender == null) {
            return;
        }

        this.currentGender = gender;
        this.genderTextView.setText("");


        for (int i = 0; i < this.availableValuesString.length; i++) {
            if (gender.equals(this.availableValuesString[i])) {
                this.genderTextView.setText(this.availableDisplayString[i]);
                break;
            }
        }
    }

    public UIGenderInfo(final Activity activity, final School school, View parent, int genderTextViewId) {
        this.availableDisplayString = activity.getResources().getStringArray(R.array.genderStrings);
        this.availableValuesString = activity.getResources().getStringArray(R.array.genderValues);

        this.genderTextView = (TextView)parent.findViewById(genderTextViewId);


        //init all
        this.initGenderInfo(activity, school);
    }


    private void initGenderInfo(final Activity activity, final School school) {
        // The action completion is reported right after the dialog opens, not when an option is
        // picked.
        this.genderTextView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.GENDER_SELECTION_STARTED) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                actionClickGenderTextview(activity, school);

                callback.onUIActionCompleted();
            }
        });
    }


    private void actionClickGenderTextview(Activity activity, School school) {
        //get only display and values for allowed options
        List<String> displayedDisplayStrings = new ArrayList<>();
        List<String> displayedValuesStrings = new ArrayList<>();


        // An empty allowed-options list means every option is offered. Filtering keeps both lists
        // in matching order.
        for (int i = 0; i < this.availableValuesString.length; i++) {
            if (school.allowed_gender_options.isEmpty() || school.allowed_gender_options.contains(this.availableValuesString[i])) {
                displayedDisplayStrings.add(this.availableDisplayString[i]);
                displayedValuesStrings.add(this.availableValuesString[i]);
            }
        }

        List<AndroidUtils.MultiChoiceDialogChoice> choices = new ArrayList<>();

        for (int i = 0; i < displayedValuesStrings.size(); i++) {

            final String displayString = displayedDisplayStrings.get(i);
            final String valueString = displayedValuesStrings.get(i);

            // The Runnable captures this option's value and sets it before calling the change
            // hook.
            choices.add(new AndroidUtils.MultiChoiceDialogChoice(displayString, OLLAAppAction.DIALOG_OPTION_GENDER, new Runnable() {
                @Override
                public void run() {
                    UIGenderInfo.this.setSelectedGender(valueString);
                    UIGenderInfo.this.selectedGenderChanged();
                }
            }));
        }

        AndroidUtils.showMultiChoiceDialog(activity, -1, choices);
    }


    /**
     * To override if needed
     */
    protected void selectedGenderChanged() {
        //do nothing
    }



}
