package org.obsalia.core.thread;

import java.lang.management.ThreadInfo;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every thread appended by the listener stays in the list, so the details grow and nothing here
 * clears them.
 */
public class DeadLockedThreads implements DeadLockedThreadsMXBean {

	private List<ThreadInfo> threads = new CopyOnWriteArrayList<ThreadInfo>();

	/**
	 * @return the received dead locks
	 */
	public List<ThreadInfo> getThreads() {
		return threads;
	}

	/**
	 * @param threads
	 *            the received dead locks
	 */
	public void setThreads(List<ThreadInfo> threads) {
		this.threads = threads;
	}

	/**
	 * @return the current deadlock details
	 */
	@Override
	public String getDetails() {
		StringBuilder sb = new StringBuilder();
		// With no deadlocks recorded the details are an empty string; otherwise each thread gets
		// one line.
		if (threads.size() > 0) {
			for (ThreadInfo info : this.threads) {
				sb.append(info.toString() + "\n");
			}
		}
		return sb.toString();
	}

}
