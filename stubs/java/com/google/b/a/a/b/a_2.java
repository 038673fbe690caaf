package com.google.b.a.a.b;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Stand-in for the obfuscated platform support manager of the QR scanner helpers: keeps the default implementation
 * of an interface and, by lowest API level, the names of the classes that implement it on newer platforms.
 *
 * @param <T> the implemented interface
 */
public abstract class a_2<T> {
	
	private final Class<T> managedInterface;
	
	private final T defaultImplementation;
	
	private final SortedMap<Integer, String> implementations = new TreeMap<>();
	
	protected a_2(Class<T> managedInterface, T defaultImplementation) {
		this.managedInterface = managedInterface;
		this.defaultImplementation = defaultImplementation;
	}
	
	/**
	 * Registers the implementation class to use from an API level on.
	 */
	protected final void a(int minVersion, String className) {
		this.implementations.put(minVersion, className);
	}
	
	/**
	 * @return an instance of the class registered for the highest API level this platform reaches, or the default
	 *         implementation when there is none or it can't be loaded
	 */
	public final T a() {
		SortedMap<Integer, String> reached = this.implementations.headMap(android.os.Build.VERSION.SDK_INT + 1);
		if (!reached.isEmpty()) {
			try {
				return this.managedInterface.cast(Class.forName(reached.get(reached.lastKey())).getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException e) {
				e.printStackTrace();
			}
		}
		return this.defaultImplementation;
	}
}
