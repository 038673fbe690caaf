package com.dravizo.androidutils.view.uidatainfo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * A spinner offering labels that each stand for an integer value (two array resources of the same length). A choice
 * made by the user is recorded and reported through {@link #selectedValueChanged()}.
 */
public class UIMultiIntegerChoiceFromSpinnerInfo {
	
	@NonNull
	private final Spinner spinner;
	
	@NonNull
	private final int[] values;
	
	/** the index last set in code, whose selection event is not the user's */
	private int indexSetInCode = AdapterView.INVALID_POSITION;
	
	
	/**
	 * @param context the context
	 * @param root the view holding the spinner
	 * @param spinnerId the id of the spinner
	 * @param stringsArrayId the labels (string array)
	 * @param valuesArrayId the values (integer array), by label index
	 * @param action the action recorded when the user picks a label
	 */
	public UIMultiIntegerChoiceFromSpinnerInfo(Context context, View root, int spinnerId, int stringsArrayId, int valuesArrayId, final IAnalyticsAppAction action) {
		this.spinner = (Spinner) root.findViewById(spinnerId);
		this.values = context.getResources().getIntArray(valuesArrayId);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, stringsArrayId, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spinner.setAdapter(adapter);
		this.indexSetInCode = this.spinner.getSelectedItemPosition();
		this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == UIMultiIntegerChoiceFromSpinnerInfo.this.indexSetInCode) {
					UIMultiIntegerChoiceFromSpinnerInfo.this.indexSetInCode = AdapterView.INVALID_POSITION;
					return;
				}
				AnalyticsHandler.recordNewAppEvent(parent, action);
				UIMultiIntegerChoiceFromSpinnerInfo.this.selectedValueChanged();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	
	/**
	 * Called after the user picked a label.
	 */
	protected void selectedValueChanged() {
	}
	
	/**
	 * @return the spinner
	 */
	@NonNull
	public Spinner getSpinner() {
		return this.spinner;
	}
	
	/**
	 * @return the value of the selected label
	 */
	public int getSelectedValue() {
		return this.values[this.spinner.getSelectedItemPosition()];
	}
	
	/**
	 * Selects a label, as the code's choice (not reported as the user's).
	 */
	public void selectIndex(int index) {
		if (index != this.spinner.getSelectedItemPosition()) {
			this.indexSetInCode = index;
		}
		this.spinner.setSelection(index);
	}
	
	/**
	 * Selects the label of a value; nothing changes when no label has it.
	 */
	public void selectIndexForValue(int value) {
		for (int i = 0; i < this.values.length; i++) {
			if (this.values[i] == value) {
				this.selectIndex(i);
				return;
			}
		}
	}
	
	/**
	 * @param enabled whether the user can pick a label
	 */
	public void setEnabled(boolean enabled) {
		this.spinner.setEnabled(enabled);
	}
}
