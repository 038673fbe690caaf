package com.dravizo.logs;

import com.dravizo.logs.OLLLogsManager.LogCategory;

import java.util.HashMap;
import java.util.Map;

/**
 * Synchronized
 * Counts the live objects of each tracked class (constructed minus finalized), and logs the new
 * count at each change.
 */
final class OLLLogsObjectsCounter {

	private static final Map<Class<?>, Integer> counts = new HashMap<Class<?>, Integer>();

	/**
	 * @param calledBy the class of the object constructed
	 */
	static void constructorCalled(Class<?> calledBy){
		changeCount(calledBy, 1);
	}

	/**
	 * @param calledBy the class of the object finalized
	 */
	static void finalizeCalled(Class<?> calledBy){
		changeCount(calledBy, -1);
	}

	private static void changeCount(Class<?> calledBy, int change){
		int count;
		synchronized (counts) {
			Integer previous = counts.get(calledBy);
			count = (previous == null ? 0 : previous) + change;
			counts.put(calledBy, count);
		}
		OLLLogsManager.logPrintln(LogCategory.MISC, "Objects counter: " + calledBy.getSimpleName() + " = " + count);
	}
}
