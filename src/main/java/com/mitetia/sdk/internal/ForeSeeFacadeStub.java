/*
 * Subclass whose getVersion defers to the superclass, so it returns the same ReplayConfig version.
 */
package com.mitetia.sdk.internal;

public class ForeSeeFacadeStub extends ForeSeeFacade {
		@Override
		public String getVersion() {
		return super.getVersion();
	}

	}
