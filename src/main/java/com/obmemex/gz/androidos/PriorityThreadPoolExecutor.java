/*
 * Runs tasks in priority order when the pool's work queue is a PriorityBlockingQueue. Each task is
 * wrapped in a ComparableFutureTask that the queue can compare. newTaskFor does this wrapping for
 * submit(), and execute wraps any other runnable. Tasks built from PriorityRunnable or
 * PriorityCallable carry a Long priority, and higher values leave the queue first. With any other
 * queue type, tasks pass through to ThreadPoolExecutor unchanged.
 */
package com.obmemex.gz.androidos;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Priority of ThreadPoolExecutor
 */
public class PriorityThreadPoolExecutor extends ThreadPoolExecutor {
	public PriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
	}

	public PriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
	}

	public PriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
	}

	public PriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
	}

	/**
	 * Compare two PriorityComparable object
	 */
	private static int comparePriorityComparable(PriorityComparable p1, PriorityComparable p2) {
		// The sign is flipped because PriorityBlockingQueue hands out its least element first:
		// priority 10 against 5 gives a negative result, so the 10 task runs first. Neither
		// priority may be null, or compareTo throws NullPointerException.
		return -p1.priority.compareTo(p2.priority);
	}

	/**
	 * All subClass of PriorityComparable can be used as Priority task
	 */
	public static abstract class PriorityComparable implements Comparable<PriorityComparable> {
		/**
		 * Set once by the constructor and read only through comparePriorityComparable.
		 */
		private Long priority;

		public PriorityComparable(Long priority) {
			this.priority = priority;
		}

		@Override
		public int compareTo(PriorityComparable another) {
			return comparePriorityComparable(this, another);
		}
	}

	public static abstract class PriorityRunnable extends PriorityComparable implements Runnable {
		public PriorityRunnable(Long priority) {
			super(priority);
		}
	}

	public static abstract class PriorityCallable<T> extends PriorityComparable implements Callable<T> {
		public PriorityCallable(Long priority) {
			super(priority);
		}
	}

	/**
	 * Wrap FutureTask which implements Comparable
	 */
	protected class ComparableFutureTask<T> extends FutureTask<T> implements Comparable<ComparableFutureTask<T>> {
		/**
		 * Keeps the callable or runnable that was passed in, since FutureTask gives no access to
		 * it and compareTo needs its priority.
		 */
		private final Object task;

		public ComparableFutureTask(Callable<T> callable) {
			super(callable);
			task = callable;
		}

		public ComparableFutureTask(Runnable runnable, T result) {
			super(runnable, result);
			task = runnable;
		}

		@Override
		public int compareTo(ComparableFutureTask<T> other) {
			if (this == other)
				return 0;
			// Tasks of the same class use that class's own compareTo, so a subclass can override
			// the ordering. Tasks of different classes that both extend PriorityComparable fall
			// back to the plain priority comparison. Anything else compares as equal and keeps no
			// defined order.
			if (task.getClass().equals(other.task.getClass())) {
				if (task instanceof Comparable && other.task instanceof Comparable)
					return ((Comparable) task).compareTo(other.task);
				else
					return 0;
			}
			if (task instanceof PriorityComparable && other.task instanceof PriorityComparable)
				return comparePriorityComparable((PriorityComparable) task, (PriorityComparable) other.task);
			else
				return 0;
		}
	}

	@Override
	protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T result) {
		// Wrapping only happens for a PriorityBlockingQueue, because that queue needs Comparable
		// elements to order them.
		if (getQueue() instanceof PriorityBlockingQueue)
			return new ComparableFutureTask<>(runnable, result);
		else
			return super.newTaskFor(runnable, result);
	}

	@Override
	protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
		if (getQueue() instanceof PriorityBlockingQueue)
			return new ComparableFutureTask<>(callable);
		else
			return super.newTaskFor(callable);
	}

	/**
	 * submit() already produced a ComparableFutureTask through newTaskFor, so that task is passed
	 * on as is. A plain runnable is wrapped with a null result; it is not a PriorityComparable, so
	 * it compares equal to prioritised tasks.
	 */
	@Override
	public void execute(Runnable runnable) {
		// wrap plain runnables so the priority queue can compare them
		if (getQueue() instanceof PriorityBlockingQueue)
			if (runnable instanceof ComparableFutureTask)
				super.execute(runnable);
			else
				super.execute(new ComparableFutureTask<>(runnable, null));
		else
			super.execute(runnable);
	}
}
