/*
 * Builds a MessageDigest for the algorithm name passed as obj through BuildConfig. An unknown
 * name's checked NoSuchAlgorithmException is thrown on unwrapped by rethrow, and a non-String
 * argument fails the cast.
 */
package app.tango.protection;

import com.welrorel.protection.functional.lambda$protection$4;

import java.security.MessageDigest;

final class MessageDigestFactory implements lambda$protection$4 {
	public static final MessageDigestFactory INSTANCE = new MessageDigestFactory();

	public MessageDigestFactory() {
	}

	@Override
	public Object BuildConfig(Object obj) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance((String) obj);
			return messageDigest;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
