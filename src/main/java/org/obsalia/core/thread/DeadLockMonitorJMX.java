package org.obsalia.core.thread;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class DeadLockMonitorJMX {

	private static final DeadLockMonitorJMX _instance = new DeadLockMonitorJMX();

	public static final DeadLockMonitorJMX getInstance() {
		return _instance;
	}

	// the mxbean which collects the findings of the listener
	private DeadLockedThreads deadLockedThreadsMXBean;

	/**
	 * Built once when the class loads; the monitor starts checking at once, and only the listener
	 * fills the thread list.
	 */
	private DeadLockMonitorJMX() {
		deadLockedThreadsMXBean = new DeadLockedThreads();

		DeadLockMonitor finder = new DeadLockMonitor();
		finder.addListener(new DeadLockMonitor.Listener() {

			@Override
			public void deadlockDetected(ThreadInfo deadlockedThread) {
				// Each deadlocked thread reported by the monitor is logged to stderr and kept, so
				// a JMX client connecting later still sees it.
				System.err.println("***** found dead lock" + deadlockedThread.toString());
				//add the thread to the mx bean so a jmx client will pickup upon opening
				deadLockedThreadsMXBean.getThreads().add(deadlockedThread);
			}

			@Override
			public void thresholdExceeded(ThreadInfo[] allThreads) {
				System.out.println("***** Warning: thread count exceeded");
			}

		});
	}

	public void registerMXBean() {
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();

		// register MXBeans
		try {
			// The system property jmx.deadlockmonitor.mxbeanname overrides the default object
			// name; a malformed name or a second registration under the same name fails here.
			ObjectName mxbeanName = new ObjectName(System.getProperty("jmx.deadlockmonitor.mxbeanname",
					"org.obsalia.core.thread:type=DeadLockedThreads"));
			mbs.registerMBean(deadLockedThreadsMXBean, mxbeanName);
		} catch (Exception ex) {
			throw new RuntimeException("Error while registering MXBean", ex);
		}
	}

}
