package com.mitetia.sdk.internal;

public class DebugCommand {
	/**
	 * Package-private, so only classes in com.mitetia.sdk.internal can construct a command.
	 */
	DebugCommand(int type,
				 String action,
				 int level,
				 String payload) {
	}
}
