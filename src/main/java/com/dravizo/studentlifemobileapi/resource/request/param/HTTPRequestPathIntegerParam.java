package com.dravizo.studentlifemobileapi.resource.request.param;

/**
 * A path parameter holding an integer id: "/<id>".
 */
public class HTTPRequestPathIntegerParam extends AbstractHTTPRequestPathParam<Integer> {
}
