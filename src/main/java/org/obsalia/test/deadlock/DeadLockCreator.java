package org.obsalia.test.deadlock;

import java.util.concurrent.CyclicBarrier;

/**
 * Deadlocks two threads on two locks taken in opposite order
 */
public class DeadLockCreator {

	private final Object lockA = new Object();

	private final Object lockB = new Object();

	// both threads hold their first lock before either asks for its second
	private final CyclicBarrier barrier = new CyclicBarrier(2);

	/**
	 * Starts the two threads, which stay deadlocked
	 */
	public void createDeadlock() {
		lock("DeadLock-1", lockA, lockB);
		lock("DeadLock-2", lockB, lockA);
	}

	private void lock(String name, final Object first, final Object second) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (first) {
					try {
						// Each thread waits here holding its first lock, so both then block on the
						// lock the other holds and the deadlock forms every time.
						barrier.await();
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					synchronized (second) {
						// never reached
					}
				}
			}

		}, name).start();
	}

}
