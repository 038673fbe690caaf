/*
 * Lets one thread block until a request result has been delivered on another. requestCompleted
 * runs the overridable result hook, and then in a finally block sets the flag and wakes every
 * waiter, even if the hook threw. waitForRequestCompletion loops until that flag is set.
 * reinitRequestCompletedFlag clears it so the callback can be reused.
 */
package com.dravizo.studentlifemobileapi.resource.request.callback;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

public class AbstractRequestCallBack<R> {

    private boolean requestCompleted = false;

    protected final void reinitRequestCompletedFlag() {
        this.requestCompleted = false;
    }

    public final void requestCompleted(@Nullable R result, int httpCode, String jsonContent) {
        try {
            this.requestResult(result, httpCode, jsonContent);
        }
        finally {
            synchronized (this) {
                this.requestCompleted = true;
                this.notifyAll();
            }
        }
    }

    /**
     * By default the HTTP code and JSON content are dropped and only the result is passed on.
     */
    protected void requestResult(@Nullable R result, int httpCode, String jsonContent) {
        this.requestResult(result);
    }

    /** to be overwrite */
    protected void requestResult(@Nullable R result) {
    }

    public final void waitForRequestCompletion() {
        if (!this.requestCompleted) {
            synchronized (this) {
                while (!this.requestCompleted) {
                    Utils.waitOnObject(this);
                }
            }
        }
    }
}
