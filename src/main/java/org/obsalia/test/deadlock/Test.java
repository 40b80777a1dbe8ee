package org.obsalia.test.deadlock;

import org.obsalia.core.thread.DeadLockMonitorJMX;

/**
 * The process for testing the deadlock
 */
public class Test
{
	public static void main(String[] args) throws Exception
	{
		long sleepTime = 1000;
		if (args != null &&  args.length > 0) {
			// A non-numeric first argument throws NumberFormatException before the monitor is
			// registered.
			sleepTime = Long.valueOf(args[0]);
		}
		
		// start monitoring for deadlock
		DeadLockMonitorJMX monitor = DeadLockMonitorJMX.getInstance();
		// Registering before the deadlock is created means the bean is already visible when the
		// threads block.
		monitor.registerMXBean();

		// sleep for sleepTime ms
		System.out.println("Sleep for "+ sleepTime+"...");
		Thread.sleep(sleepTime);

		// create dead lock
		DeadLockCreator creator = new DeadLockCreator();
		creator.createDeadlock();
		

	}
}
