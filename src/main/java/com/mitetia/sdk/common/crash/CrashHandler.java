/*
 * An uncaught-exception handler, held as a singleton, that logs the stack trace, passes an
 * ExceptionEvent to SdkFacade.reportClientError, notifies listeners in the order they were added,
 * and then hands the exception to the handler that was the default when the singleton was built.
 */
package com.mitetia.sdk.common.crash;

import com.mitetia.sdk.common.SdkLogger;
import com.mitetia.sdk.common.analytics.SdkFacade;
import com.mitetia.sdk.common.constants.LogTags;
import com.mitetia.sdk.common.payload.ExceptionEvent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class CrashHandler implements java.lang.Thread.UncaughtExceptionHandler {
	private static volatile CrashHandler instance;
	private static final Object mutex = new Object();

	private java.lang.Thread.UncaughtExceptionHandler defaultHandler;
	private List<CrashListener> listeners = new ArrayList<CrashListener>();

	private CrashHandler() {
		// Captured once, at the first getInstance, so chaining reaches whatever handler was
		// default before this one was built.
		defaultHandler = java.lang.Thread.getDefaultUncaughtExceptionHandler();
	}

	public static CrashHandler getInstance() {
		// Double-checked locking: the volatile read skips the lock once the instance exists.
		CrashHandler result = instance;
		if (result != null) {
			return result;
		}
		synchronized (mutex) {
			if (instance != null) {
				return instance;
			}
			instance = new CrashHandler();
		}
		return instance;
	}

	public void addListener(CrashListener listener) {
		listeners.add(listener);
	}

	@Override
	public void uncaughtException(Thread t, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		SdkLogger.logMessage(SdkLogger.LogLevel.INFO, LogTags.CAPTURE, String.format("Uncaught:\n%s", sw.toString()));
		SdkFacade.reportClientError(new ExceptionEvent(ex, false));

		for (CrashListener listener : listeners) {
			listener.onCrash(t, ex);
		}

		if (defaultHandler != null) {
			defaultHandler.uncaughtException(t, ex);
		}
	}
}
