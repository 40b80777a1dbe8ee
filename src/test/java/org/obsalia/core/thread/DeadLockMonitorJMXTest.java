/*
 * Tests the JMX view of the deadlock monitor by reading the string attribute Details from the
 * platform MBean server after a single registration before all tests. One test deadlocks two
 * threads and checks that each is reported exactly once, another starts two bursts of threads and
 * checks that System.out gets one warning per rise, and the last checks the registration error.
 */
package org.obsalia.core.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

import org.junit.BeforeClass;
import org.junit.Test;
import org.obsalia.test.deadlock.DeadLockCreator;

public class DeadLockMonitorJMXTest {

	@BeforeClass
	public static void register() {
		DeadLockMonitorJMX.getInstance().registerMXBean();
	}

	private static String details() throws Exception {
		return (String) ManagementFactory.getPlatformMBeanServer().getAttribute(
				new ObjectName("org.obsalia.core.thread:type=DeadLockedThreads"), "Details");
	}

	// the reports in Details of a deadlocked thread, with its state, the lock's owner and stack
	private static int reports() throws Exception {
		// With limit -1 the trailing empty piece is kept, so the piece count minus one equals the
		// matches: two reports give three pieces, so 2.
		return details().split("(?m)^\"DeadLock-\\d\" .* BLOCKED on .* owned by \"DeadLock-\\d\" Id=\\d+\n\tat ", -1).length - 1;
	}

	@Test
	public void deadlockedThreadsAreInDetailsOnce() throws Exception {
		assertEquals("", details());
		new DeadLockCreator().createDeadlock();
		// Polls at most 100 times at 100 ms, about 10 seconds, until both threads appear.
		for (int i = 0; i < 100 && reports() < 2; i++) {
			Thread.sleep(100);
		}
		// Waits past further 1000 ms check intervals, so a repeated report would push the count
		// above 2.
		Thread.sleep(2500);
		assertEquals(2, reports());
	}

	@Test
	public void thresholdExceededWarnsOnceEachRise() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			for (int rise = 0; rise < 2; rise++) {
				// Each thread sleeps 3000 ms, so it has ended before the 5000 ms wait is over, and
				// the second burst is a new rise.
				for (int i = 0; i < DeadLockMonitor.THREAD_THRESHOLD; i++) {
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								// ends the thread
							}
						}
					}.start();
				}
				Thread.sleep(5000);
			}
		} finally {
			System.setOut(out);
		}
		String warning = "***** Warning: thread count exceeded\n";
		// The comparison is exact, so any other output during the test fails it.
		assertEquals(warning + warning, captured.toString());
	}

	@Test
	public void errorPaths() throws Exception {
		try {
			org.obsalia.test.deadlock.Test.main(new String[] { "soon" });
			fail();
		} catch (NumberFormatException e) {
			// thrown before a second registration could fail
		}
		try {
			// The register() method before all tests has already registered, so this second call
			// must fail with this message.
			DeadLockMonitorJMX.getInstance().registerMXBean();
			fail();
		} catch (RuntimeException e) {
			assertEquals("Error while registering MXBean", e.getMessage());
		}
	}

}
