package com.dravizo.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the listeners of one listener type; subclasses implement that type and forward each
 * event to every listener returned by {@link #getListeners()}.
 * Synchronized: listeners may be added or removed from any thread, also while an event is being
 * fired, in which case the firing goes on over the listeners present when it started.
 *
 * @param <L> the listener type
 */
public abstract class EventFireer<L> {

	private final List<L> listeners = new CopyOnWriteArrayList<L>();

	/**
	 * Adds a listener; it will receive the events after those added before it.
	 *
	 * @param listener the listener to add
	 */
	public final void addListener(L listener){
		this.listeners.add(listener);
	}

	/**
	 * Removes a listener.
	 *
	 * @param listener the listener to remove
	 */
	public final void removeListener(L listener){
		this.listeners.remove(listener);
	}

	/**
	 * @return the listeners, in the order they were added
	 */
	protected final Iterable<L> getListeners(){
		return this.listeners;
	}
}
