/*
 * Declares the path parameters of a job listing GET request, an id and a range, and hands both to
 * the base param set through its path parameter list; each gives null while unset.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.JobListing;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;

import java.util.List;

/**
 * Request parameters for GET requests on JobListing resources: one listing by id, else a range of
 * the list.
 */
public class JobListingGetRequestParamSet extends AbstractGetRequestParamSet<JobListing> {

	/**
	 * Gives "/" plus the encoded id, e.g. 42 gives "/42".
	 */
	public final HTTPRequestPathIntegerParam job_listing_id = new HTTPRequestPathIntegerParam();
	/**
	 * setValue(1, 20) gives "/1-20": list positions 1 to 20, both included.
	 */
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
		list.add(this.job_listing_id);
		list.add(this.start_end);
	}
}
