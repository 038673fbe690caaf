package com.dravizo.studentlifemobileapi.resource;

/**
 * The plain answer of a request that returns no resource (password reset, verification mail,
 * friend request answer, sync start).
 */
public class PlainTextResource extends AbstractResource {

	/** The body of the answer. */
	public final String text;

	/**
	 * Creates the resource holding the given answer body.
	 */
	public PlainTextResource(String text) {
		this.text = text;
	}
}
