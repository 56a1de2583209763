/*
 * Callback pair for DebugCommand objects: a filter, ifInterest, and a handler, onCommand.
 */
package com.mitetia.sdk.internal;

public interface DebugCommandCallback {
	boolean ifInterest(DebugCommand cmd);
	void onCommand(DebugCommand cmd);
}
