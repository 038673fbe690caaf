package com.dravizo.utils.queue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Synchronized executor running several tasks at once: each posted task starts at once, in posting
 * order, on an idle thread or on a new one, so a long task never holds back the tasks posted
 * after it (unlike {@link RunnableQueue}).
 * Once killed, the tasks already started run to their end and later tasks are dropped.
 */
public final class MultiTaskExecutor {

	private final ExecutorService executor;

	/**
	 * @param _threadsName the name given to the executor threads, followed by their number
	 */
	public MultiTaskExecutor(final String _threadsName){

		final AtomicInteger threadCount = new AtomicInteger();
		this.executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, _threadsName + " #" + threadCount.incrementAndGet());
			}
		});
	}

	/**
	 * Runs a task in the background, unless this executor has been killed
	 * @param r the task
	 */
	public final void postRunnable(Runnable r){
		try {
			this.executor.execute(r);
		} catch (RejectedExecutionException e) {
			// killed: the task is dropped
		}
	}

	/**
	 * Marks the executor as killed: running tasks finish, tasks posted later are dropped, and the
	 * threads end once idle. Doesn't wait.
	 */
	public final void kill(){
		this.executor.shutdown();
	}
}
