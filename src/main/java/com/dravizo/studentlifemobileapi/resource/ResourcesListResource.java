package com.dravizo.studentlifemobileapi.resource;

import java.util.List;

/**
 * A list of resources, as a web service list request returns it (a JSON array).
 */
public class ResourcesListResource<T extends AbstractResource> extends AbstractResource {

	/** The resources, in the order of the answer. */
	public final List<T> resourcesList;

	/**
	 * Creates the list resource holding the given resources.
	 */
	public ResourcesListResource(List<T> resourcesList) {
		this.resourcesList = resourcesList;
	}
}
