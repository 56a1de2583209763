/*
 * A final SdkException subtype, built with or without a message.
 */
package app.tango.protection;

public final class SdkFailureException extends SdkException {

	public SdkFailureException() {
	}

	public SdkFailureException(String errorMessage) {
		super(errorMessage);
	}
}
