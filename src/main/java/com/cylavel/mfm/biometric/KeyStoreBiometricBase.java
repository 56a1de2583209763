/*
 * Ties a biometric feature to an AES key in AndroidKeyStore under KEY_ALIAS. Enrolling a user
 * creates the key and starts an activity-resume hook. On each resume, and on each runSafely call,
 * KeyStoreSetupTask loads the key and tries it in a cipher. If the key had to be recreated, or the
 * platform reports it permanently invalidated, every enabled user is disabled and logged out
 * through RootActivity. The resume hook is removed once no enabled user remains.
 */
package com.cylavel.mfm.biometric;

import android.app.Activity;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import com.cylavel.common.android.ActivityLifecycleAdapter;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.UserProfile;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public abstract class KeyStoreBiometricBase extends BiometricFeatureController {

    /**
     * AndroidKeyStore alias of the fingerprint key
     */
    static final String KEY_ALIAS = "fingerprint_key";

    private ActivityLifecycleAdapter lifecycleCallbacks;
    private KeyStoreSetupTask keyStoreTask;

    /**
     * isAvailable is called from the constructor, so when it is false lifecycleCallbacks stays
     * null.
     */
    public KeyStoreBiometricBase() {
        if (isAvailable()) {
            lifecycleCallbacks = new ActivityLifecycleAdapter() {
                @Override
                public void onActivityResumed(Activity activity) {
                    if (isSupported() && hasEnabledUser()) {
                        //re-check the key, it may have been invalidated meanwhile
                        runSafely(null);
                    }
                }
            };
        }
    }

    @Override
    public boolean isEnrolled(UserProfile userProfile) {
        return isSupported() && userProfile.fingerprintEnabled;
    }

    public void registerLifecycle() {
        AppContextHolder.application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public void unregisterLifecycle() {
        AppContextHolder.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Order matters: the parent records enrollment first, authorize then creates the key, and the
     * resume check starts only after that.
     */
    @Override
    void onEnrollSuccess(UserProfile enabledUser, Runnable success) {
        super.onEnrollSuccess(enabledUser, success);
        //authorize new fingerprint
        authorize();
        registerLifecycle();
    }

    @Override
    protected void finishEnable(UserProfile userProfile, Runnable listener) {
        super.finishEnable(userProfile, listener);
        if (!hasEnabledUser()) {
            unregisterLifecycle();
        }
    }

    /**
     * Checks the backing AndroidKeyStore key for the fingerprint service
     */

    void runSafely(Runnable code) {
        // One KeyStoreSetupTask is made lazily and reused for every call; code is passed through
        // to the loader's start.
        if (keyStoreTask == null) {
            keyStoreTask = new KeyStoreSetupTask();
        }
        keyStoreTask.getOrLoad().start(code);
    }

    void clearKeyAndLock() {
        // With no enabled user there is nothing to lock, so the call does nothing.
        if (hasEnabledUser()) {
            disableAll();

            //force user to go through login flow to re-enable fingerprint
            RootActivity.logoutOnFingerprintEnrolled();
            //stop checking the key on resume
            unregisterLifecycle();
        }
    }

    /**
     * Creates or re-creates the backing key in AndroidKeyStore
     */
    void createKey() {
        // The key requires user authentication for every use. From Android N it is also
        // invalidated when a new biometric is enrolled, which checkKey later sees as
        // KeyPermanentlyInvalidatedException. Failures are only logged, so callers notice them by
        // getKey still returning null.
        try {
            KeyGenerator keyGen = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(true);
            }
            keyGen.init(builder.build());
            keyGen.generateKey();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    abstract void authorize();

    private class KeyStoreSetupTask extends ResourceLoader {
        private KeyStore keyStore;

        private KeyStoreSetupTask() {
            try {
                // A failure here leaves keyStore null, which makes every later load a no-op.
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
            } catch (Exception e) {
                LOG.e(e);
            }
        }

        @Override
        protected void onLoadBody() {
            if (keyStore == null) {
                return;
            }
            try {
                Key key = keyStore.getKey(KEY_ALIAS, null);
                // Having to create the key means any earlier key was lost, so enabled users are
                // locked out. If creation failed, the key stays null and nothing changes.
                if (key == null) {
                    //key is missing: create it and lock the enabled users
                    createKey();
                    key = keyStore.getKey(KEY_ALIAS, null);
                    if (key != null) {
                        createKeyAsync();
                    }
                } else {
                    checkKey();
                }
            }
            catch (KeyPermanentlyInvalidatedException ignored) {
                //key was invalidated, lock the enabled users
                createKeyAsync();
            }
            catch (Exception e) {
                LOG.e(e);
            }
        }

        /**
         * Initialising an encrypt cipher with the same CBC/PKCS7 settings as createKey is only a
         * probe; the cipher is thrown away.
         */
        private void checkKey() throws InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, NoSuchPaddingException {
            SecretKey secretKey = (SecretKey) keyStore.getKey(KEY_ALIAS, null);
            Cipher.getInstance("AES/CBC/PKCS7Padding").init(Cipher.ENCRYPT_MODE, secretKey);
        }

        private void createKeyAsync() {
            KeyStoreSetupTask task = this;
            // Routed through runOnMainThreadAndWait so that the lock-out runs on the main thread.
            AndroidUtils.runOnMainThreadAndWait(task::finishSetup);
        }

        private void finishSetup() {
            // The loader is reset before the users are disabled.
            reset();
            clearKeyAndLock();
        }
    }
}
