/*
 * The two outcomes of native SDK initialization: success or failure.
 */
package com.cylavel.mfm.deep_linking;

public enum NativeSdkInitializationState {
	INITIALIZED,
	FAILED_TO_INITIALIZE,
}
