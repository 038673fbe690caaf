package com.dravizo.studentlifemobileapi.resource.request.get.callback;

import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;

/**
 * Receives the result of a GET request: the resource read, or null with the HTTP code (-1 when
 * there was no answer) and the error label.
 */
public class GetRequestCallBack<T> extends AbstractRequestCallBack<T> {
}
