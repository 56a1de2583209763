/*
 * Keeps one RSA key pair under a fixed alias in the platform Android KeyStore and supplies its
 * public and private halves to the RsaKeyCipher operations. Every accessor first calls
 * ensureKeyPair, which generates a 2048-bit pair on first use. It then reopens the store and reads
 * the entry by alias, so callers need no setup step and no store state is held between calls.
 */
package com.cylavel.common.keystore;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Acts as interface to generate encryption-key pairs in Android KeyStore.
 */
@Singleton
public class AndroidKeyStoreRsaProvider extends RsaKeyCipher
{
	public static final String PROVIDER_NAME = "AndroidKeyStore";
	static final String KEY_ALIAS = "RSA_KEY";

	@Inject
	private AndroidKeyStoreRsaProvider()
	{
	}

	@Override public RSAPublicKey getPublicKey2() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException
	{
		ensureKeyPair();

		KeyStore keyStore = KeyStore.getInstance(PROVIDER_NAME);
		keyStore.load(null);
		// The public key comes from the certificate the KeyStore keeps with the generated pair.
		// getCertificate would return null for a missing alias, which the ensureKeyPair call just
		// above rules out.
		return (RSAPublicKey) keyStore.getCertificate(KEY_ALIAS).getPublicKey();
	}

	@Override public void ensureKeyPair() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException
	{
		KeyStore keyStore = KeyStore.getInstance(PROVIDER_NAME);
		keyStore.load(null);
		// A pair is generated only when the alias is absent, so repeated calls keep the same keys.
		// On the AndroidKeyStore provider, generateKeyPair stores the pair under KEY_ALIAS as a
		// side effect, which is why its return value is not kept.
		if(!keyStore.containsAlias(KEY_ALIAS))
		{
			final KeyPairGenerator generator = KeyPairGenerator.getInstance(ALGORITHM, PROVIDER_NAME);
			generator.initialize(
					new KeyGenParameterSpec.Builder(
							KEY_ALIAS,
							KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_SIGN)
							.setKeySize(2048)
							.setDigests(KeyProperties.DIGEST_NONE)
							.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
							.setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
							.build());
			generator.generateKeyPair();
		}
	}

	@Override protected PrivateKey getPrivateKey2() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException
	{
		ensureKeyPair();

		KeyStore keyStore = KeyStore.getInstance(PROVIDER_NAME);
		keyStore.load(null);
		// A null protection parameter is passed. The cast to PrivateKeyEntry relies on the alias
		// holding a key pair, as ensureKeyPair creates.
		KeyStore.Entry keyStoreEntry = keyStore.getEntry(KEY_ALIAS, null);
		KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStoreEntry;
		return privateKeyEntry.getPrivateKey();
	}
}
