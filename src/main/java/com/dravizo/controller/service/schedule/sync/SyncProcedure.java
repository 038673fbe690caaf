package com.dravizo.controller.service.schedule.sync;

import android.support.annotation.Nullable;

import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.utils.Callback;

import java.util.concurrent.CountDownLatch;

/**
 * The upload of one resource of the schedule database that waits for sync: it is read from the database, created
 * or updated on the web service, and the server's version replaces it in the database. The methods named *Run run
 * on the database thread.
 *
 * @param <T> the type of the resource in the database
 * @param <R> the type of the resource returned by the web service
 */
public abstract class SyncProcedure<T, R> {

	protected final SLMAPIBridge wsApiBridge;
	protected final ScheduleDatabase dataBase;
	private final int resourceType;
	protected final int localResourceId;

	/**
	 * The id of the resource on the web service, 0 while it has none
	 */
	protected int wsResourceId = 0;

	/**
	 * @param newWsApiBridge		the bridge to use
	 * @param newDataBase			the database to use
	 * @param newResourceType		the type of the resource (0 calendar, 1 user event, 2 school course)
	 * @param newLocalResourceId	the id of the resource in the local db
	 */
	protected SyncProcedure(SLMAPIBridge newWsApiBridge, ScheduleDatabase newDataBase, int newResourceType, int newLocalResourceId) {
		this.wsApiBridge = newWsApiBridge;
		this.dataBase = newDataBase;
		this.resourceType = newResourceType;
		this.localResourceId = newLocalResourceId;
	}

	/**
	 * @return the resource to sync, as read from the database, or null if there is none
	 */
	protected abstract T getResourceFromDBRun(int resourceLocalId);

	/**
	 * @return the web service id of the resource, 0 if it has none
	 */
	protected abstract int getResourceWSID(T resource);

	/**
	 * Tells the callback whether the resource already exists on the web service
	 */
	protected abstract void performCheckWSForExistingResource(T resourceToSync, Callback<Boolean> callbackExists);

	/**
	 * Creates or updates the resource on the web service, then gives the callback the server's version (null on failure)
	 */
	protected abstract void performSyncOnWS(T resourceToSync, boolean resourceExistsOnWS, Callback<R> callback);

	/**
	 * Called when the sync failed
	 */
	protected abstract void syncFailedRun();

	/**
	 * Called with the server's version of the resource when the sync succeeded
	 */
	protected abstract void syncSuccessRun(R resourceOnServer, boolean resourceExistsOnWS);

	/**
	 * Runs the sync and waits for its end; the resource is then up to date, unless the sync failed. Must not run on
	 * the database thread.
	 */
	public final void runSync() {
		final Object[] resource = {null};
		this.dataBase.runOnDatabaseOperationQueueAndWait(new Runnable() {
			@Override
			public void run() {
				resource[0] = getResourceFromDBRun(SyncProcedure.this.localResourceId);
			}
		});
		@SuppressWarnings("unchecked")
		final T resourceToSync = (T) resource[0];
		if (resourceToSync == null) {
			return;
		}
		this.wsResourceId = this.getResourceWSID(resourceToSync);

		final Boolean exists = waitForResult(new ResultProvider<Boolean>() {
			@Override
			public void start(Callback<Boolean> callback) {
				performCheckWSForExistingResource(resourceToSync, callback);
			}
		});
		final R resourceOnServer = waitForResult(new ResultProvider<R>() {
			@Override
			public void start(Callback<R> callback) {
				performSyncOnWS(resourceToSync, Boolean.TRUE.equals(exists), callback);
			}
		});

		this.dataBase.runOnDatabaseOperationQueueAndWait(new Runnable() {
			@Override
			public void run() {
				if (resourceOnServer == null) {
					syncFailedRun();
				} else {
					syncSuccessRun(resourceOnServer, Boolean.TRUE.equals(exists));
					SyncProcedure.this.dataBase.setSyncStatusRun(SyncProcedure.this.resourceType, SyncProcedure.this.localResourceId, ScheduleDatabase.SYNC_STATUS_UP_TO_DATE);
				}
			}
		});
	}

	/**
	 * Starts an asynchronous step, given the callback that receives its result
	 */
	private interface ResultProvider<V> {
		void start(Callback<V> callback);
	}

	/**
	 * @return the result of the step, once its callback has been called
	 */
	private static <V> V waitForResult(ResultProvider<V> provider) {
		final Object[] result = {null};
		final CountDownLatch latch = new CountDownLatch(1);
		provider.start(new Callback<V>() {
			@Override
			public void result(@Nullable V value) {
				result[0] = value;
				latch.countDown();
			}
		});
		try {
			latch.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		@SuppressWarnings("unchecked")
		V value = (V) result[0];
		return value;
	}
}
