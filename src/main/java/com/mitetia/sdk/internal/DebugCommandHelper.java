/*
 * Process-wide lazy singleton whose initialize, registerCallback and unregisterCallback methods
 * accept their arguments and do nothing.
 */
package com.mitetia.sdk.internal;

import android.content.Context;
import android.os.Handler;

public class DebugCommandHelper {
	private static volatile DebugCommandHelper instance = null;
	private static final Object mutex= new Object();

	private DebugCommandHelper() {}

	/**
	 * Double-checked locking: the volatile field plus a second read under mutex let only one
	 * instance be created when threads race, and the local copy saves a volatile read.
	 */
	public static DebugCommandHelper getInstance() {
		DebugCommandHelper result = instance;
		if (result == null) {
			synchronized (mutex) {
				result = instance;
				if (result == null) {
					instance = result = new DebugCommandHelper();
				}
			}
		}
		return result;
	}

	public void initialize(Context context) {}
	public void registerCallback(DebugCommandCallback cb, Handler handler) {}
	public void unregisterCallback(DebugCommandCallback cb) {}
}
