/*
 * Encrypts an id and a secret id for a party whose EC public key arrives as Base64, using a fresh
 * ECDH key pair on secp256r1 for each call. encryptPayload drives the steps. deriveSharedSecret
 * agrees a secret and hashes it with SHA-256, and the Base64 text of that hash is stretched by
 * PBKDF2 with a random salt into an AES key and IV. Both values are encrypted with AES-CBC, and an
 * HMAC-SHA256 is added. Everything returns Base64-encoded in one Attachment.
 */
package com.cylavel.common.keystore;

import android.os.Build;

import com.cylavel.common.android.AndroidConstants;
import com.cylavel.mfm.security.http.Attachment;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.HmacUtils;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EllipticCurve;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EcdhKeyExchange
{
	/**
	 * In the returned Attachment, charset holds the salt, name and value2 the encrypted id and
	 * secret id, type the ephemeral public key and format the MAC. The receiver needs all of them
	 * to redo the derivation and check the MAC.
	 */
	public static Attachment encryptPayload(
			String base64BankPublicKey,
			String cleartextId,
			String cleartextSecretId,
			String deviceId)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			InvalidParameterSpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException
	{
		// Decode the subscriber public key.
		final byte[] subscriberPublicKeyBytes = Base64.decodeBase64(base64BankPublicKey);

		// Client calculates the shared secret based on his ephemeral private key and bank's public key.
		final KeyExchangeResult clientKeys = deriveSharedSecret(subscriberPublicKeyBytes);

		final Attachment attachment = new Attachment();
		// The salt is kept as text: its getBytes feeds PBKDF2, and the same string is appended to
		// the MAC input, so both ends must use identical text.
		attachment.charset = AndroidConstants.generateSalt();
		// Generate the encryption key.
		final String encryptionKey = Base64.encodeBase64String(clientKeys.getDigest());

		// Generate the key and the iv used to encrypt the payload.
		byte[][] keyAndIv = deriveKeyAndIv(encryptionKey, attachment.charset.getBytes());
		// deriveKeyAndIv yields a 32-byte key, which selects AES-256, and a 16-byte IV, matching
		// the AES block size.
		final byte[] key = keyAndIv[0];
		final byte[] iv = keyAndIv[1];

		// MAC is denoted as:
		// HMACSHA256(encryptionKey, id + secretId + deviceId + publicKey + salt)
		final byte[] encryptedId = aesEncrypt(cleartextId, key, iv);
		attachment.name = Base64.encodeBase64String(encryptedId);
		final byte[] encryptedSecretId = aesEncrypt(cleartextSecretId, key, iv);
		attachment.value2 = Base64.encodeBase64String(encryptedSecretId);
		attachment.type = Base64.encodeBase64String(clientKeys.getPublicKeyBytes());

		// The MAC covers the cleartext values, not the ciphertexts, plus the Base64 public key and
		// the salt exactly as stored in the attachment. A verifier must therefore decrypt first
		// and then rebuild this same string.
		final String dataToSign = cleartextId + cleartextSecretId + deviceId + attachment.type + attachment.charset;

		// Mac algorithm.
		final Mac hmacSha256 = HmacUtils.getHmacSha256(encryptionKey.getBytes());
		final byte[] signatureBytes = hmacSha256.doFinal(dataToSign.getBytes());
		attachment.format = Base64.encodeBase64String(signatureBytes);

		return attachment;
	}

	private static KeyExchangeResult deriveSharedSecret(final byte[] subscriberPublicKeyBytes) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, InvalidParameterSpecException
	{
		// Client keypair generation.
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
		// A new key pair is made on every call, so each payload carries its own public key in
		// attachment.type.
		kpg.initialize(
				new ECGenParameterSpec("secp256r1"), new SecureRandom());
		KeyPair kp = kpg.generateKeyPair();

		// Client creates and inits a ECDH KeyAgreement object with his private key.
		KeyAgreement clientCatchKeyAgreement = KeyAgreement.getInstance("ECDH");
		clientCatchKeyAgreement.init(kp.getPrivate());

		// Get the bankPublicKey.
		final PublicKey bankPublicKey = decodePublicKey(subscriberPublicKeyBytes);

		// Client uses subscriberPublicKey with the provided doPhase method.
		clientCatchKeyAgreement.doPhase(bankPublicKey, true);

		// Generate the key material.
		byte[] catchClientKeyMaterial = clientCatchKeyAgreement.generateSecret();

		// Generate the SHA-256 digest.
		final MessageDigest sha256Digest = MessageDigest.getInstance("SHA-256");
		sha256Digest.update(catchClientKeyMaterial);

		// The anonymous result captures the key pair and the digest object. getDigest finishes the
		// hash when called, and MessageDigest.digest resets it, so only the first call returns the
		// hash of the shared secret. encryptPayload calls it once.
		return new KeyExchangeResult()
		{
			@Override public byte[] getPublicKeyBytes()
			{
				// For a 256-bit curve this gives 65 bytes: the prefix 0x04, then 32 bytes of X and
				// 32 bytes of Y.
				return encodePoint((ECPublicKey) kp.getPublic());
			}

			@Override
			public byte[] getDigest()
			{
				return sha256Digest.digest();
			}
		};
	}

	/**
	 * AES encrypts the specified value.
	 */
	private static byte[] aesEncrypt(final String value, byte[] key, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		final SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		// The AES key size follows the length of the key array. PKCS7 padding rounds the output up
		// to a multiple of 16, so a 10-byte value gives 16 bytes and a 16-byte value gives 32.
		// value.getBytes uses the platform default charset.
		final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
		return cipher.doFinal(value.getBytes());
	}

	private static byte[][] deriveKeyAndIv(final String key, final byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException
	{
		int PBKDF2_ITERATIONS = 10;
		// 48 * 8 = 384 bits, which is 48 bytes: exactly the 32 key bytes plus the 16 IV bytes
		// taken below.
		int PBKDF2_KEY_LENGTH = 48 * 8;
		PBEKeySpec keySpec = new PBEKeySpec(key.toCharArray(), salt, PBKDF2_ITERATIONS, PBKDF2_KEY_LENGTH);
		SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		byte[] bytes = secretKeyFactory.generateSecret(keySpec).getEncoded();
		byte[] keyBytes = new byte[32];
		System.arraycopy(bytes, 0, keyBytes, 0, keyBytes.length);
		byte[] ivBytes = new byte[16];
		// The IV starts where the key ends, so bytes 0..31 are the key and bytes 32..47 the IV.
		System.arraycopy(bytes, keyBytes.length, ivBytes, 0, ivBytes.length);
		return new byte[][]{keyBytes, ivBytes};
	}

	/**
	 * Decodes the public key for the specified public key and algorithm parameters.
	 */
	private static PublicKey decodePublicKey(final byte[] bytes) throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidParameterSpecException
	{
		ECParameterSpec params;
		// Below API level 26 the parameters are built directly from a fixed prime field, the curve
		// coefficients a and b, a generator point, the order and cofactor 1. From API 26 on, they
		// are looked up by the name secp256r1.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			EllipticCurve curve = new EllipticCurve(
					new ECFieldFp(new BigInteger("115792089210356248762697446949407573530086143415290314195533631308867097853951")),
					new BigInteger("115792089210356248762697446949407573530086143415290314195533631308867097853948"),
					new BigInteger("41058363725152142129326129780047268409114441015993725554835256314039467401291"));

			ECPoint point = new ECPoint(
					new BigInteger("48439561293906451759052585252797914202762949526041747995844080717082404635286"),
					new BigInteger("36134250956749795798585127919587881956611106672985015071877198253568414405109"));

			params = new ECParameterSpec(curve, point,
					new BigInteger("115792089210356248762697446949407573529996955224135760342422259061068512044369"),
					1);

		}
		else
		{
			AlgorithmParameters momAlgoParams = AlgorithmParameters.getInstance("EC");
			momAlgoParams.init(new ECGenParameterSpec("secp256r1"));

			params = momAlgoParams.getParameterSpec(ECParameterSpec.class);
		}

		// The input is read as an uncompressed point. The first byte is skipped, bytes 1..32 give
		// X and bytes 33..64 give Y, both as unsigned values. copyOfRange fills positions past the
		// end of a short input with zeros.
		BigInteger x = new BigInteger(1, Arrays.copyOfRange(bytes, 1, 33));
		BigInteger y = new BigInteger(1, Arrays.copyOfRange(bytes, 33, 65));

		ECPoint point = new ECPoint(x, y);
		ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(point, params);
		KeyFactory keyFactory = KeyFactory.getInstance("EC");
		return keyFactory.generatePublic(pubKeySpec);
	}

	private static byte[] encodePoint(final ECPublicKey publicKey)
	{
		// Q = { W.x ; W.y }
		// Uncompressed point prefix is 0x04.
		// Fixed size.
		int fieldSizeInBytes = (publicKey.getParams().getCurve().getField().getFieldSize() + 7) >>> 3;
		byte[] result = new byte[1 + 2 * fieldSizeInBytes];
		result[0] = 0x04;
		int offset = 1;
		copyPadded(fieldSizeInBytes, result, offset, publicKey.getW().getAffineX().toByteArray());
		offset += fieldSizeInBytes;
		copyPadded(fieldSizeInBytes, result, offset, publicKey.getW().getAffineY().toByteArray());
		return result;
	}

	private static void copyPadded(final int sizeInBytes, final byte[] dest, int offset, final byte[] source)
	{
		// BigInteger.toByteArray is signed two's complement, so a 256-bit coordinate with its top
		// bit set comes out as 33 bytes with a leading zero. That zero is dropped; anything longer
		// throws.
		if(source.length > sizeInBytes)
		{
			if(source.length == sizeInBytes + 1 && source[0] == 0)
			{
				System.arraycopy(source, 1, dest, offset, sizeInBytes);
				return;
			}

			throw new IllegalStateException("value is too large");
		}
		// Shorter values are right-aligned so the leading bytes stay zero. For example, a 31-byte
		// X at offset 1 with size 32 fills dest[2..32] and leaves dest[1] at 0.
		System.arraycopy(
				source, 0,
				dest, offset + sizeInBytes - source.length,
				source.length);
	}

	/**
	 * Carries the encoded ephemeral public key and the SHA-256 of the agreed secret from
	 * deriveSharedSecret back to encryptPayload.
	 */
	public interface KeyExchangeResult
	{
		byte[] getPublicKeyBytes();

		byte[] getDigest();
	}
}
