/*
 * Called with the thread and throwable of an uncaught exception.
 */
package com.mitetia.sdk.common.crash;

public interface CrashListener {
	public void onCrash(Thread t, Throwable ex);
}
