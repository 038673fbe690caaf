package com.dravizo.utils.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The order in which RunnableQueue and MultiTaskExecutor run their tasks, before and after kill.
 */
public class QueueOrderingTest {

	private final List<String> ran = new CopyOnWriteArrayList<String>();

	private Runnable record(final String name){
		return new Runnable() {
			@Override
			public void run() {
				QueueOrderingTest.this.ran.add(name);
			}
		};
	}

	private static Runnable await(final CountDownLatch latch){
		return new Runnable() {
			@Override
			public void run() {
				try {
					latch.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		};
	}

	/** Regular tasks run first in, first out; a priority task overtakes the ones waiting. */
	@Test
	public void queueRunsPriorityTasksFirstThenRegularInOrder(){
		RunnableQueue queue = new RunnableQueue("test");
		CountDownLatch release = new CountDownLatch(1);
		queue.postRunnable(await(release));
		queue.postRunnable(record("a"));
		queue.postRunnable(record("b"));
		queue.postPriorityRunnable(record("priority"));
		release.countDown();
		queue.postRunnableAndWait(record("last"));
		assertEquals(List.of("priority", "a", "b", "last"), this.ran);
		queue.kill();
	}

	/** After kill, a waiting task and a later one run their cancel task instead of the task. */
	@Test
	public void killedQueueRunsCancelTasksOnly() throws Exception{
		final RunnableQueue queue = new RunnableQueue("test");
		CountDownLatch release = new CountDownLatch(1);
		queue.postRunnable(await(release));
		queue.postRunnable(record("waiting"), record("waiting cancelled"));
		Thread killer = new Thread() {
			@Override
			public void run() {
				queue.kill();
			}
		};
		killer.start();
		// kill() waits once both of its entries are posted
		long deadline = System.currentTimeMillis() + 5000;
		while(killer.getState() != Thread.State.WAITING && killer.getState() != Thread.State.TIMED_WAITING && System.currentTimeMillis() < deadline){
			Thread.sleep(5);
		}
		release.countDown();
		killer.join(5000);
		assertFalse(killer.isAlive());

		CountDownLatch lateCancelled = new CountDownLatch(1);
		queue.postRunnable(record("late"), lateCancelled::countDown);
		assertTrue(lateCancelled.await(5, TimeUnit.SECONDS));
		assertEquals(List.of("waiting cancelled"), this.ran);
	}

	/** A task blocked in the executor doesn't hold back the next; after kill, started tasks end and new ones are dropped. */
	@Test
	public void executorRunsTasksAtOnceAndDropsThoseAfterKill() throws Exception{
		MultiTaskExecutor executor = new MultiTaskExecutor("test");
		CountDownLatch release = new CountDownLatch(1);
		final CountDownLatch firstDone = new CountDownLatch(1);
		final Runnable blocked = await(release);
		executor.postRunnable(new Runnable() {
			@Override
			public void run() {
				blocked.run();
				firstDone.countDown();
			}
		});
		CountDownLatch secondDone = new CountDownLatch(1);
		executor.postRunnable(secondDone::countDown);
		assertTrue(secondDone.await(5, TimeUnit.SECONDS));

		executor.kill();
		CountDownLatch afterKill = new CountDownLatch(1);
		executor.postRunnable(afterKill::countDown);
		release.countDown();
		assertTrue(firstDone.await(5, TimeUnit.SECONDS));
		assertFalse(afterKill.await(200, TimeUnit.MILLISECONDS));
	}
}
