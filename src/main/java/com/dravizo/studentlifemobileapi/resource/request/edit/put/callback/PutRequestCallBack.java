package com.dravizo.studentlifemobileapi.resource.request.edit.put.callback;

import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;

/**
 * Receives the result of a PUT request: the updated resource, or null with the HTTP code (-1
 * when there was no answer) and the error label.
 */
public class PutRequestCallBack<T> extends AbstractRequestCallBack<T> {
}
