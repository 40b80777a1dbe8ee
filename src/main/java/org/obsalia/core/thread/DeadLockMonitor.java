package org.obsalia.core.thread;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Checks the threads of this JVM on a daemon thread, started on creation, and tells its listeners
 * of each newly deadlocked thread and of each rise of the thread count above the threshold.
 */
public class DeadLockMonitor {

	/**
	 * Receives the findings of the monitor
	 */
	public interface Listener {

		/**
		 * @param deadlockedThread
		 *            a thread found deadlocked, with its lock details and stack
		 */
		void deadlockDetected(ThreadInfo deadlockedThread);

		/**
		 * @param allThreads
		 *            all live threads when their count rose above the threshold
		 */
		void thresholdExceeded(ThreadInfo[] allThreads);
	}

	/**
	 * The number of live threads above which the listeners are warned
	 */
	public static final int THREAD_THRESHOLD = 100;

	private static final long CHECK_INTERVAL = 1000;

	private final ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();

	/**
	 * The checker iterates a snapshot, so listeners may be added from any thread mid-check.
	 */
	private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	// deadlocked threads already reported, so each is reported once
	private final Set<Long> reported = new HashSet<Long>();

	/**
	 * Touched only by the checker thread, as is the reported set, so neither needs locking.
	 */
	private boolean aboveThreshold = false;

	/**
	 * Creates the monitor and starts checking
	 */
	public DeadLockMonitor() {
		Thread checker = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (true) {
						Thread.sleep(CHECK_INTERVAL);
						check();
					}
				} catch (InterruptedException e) {
					// stop monitoring
				}
			}

		}, "DeadLockMonitor");
		// The checker loops forever, so as a daemon it never holds the JVM open at exit.
		checker.setDaemon(true);
		checker.start();
	}

	/**
	 * @param listener
	 *            the listener to tell of the findings
	 */
	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	private void check() {
		long[] ids = threadBean.findDeadlockedThreads();
		if (ids != null) {
			for (ThreadInfo info : threadBean.getThreadInfo(ids, true, true)) {
				// An entry is null when its thread ended after the ids were taken.
				if (info != null && reported.add(info.getThreadId())) {
					for (Listener listener : listeners) {
						listener.deadlockDetected(info);
					}
				}
			}
		}
		// Counts 100, 101, 101, 100, 101 warn on the second and fifth checks only.
		boolean above = threadBean.getThreadCount() > THREAD_THRESHOLD;
		if (above && !aboveThreshold) {
			ThreadInfo[] allThreads = threadBean.dumpAllThreads(false, false);
			for (Listener listener : listeners) {
				listener.thresholdExceeded(allThreads);
			}
		}
		aboveThreshold = above;
	}

}
