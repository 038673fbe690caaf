package com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;

/**
 * Receives the result of a DELETE request. A delete answers without a body, so listeners mostly
 * take {@link #requestResult(boolean)}: whether the answer was the success code 204.
 */
public class DeleteRequestCallBack<T> extends AbstractRequestCallBack<T> {

	@Override
	protected void requestResult(@Nullable T result, int httpCode, String jsonContent) {
		this.requestResult(httpCode == 204);
	}

	/**
	 * To be overridden: called with true when the resource was deleted.
	 */
	public void requestResult(boolean success) {
	}
}
