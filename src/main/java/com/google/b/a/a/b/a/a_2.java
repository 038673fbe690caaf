/*
 * Declares a hook that starts an AsyncTask with its arguments.
 */
package com.google.b.a.a.b.a;

import android.os.AsyncTask;

public interface a_2 {
  <T> void a(AsyncTask<T,?,?> asyncTask, T... args);
}
