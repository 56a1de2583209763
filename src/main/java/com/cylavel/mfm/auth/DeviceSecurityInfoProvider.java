/*
 * Builds the publicKey, timeStampUtc and sign fields sent as device security with each auth
 * request. The public key comes from the RSA key store and the timestamp from the server clock.
 * The signature covers the installation id, the activation id and that same timestamp. Any failure
 * is logged and gives a null result, which callers place in the request as it is.
 */
package com.cylavel.mfm.auth;

import android.util.Base64;

import com.cylavel.common.android.AndroidConstants;
import com.cylavel.common.keystore.RsaKeyCipher;
import com.cylavel.common.lang.ByteArrayUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.ActivationId;
import com.cylavel.mfm.auth.json.AuthDeviceSecurityInfo;
import com.cylavel.mfm.iws.IwsScoped;
import org.apache.commons.codec.digest.DigestUtils;

import java.nio.charset.StandardCharsets;
import java.security.interfaces.RSAPublicKey;

import javax.inject.Inject;

/**
 * Builds the device security info (public key and signature) for authentication requests.
 */
@IwsScoped
public class DeviceSecurityInfoProvider {

    private static final Logger2 log = Logger2.LogFactory.create();

    @ActivationId
    @Inject
    private String activationId;

    @Inject
    private RsaKeyCipher keyStore;

    @Inject
    private ServerClock clock;

    public AuthDeviceSecurityInfo buildDeviceSecurityInfo() {
        try {
            AuthDeviceSecurityInfo info = new AuthDeviceSecurityInfo();

            // Base64 of "<modulus>.<exponent>", each part Base64-encoded itself.
            RSAPublicKey publicKey = keyStore.getPublicKey2();
            // The modulus is fixed to 128 bytes, while the exponent keeps BigInteger's own
            // two's-complement bytes; for example, an exponent of 65537 becomes 01 00 01, which
            // encodes as "AQAB".
            String publicKeyBase64 = Base64.encodeToString(ByteArrayUtils.toFixedLength(publicKey.getModulus(), 128), Base64.NO_WRAP) + "." + Base64.encodeToString(publicKey.getPublicExponent().toByteArray(), Base64.NO_WRAP);
            info.publicKey = Base64.encodeToString(publicKeyBase64.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

            // The same timestamp string is both sent and signed, so both must come from this
            // single read.
            info.timeStampUtc = clock.getServerTimeString();

            String signMessage = AndroidConstants.installationId + "." + activationId + "." + info.timeStampUtc;

            // Signs the SHA-256 of the Base64-encoded message.
            info.sign = Base64.encodeToString(
                keyStore.encrypt(DigestUtils.sha256(Base64.encodeToString(
                    signMessage.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))), Base64.NO_WRAP);
            return info;
        } catch (Throwable ex) {
            log.e(ex);
            return null;
        }
    }
}
