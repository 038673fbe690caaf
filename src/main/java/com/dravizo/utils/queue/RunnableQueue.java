package com.dravizo.utils.queue;

import com.dravizo.utils.tuple.Tuple2;

import java.util.ArrayList;
import java.util.List;

/**
 * Synchronized queue
 * Will by default always execute all set tasks, but each set task
 * can specify a task to execute if this queue has been killed already
 *
 */
public final class RunnableQueue {

	private final Object syncMutex = new Object();
	
	/**
	 * Each tuple holds (task, cancel task), and either may be null; both lists run first in, first
	 * out.
	 */
	private final List<Tuple2<Runnable, Runnable>> runnableList = new ArrayList<Tuple2<Runnable,Runnable>>();
	/**
	 * Priority entries are always taken before regular ones, whatever their posting order.
	 */
	private final List<Tuple2<Runnable, Runnable>> priorityRunnableList = new ArrayList<Tuple2<Runnable,Runnable>>();
	
	private final Thread queueThread;
	private boolean killed = false;

	private final String queueThreadName;
		
	/**
	 * Constructor: starts the queue thread
	 */
	public RunnableQueue(String _queueThreadName){
		
		this.queueThreadName = _queueThreadName;
		
		this.queueThread = new Thread(this.queueThreadName){
			@Override
			public void run(){
				while(runLoop()){
					//Main loop
					
				}
			}
		};
		this.queueThread.start();
	}
	
	
	/**
	 * Executes a round of the loop
	 * @return true if the loop should continue running for another round, false otherwise
	 */
	private boolean runLoop(){
		
		Tuple2<Runnable, Runnable> tuple;
		
		synchronized (this.syncMutex) {
			
			//wait for something to be available
			while(this.runnableList.isEmpty() && this.priorityRunnableList.isEmpty()){
				try {
					// Interrupts and spurious wakeups only log and re-check, so an idle queue
					// thread cannot be stopped by interruption.
					this.syncMutex.wait();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			
			if(this.priorityRunnableList.isEmpty()){
				//get regular runnable tuple
				tuple = this.runnableList.remove(0);
			}
			else{
				//get top priority runnable tuple
				tuple = this.priorityRunnableList.remove(0);
			}
			
		}
		
		
		//execute the runnable; if the queue has been killed, execute the cancel runnable
		try {
			// killed is only set by the priority task posted from kill(), which runs on this
			// thread, so every entry taken after it runs its cancel task instead.
			if(this.killed){
				Runnable r = tuple.get2();
				if(r != null){
					r.run();
				}
			}
			else{
				Runnable r = tuple.get1();
				if(r != null){
					r.run();
				}
			}
		} catch (Throwable e) {
			// A throwing task is logged and does not stop the loop.
			e.printStackTrace();
		}
		
		synchronized (this.syncMutex) {
			
			// After kill the thread drains the remaining entries and exits once both lists are
			// empty.
			if(!this.killed){
				return true;
			}
			
			//if the queue has been killed, continue executing until all runnables are cleared
			return !this.runnableList.isEmpty() || !this.priorityRunnableList.isEmpty();
		}
	}
	
	/**
	 * Runs the given task in a new thread
	 * Used if the queue is killed
	 * @param _doRun the task to run (may be null)
	 */
	private void runSimpleTaskInANewThread(final Runnable _doRun) {//synchronized(syncMutex); must be called only from synchronized blocks, so we are synchronized
		
		if(_doRun != null){
			// After kill, cancel tasks run on a fresh thread rather than the queue thread, which
			// may already have exited; a null cancel task runs nothing.
			new Thread(this.queueThreadName + " createdForCancelThread") {
				@Override
				public void run() {
					_doRun.run();
				}
			}.start();
		}
	}
	
	
	/**
	 * @return true if the current thread is the queue thread
	 */
	public final boolean isQueueThread(){
		// Compares against the single thread started in the constructor.
		return Thread.currentThread().equals(this.queueThread);
	}
	
	/**
	 * Marks the queue as killed, but lets the execution
	 * of the already queued runnables (and runnables that have started waiting) to finish.
	 *
	 */
	public final void kill(){//don't synchronize, will wait
		
		this.postPriorityRunnable(new Runnable() {
			@Override
			public void run() {
				// Posted as priority, so it overtakes regular tasks already waiting; those then
				// run their cancel tasks.
				killed = true;
			}
		});
		
		// Must not be called from the queue thread: the wait would block the very thread that has
		// to run the notify entry.
		waitForCurrentRunnablesExecution();
	}
	
	/**
	 * Post a runnable that will go on top of the other runnables to be executed
	 * @param r
	 */
	public final void postPriorityRunnable(Runnable r){
		this.postPriorityRunnable(r, null);
	}
	
	/**
	 * Post a runnable that will go on top of the other runnables to be executed
	 * @param r with the task to execute
	 * @param cancelRunnable (may be null) with a task that will execute instead of r if the queue is cancelled
	 */
	public final void postPriorityRunnable(Runnable r, Runnable cancelRunnable){
		synchronized (this.syncMutex) {
			
			//post the task on the queue it if has not been cancelled
			if(this.killed == true){
				runSimpleTaskInANewThread(cancelRunnable);
			}
			else{
				this.priorityRunnableList.add(new Tuple2<Runnable, Runnable>(r, cancelRunnable));
				this.syncMutex.notifyAll();
			}
		}
	}
	
	/**
	 * post a runnable to be executed
	 * @param r the runnable
	 */
	public final void postRunnable(Runnable r){
		this.postRunnable(r, null);
	}
	
	/**
	 * post a runnable to be executed
	 * @param r the runnable
	 * @param cancelRunnable (may be null) a cancel runnable. Will execute it instead of the normal task if the queue is cancelled before executing it
	 */
	public final void postRunnable(Runnable r, Runnable cancelRunnable){
		synchronized (this.syncMutex) {
			
			if(this.killed == true){
				runSimpleTaskInANewThread(cancelRunnable);
			}
			else{
				this.runnableList.add(new Tuple2<Runnable, Runnable>(r, cancelRunnable));
				this.syncMutex.notifyAll();
			}
		}
	}
	
	/**
	 * Posts a runnable on the queue and
	 * waits for the runnable to execute before returning.
	 * @param _taskRunnable
	 */
	public final void postRunnableAndWait(final Runnable _taskRunnable){
		
		final Object waitMutex = new Object();
		
		// Holding waitMutex while posting keeps the queued notify from firing before wait()
		// starts, because it must first acquire waitMutex.
		synchronized (waitMutex) {
			
			final Runnable releaseWaiter = new Runnable() {
				@Override
				public void run() {
					synchronized (waitMutex) {
						waitMutex.notifyAll();
					}
				}
			};
			
			// The waiter is released after the task, or by the cancel task if the queue is killed first.
			this.postRunnable(new Runnable() {
				@Override
				public void run() {
					
					//execute the task on the queue
					try{
						_taskRunnable.run();
					}
					finally{
						// finally releases the waiting caller even when the task throws.
						releaseWaiter.run();
					}
				}
			}, releaseWaiter);
			
			try {
				waitMutex.wait(); //Waiting for notifyAll()
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
	}
	
	/**
	 * Waits for the current runnables on the queue to finish executing
	 */
	public final void waitForCurrentRunnablesExecution(){
		
		final Object waitMutex = new Object();
		
		synchronized (waitMutex) {
			Runnable notifyRunnable = new Runnable() {
				@Override
				public void run() {
					synchronized (waitMutex) {
						waitMutex.notifyAll();
					}
				}
			};
			
			// The same runnable serves as task and cancel task, so the waiter is released whether
			// or not the queue gets killed meanwhile.
			this.postRunnable(notifyRunnable, notifyRunnable);
			
			try {
				waitMutex.wait(); //Waiting for notifyAll()
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
