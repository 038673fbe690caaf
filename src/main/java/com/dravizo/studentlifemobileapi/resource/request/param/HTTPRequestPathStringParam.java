package com.dravizo.studentlifemobileapi.resource.request.param;

/**
 * A path parameter holding a string id: "/<id>".
 */
public class HTTPRequestPathStringParam extends AbstractHTTPRequestPathParam<String> {
}
