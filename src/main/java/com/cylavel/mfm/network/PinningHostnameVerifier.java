/*
 * Checks TLS hostnames and, for configured hosts, pins the server certificate chain. The
 * constructor sorts host rules into one host set checked against iwsPins and wildcard, exact or
 * match-all rules checked against otherPins. verify runs OkHttp's standard hostname check, then
 * for a pinned host accepts only a chain with a listed pin; other hosts pass.
 * setCertificateChainCleaner must be called once before verify reaches a pinned host.
 */
package com.cylavel.mfm.network;

import com.google.common.base.Preconditions;
import com.cylavel.common.system.StoragePaths;
import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import okhttp3.CertificatePinner;
import okhttp3.internal.tls.CertificateChainCleaner;
import okhttp3.internal.tls.OkHostnameVerifier;

import org.apache.commons.collections4.CollectionUtils;

public class PinningHostnameVerifier implements HostnameVerifier {

    private final Set<String> iwsPins = new HashSet<>();
    private final Set<String> otherPins = new HashSet<>();
    private final Set<String> iwsHosts = new HashSet<>();
    private final Set<String> wildcardHosts = new HashSet<>();
    private final Set<String> exactHosts = new HashSet<>();
    private boolean matchAll;
    @Nonnull
    private CertificateChainCleaner certificateChainCleaner;
    public Throwable failure;

    public PinningHostnameVerifier(Set<String> iwsPins, Set<String> otherPins, String otherHosts, @Nullable Collection<String> iwsHosts) {
        if (iwsHosts != null) {
            for (String iwsHost : iwsHosts) {
                this.iwsHosts.add(normalizeHost(iwsHost));
            }
        }
        this.iwsPins.addAll(iwsPins);
        this.otherPins.addAll(otherPins);
        // otherHosts is split on whitespace; a null or blank string gives no rules.
        String[] tokens = StringUtils.split(otherHosts);
        if (tokens != null) for (String otherHost : tokens) {
            otherHost = normalizeHost(otherHost);
            // A lone * pins every host with otherPins, and any tokens after it are skipped.
            if (otherHost.equals("*")) {
                matchAll = true;
                break;
            }
            if (otherHost.startsWith("*.")) {
                otherHost = otherHost.substring(2);
                wildcardHosts.add(otherHost);
            } else {
                exactHosts.add(otherHost);
            }
            // After a leading *. is removed, any remaining * is rejected with
            // IllegalArgumentException, e.g. *.*.example.com or a*.example.com.
            Preconditions.checkArgument(!StringUtils.contains(otherHost, '*'));
        }
    }

    public void setCertificateChainCleaner(@Nonnull CertificateChainCleaner certificateChainCleaner) {
        // May be set only once; a second call throws IllegalStateException.
        Preconditions.checkState(this.certificateChainCleaner == null);
        this.certificateChainCleaner = Preconditions.checkNotNull(certificateChainCleaner);
    }

    @Override
    public boolean verify(String hostname, javax.net.ssl.SSLSession sslSession) {
        if (!OkHostnameVerifier.INSTANCE.verify(hostname, sslSession)) {
            return false;
        }
        String normalizedHost = normalizeHost(hostname);
        // Membership in iwsHosts wins: such a host is checked against iwsPins even if it also
        // matches the other rules.
        final boolean isIwsHost = iwsHosts.contains(normalizedHost);

        // hosts without pinning pass after the standard hostname check
        if (isIwsHost || matchesHost(normalizedHost)) {
            List<Certificate> peerCertificates;
            try {
                // Cleaning builds the chain up to a trusted root, so pins of the root and
                // intermediates also count.
                peerCertificates = certificateChainCleaner.clean(Arrays.asList(sslSession.getPeerCertificates()), hostname);
            } catch (SSLPeerUnverifiedException e) {
                return false;
            }
            List<String> sha1Hashes = new ArrayList<>(peerCertificates.size());
            for (Object peerCertificate : peerCertificates)
                sha1Hashes.add(CertificatePinner.pin((Certificate) peerCertificate));
            // Passes if any certificate in the cleaned chain has a listed pin; an empty pin set
            // rejects every pinned host.
            return CollectionUtils.containsAny(sha1Hashes, isIwsHost ? iwsPins : otherPins);
        } else {
            return true;
        }
    }

    private boolean matchesHost(String hostname) {
        if (matchAll) {
            return true;
        }
        for (String wildcardHost : wildcardHosts) {
            // a wildcard covers exactly one leading label
            if (hostname.endsWith("." + wildcardHost) && StringUtils.indexOf(hostname, '.') + wildcardHost.length() + 1 == hostname.length()) {
                return true;
            }
        }
        return exactHosts.contains(hostname);
    }

    private static String normalizeHost(String host) {
        // Strips whitespace, lowercases and drops one trailing dot, so " API.Example.com. "
        // becomes api.example.com; host must be non-null.
        return StringUtils.removeEnd(StringUtils.strip(host).toLowerCase(), ".");
    }

    public static Set<String> loadPinnedCertificates(StoragePaths storagePaths, String path) throws IOException, CertificateException {
        Set<String> res = new HashSet<>();
        // listFiles returns null for a missing path or a non-directory, which yields an empty set.
        File[] files = storagePaths.resolveFile(path).listFiles();
        if (files == null) {
            return res;
        }
        for (File file : files) {
            InputStream in = new FileInputStream(file);
            try {
                // Each file must hold one X.509 certificate; any other file aborts the load with
                // CertificateException, and finally closes the stream either way.
                res.add(CertificatePinner.pin(CertificateFactory.getInstance("X.509").generateCertificate(in)));
            } finally {
                in.close();
            }
        }
        return res;
    }
}
