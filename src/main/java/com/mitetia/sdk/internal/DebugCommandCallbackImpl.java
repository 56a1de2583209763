/*
 * No-op callback that declines every command, and whose onCommand does nothing.
 */
package com.mitetia.sdk.internal;

public class DebugCommandCallbackImpl implements DebugCommandCallback {
	@Override
	public boolean ifInterest(DebugCommand cmd) {
		return false;
	}

	@Override
	public void onCommand(DebugCommand cmd) {}
}
