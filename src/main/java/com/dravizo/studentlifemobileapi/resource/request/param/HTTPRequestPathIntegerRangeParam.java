package com.dravizo.studentlifemobileapi.resource.request.param;

/**
 * A path parameter holding a 1-based inclusive range of list positions: "/<start>-<end>".
 */
public class HTTPRequestPathIntegerRangeParam extends AbstractHTTPRequestPathParam<int[]> {

	/**
	 * Sets the range from the first position to the last one, both included.
	 */
	public void setValue(int start, int end) {
		this.setValue(new int[] { start, end });
	}

	@Override
	public String paramToString() {
		return (this.value == null) ? null : "/" + this.value[0] + "-" + this.value[1];
	}
}
