package com.dravizo.utils;

/**
 * A resource that can be destroyed, releasing what it holds.
 */
public interface Killable {

	/**
	 * Destroys the resource.
	 */
	public void kill();
}
