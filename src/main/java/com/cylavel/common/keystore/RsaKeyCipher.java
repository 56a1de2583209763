/*
 * Performs RSA operations with PKCS#1 v1.5 padding on a key pair that subclasses supply through
 * getPublicKey2, getPrivateKey2 and ensureKeyPair. Each method creates a fresh Cipher and fetches
 * its key again, so no state is kept between calls. encryptToBase64 and decryptFromBase64 form a
 * round trip: public-key encryption to unwrapped Base64, then private-key decryption back to UTF-8
 * text.
 */
package com.cylavel.common.keystore;

import com.google.common.base.Charsets;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class RsaKeyCipher
{
	protected static final String ALGORITHM = "RSA";

	public byte[] encrypt(byte[] unencrypted) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		// Unlike encryptToBase64, this uses the subclass's private key and returns the raw output
		// bytes without encoding.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, getPrivateKey2());
		return cipher.doFinal(unencrypted);
	}

	public String encryptToBase64(byte[] unencrypted) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, getPublicKey2());
		// PKCS#1 padding limits the input length. With the 2048-bit key AndroidKeyStoreRsaProvider
		// generates, the block is 256 bytes, so at most 256 - 11 = 245 bytes fit. Longer input
		// throws IllegalBlockSizeException.
		byte[] bytes = cipher.doFinal(unencrypted);
		// NO_WRAP leaves out line breaks, matching the NO_WRAP flag decryptFromBase64 uses when
		// decoding.
		return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
	}

	public String decryptFromBase64(String encryptedBase64) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, getPrivateKey2());
		byte[] bytes = cipher.doFinal(android.util.Base64.decode(encryptedBase64, android.util.Base64.NO_WRAP));
		// The decrypted bytes are read as UTF-8. Because encryptToBase64 takes raw bytes, callers
		// must encode text as UTF-8 for the round trip to return the same string.
		return new String(bytes, Charsets.UTF_8);
	}

	/**
	 * Implementations may create the key pair on demand, so these methods can fail with any of the
	 * KeyStore and provider exceptions declared.
	 */
	public abstract RSAPublicKey getPublicKey2() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException;

	public abstract void ensureKeyPair() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException;

	protected abstract PrivateKey getPrivateKey2() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException;
}
