package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;

import java.util.List;

/**
 * Parameters of a request reading resources of type T (one by id, or a range of a list).
 */
public abstract class AbstractGetRequestParamSet<T extends AbstractResource> extends AbstractHTTPRequestParamSet<T> {

	/**
	 * A successful GET answers with status 200.
	 */
	@Override
	public int getExpectedHttpResponseCodeForSuccess() {
		return 200;
	}

	/**
	 * No query string parameters by default; subclasses override this to add theirs.
	 */
	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
	}

	@Override
	public String toString() {
		return "| GET request\n" + super.toString();
	}
}
