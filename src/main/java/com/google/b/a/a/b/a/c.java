/*
 * Fallback implementation that b hands to its manager; it starts the task with plain execute.
 */
package com.google.b.a.a.b.a;

import android.os.AsyncTask;

public final class c implements a_2 {
    
	@Override
	public <T> void a(AsyncTask<T, ?, ?> asyncTask, T... args) {
		asyncTask.execute(args);
	}
	
}
