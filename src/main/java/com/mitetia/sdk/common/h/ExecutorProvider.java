/*
 * Lazily supplies a shared scheduled executor, creating a new SerialScheduledExecutor when none
 * exists or it was shut down.
 */
package com.mitetia.sdk.common.h;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public class ExecutorProvider {

	private static ScheduledThreadPoolExecutor executor;
	
	public static ScheduledThreadPoolExecutor getExecutor()
	{
		if(executor == null || executor.isShutdown())
			executor = new SerialScheduledExecutor();
		
		return executor;
	}
	
	/**
	 * The given executor is used until it is shut down.
	 */
	static void setExecutor(ScheduledThreadPoolExecutor executorImpl)
	{
		executor = executorImpl;
	}
}
