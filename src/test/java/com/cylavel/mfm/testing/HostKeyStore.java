/*
 * Registers an "AndroidKeyStore" JCA provider whose key generators make keys with the JDK's own
 * RSA and AES providers. Each key is recorded in one static map under the alias from its
 * KeyGenParameterSpec. The keystore SPI answers only from that map, so a key can be read only
 * after a generator has run with a spec. Generators must be initialized with a
 * KeyGenParameterSpec; every other initializer throws.
 */
package com.cylavel.mfm.testing;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * The device's "AndroidKeyStore" provider, which Robolectric lacks: keys generated with a KeyGenParameterSpec are kept
 * under their alias for the run (RSA key pairs with a certificate holding the public key, AES keys).
 */
public final class HostKeyStore extends Provider {
    /**
     * Each alias maps to either a KeyPair (from RsaGenerator) or a SecretKey (from AesGenerator or
     * set directly). All Store instances share this map, and it is never cleared here.
     */
    private static final Map<String, Object> KEYS = new ConcurrentHashMap<>();

    /**
     * Each service name maps to a nested class by name. The JCA instantiates them, which is why
     * they are public static with no-argument constructors.
     */
    public HostKeyStore() {
        super("AndroidKeyStore", "1.0", "Android key store of the test host");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /**
     * Carries only a public key; getEncoded returns the key's own encoding, not an X.509
     * structure.
     */
    static final class HostCertificate extends Certificate {
        private final PublicKey key;

        HostCertificate(PublicKey key) {
            super("X.509");
            this.key = key;
        }

        @Override public byte[] getEncoded() { return key.getEncoded(); }
        @Override public void verify(PublicKey k) { }
        @Override public void verify(PublicKey k, String sigProvider) { }
        @Override public String toString() { return "certificate of " + key; }
        @Override public PublicKey getPublicKey() { return key; }
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) {
            Object k = KEYS.get(alias);
            // A pair yields its private key, any other value is returned as a Key, and an unknown
            // alias gives null.
            return k instanceof KeyPair ? ((KeyPair) k).getPrivate() : (Key) k;
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) {
            Certificate c = engineGetCertificate(alias);
            return c == null ? null : new Certificate[]{c};
        }
        @Override public Certificate engineGetCertificate(String alias) {
            Object k = KEYS.get(alias);
            // Only key pairs have a certificate, and each call builds a new one around the stored
            // public key.
            return k instanceof KeyPair ? new HostCertificate(((KeyPair) k).getPublic()) : null;
        }
        @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            Object k = KEYS.get(alias);
            // A pair becomes a PrivateKeyEntry with its one-certificate chain; any other stored
            // value is cast to SecretKey, so a non-secret key set directly would throw
            // ClassCastException here.
            return k instanceof KeyPair ? new KeyStore.PrivateKeyEntry(((KeyPair) k).getPrivate(), engineGetCertificateChain(alias))
                    : k == null ? null : new KeyStore.SecretKeyEntry((SecretKey) k);
        }
        /**
         * Creation times aren't recorded: a known alias reports the time of the call.
         */
        @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
        /**
         * Stores the key alone; the chain and password are dropped, so a key set this way reports
         * no certificate.
         */
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        /**
         * Keys live only in the map for the run; nothing is written out or read back.
         */
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }

    public static final class RsaGenerator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override public void initialize(int keysize, SecureRandom random) { throw new UnsupportedOperationException("needs a KeyGenParameterSpec"); }
        /**
         * Any spec other than KeyGenParameterSpec throws ClassCastException here. Generating
         * without initializing fails with a NullPointerException, which is wrapped below.
         */
        @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random) { spec = (KeyGenParameterSpec) params; }
        @Override public KeyPair generateKeyPair() {
            try {
                // Naming the JDK's provider keeps the lookup from coming back to this provider,
                // which also registers KeyPairGenerator.RSA.
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                // A spec without a key size reports -1, so it gets 2048 bits; a spec set to 3072
                // gets 3072.
                g.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : 2048);
                KeyPair pair = g.generateKeyPair();
                // A second generation under the same alias replaces the earlier key.
                KEYS.put(spec.getKeystoreAlias(), pair);
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override protected void engineInit(SecureRandom random) { throw new UnsupportedOperationException("needs a KeyGenParameterSpec"); }
        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) { spec = (KeyGenParameterSpec) params; }
        @Override protected void engineInit(int keysize, SecureRandom random) { throw new UnsupportedOperationException("needs a KeyGenParameterSpec"); }
        @Override protected SecretKey engineGenerateKey() {
            try {
                // SunJCE is named for the same reason: KeyGenerator.AES is also registered here.
                KeyGenerator g = KeyGenerator.getInstance("AES", "SunJCE");
                // An unset size (-1) becomes 256 bits.
                g.init(spec.getKeySize() > 0 ? spec.getKeySize() : 256);
                SecretKey key = g.generateKey();
                KEYS.put(spec.getKeystoreAlias(), key);
                return key;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
