/*
 * Keeps one queue-and-worker executor per ExecutorId in static tables and runs the queued
 * Runnables in order on a worker thread. The thread starts on demand and lingers up to four
 * seconds when idle. Every execute overload reaches schedule, which may hand TimerTasks to a
 * Timer, consult a TaskFilter, reject duplicates or overflow, and start the worker. resetAll must
 * run before any lookup, because only it allocates the tables.
 */
package shared.onyx.util;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class TaskExecutor implements Runnable, shared.onyx.exec.TaskExecutor {

	private static int[] threadCounts;
	private static TaskExecutor[] executors;
	/**
	 * Copied once from ExecutorId.instanceCount when this class loads.
	 */
	public static int maxExecutors = ExecutorId.instanceCount;
	private Vector queue = new Vector();
	private Thread thread;
	private int pendingDelay;
	private int activeCount;
	private int maxThreads;
	private ExecutorId executorId;
	private Timer timer;

	private TaskExecutor(int maxThreads, ExecutorId executorId) {
		this.maxThreads = maxThreads;
		this.executorId = executorId;
	}

	/**
	 * Drops worker references and cancels timers, but does not interrupt a running worker; that
	 * worker keeps draining its old queue and, no longer referenced, neither clears nor restarts
	 * the thread field.
	 */
	public static void resetAll() {
		if (executors != null) {
			for (int xa = 0; xa < executors.length; xa++) {
				try {
					if (executors[xa] != null) {
						if (executors[xa].thread != null) {
							executors[xa].thread = null;
						}
						if (executors[xa].timer != null) {
							executors[xa].timer.cancel();
							executors[xa].timer = null;
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}			
			}
		}
		threadCounts = new int[maxExecutors];
		executors = new TaskExecutor[maxExecutors];
	}

	public static boolean execute2(Runnable runnable) {
			return execute(runnable, ExecutorId.DEFAULT, 0, true, Integer.MAX_VALUE);
	}

	public static boolean execute(Runnable runnable, ExecutorId executorId) {
		return execute(runnable, executorId, 0, true, Integer.MAX_VALUE);
	}

	public static boolean execute(Runnable runnable, ExecutorId executorId, int delay) {
		return execute(runnable, executorId, delay, true, Integer.MAX_VALUE);
	}

	public static boolean execute(Runnable runnable, ExecutorId executorId, int delay, boolean unique) {
		return execute(runnable, executorId, delay, unique, Integer.MAX_VALUE);
	}

	public static boolean execute(Runnable runnable, ExecutorId executorId, int delay, boolean unique, int maxThreads) {
		return getExecutor(executorId, maxThreads).schedule(runnable, delay, unique);
	}

	public static TaskExecutor getExecutor(ExecutorId executorId) {
		return getExecutor(executorId, Integer.MAX_VALUE);
	}
	public static TaskExecutor getExecutor(ExecutorId executorId, int maxThreads) {
		TaskExecutor executor = findExecutor(executorId, false, maxThreads);
		if (executor != null) {
			return executor;
		}
		// The first lookup takes no lock; only a miss locks the table and retries with creation,
		// so two racing callers still end up with one executor.
		synchronized (executors) {
			return findExecutor(executorId, true, maxThreads);
		}
	}

	/**
	 * Id 0 and a null ExecutorId use slot 0; other ids probe from slot 1. The first empty slot
	 * ends the search and is claimed only when create is set, so at most maxExecutors - 1 non-zero
	 * ids fit. The threads limit counts only when the executor is created.
	 */
	private static TaskExecutor findExecutor(ExecutorId executorId, boolean create, int threads) {
		int id;
		if (executorId != null) {
			id = executorId.getValue();
		}
		else {
			id = 0;
		}
		if (id != 0) {
			for (int xa = 1; xa < threadCounts.length; xa++) {
				if (threadCounts[xa] == 0) {
					if (!create) {
						return null;
					}
					threadCounts[xa] = id;
					executors[xa] = new TaskExecutor(threads, executorId);
				}
				if (threadCounts[xa] == id) {
					return executors[xa];
				}
			}
			if (create) {
				throw new RuntimeException("Max Executors reached!");
			}
			return null;
		}
		else if (executors[0] == null && create) {
			executors[0] = new TaskExecutor(threads,  ExecutorId.DEFAULT);
		}
		return executors[0];
	}

	public void clearQueue() {
		synchronized (this) {
			queue.removeAllElements();
		}
	}

	@Override
	public void run() {
		// A task stays queued while it runs, so unique scheduling also rejects a task that is
		// currently executing.
		while (!queue.isEmpty()) {
			Runnable runnable = null;
			try {
				synchronized (this) {
					runnable = (Runnable)queue.firstElement();
				}
				// Waits out the delay of the latest schedule call before the head task starts; the
				// loop rereads it, so a delay set during the wait is also served.
				if (pendingDelay > 0) {
					synchronized (this) {
						while (pendingDelay != 0) {
							try {
								long pendingSleep = pendingDelay;
								pendingDelay = 0;
								wait(pendingSleep);
							}
							catch (InterruptedException ignore) {
							}
						}
					}
				}
				if (runnable != null) {
					if (runnable instanceof Task2) {
						Task2 taskHandler = (Task2) runnable;
						taskHandler.run();
						taskHandler.execute();
					}
					else {
						runnable.run();
					}
				}
			}
			catch (Throwable ooe) {
				ooe.printStackTrace();
				shared.onyx.logging.Log2.error("EXEC1: ", ooe);
			}
			synchronized (this) {
				// Removal happens only after the task ends, so activeCount counts both queued and
				// running tasks against maxThreads.
				queue.removeElement(runnable);
				activeCount--;
				if (queue.isEmpty()) {
					try {
						// Linger briefly so new tasks can reuse this thread.
						wait(4000);
					}
					catch (InterruptedException e) {
					}
				}
			}
		}
		// A task queued after the last empty check would otherwise be stranded, so this worker
		// starts a successor.
		synchronized (this) {
			if (queue.isEmpty()) {
				activeCount = 0;
				if (thread == Thread.currentThread()) {
					thread = null;
				}
			}
			else if (thread == Thread.currentThread()) {
				thread = new Thread(this, "Executor:" + executorId);
				thread.start();
			}
		}
	}

	@Override
	public void execute(Runnable runnable) {
		// Subject to the same maxThreads limit as the static overloads, but it never rejects
		// duplicates, and the result is dropped.
		schedule(runnable, 0, false);
	}

	private boolean schedule(Runnable runnable, int delay, boolean unique) {
		// Timer tasks go to a dedicated timer instead of the queue.
		if (runnable instanceof TimerTask) {
			if (timer==null){
				timer = new Timer();
			}
			timer.schedule((TimerTask)runnable,delay);
			return true;
		}

		if (runnable instanceof TaskFilter) {
			if (!((TaskFilter)runnable).accept(executorId)) {
				return false;
			}
		}
		synchronized (this) {
			boolean result;
			// A full executor, or with unique set an equal task already queued, makes this return
			// false; notifyAll still wakes a lingering worker. An accepted call overwrites
			// pendingDelay, so only the newest delay applies.
			result = (activeCount < maxThreads);
			if (result && unique) {
				result = !queue.contains(runnable);
			}
			if (result) {
				queue.addElement(runnable);
				activeCount++;
				pendingDelay = delay;
			}
			notifyAll();
			if (activeCount != 0) {
				if (thread == null || !thread.isAlive()) {
					thread = new Thread(this, "Executor:" + executorId);
					thread.start();
				}
			}
			return result;
		}
	}

}
