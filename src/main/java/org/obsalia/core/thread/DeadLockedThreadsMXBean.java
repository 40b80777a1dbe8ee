package org.obsalia.core.thread;

/** 
 * The interface for the <code>DeadLockedThreads</code>
 */
public  interface DeadLockedThreadsMXBean
{
    /**
     * @return the details of the dead locked threads
     */
    String getDetails();
}
