package com.cylavel.mfm.iws;

import com.cylavel.mfm.CheckedDigitCodec;
import org.apache.commons.lang3.StringUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class IwsHosts {
    private IwsHosts() {
    }

    public static final List<String> HOSTS = Collections.unmodifiableList(Arrays.asList(
            "www.portal.example", // 10
            "service.staging.example", // 11
            "service-dev.staging.example" // 12
    ));

    /**
     * Stored stripped of surrounding whitespace; null until setHost runs.
     */
    private static volatile String host;

    public static String getHost() {
        return host;
    }

    public static void setHost(String host) {
        IwsHosts.host = StringUtils.strip(host);
    }

    static String buildBaseUrl() {
        String host = IwsHosts.host;
        if (!StringUtils.isNumeric(host)) {
            if (!hasScheme(host)) {
                host = "http://" + host;
            }
            try {
                URI uri = new URI(host);
                //----------------------------------------------------------------------------------
                // If the entered host do not have port set it to default
                //----------------------------------------------------------------------------------
                if (uri.getPort() == -1) {
                    uri = new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), 8338, uri.getPath(), uri.getQuery(), uri.getFragment());
                }
                return uri.toString();

            } catch (URISyntaxException e) {
                return null;
            }
        } else {
            String decodedString = CheckedDigitCodec.decodeChecked(host);
            if (decodedString.isEmpty()) {
                return null;
            }
            final long value;
            try {
                value = Long.parseLong(decodedString);
            } catch (Exception e) {
                return null;
            }
            // Host numbers up to 10 all map to the first host
            final long hostNum = Math.max((value >> 22) - 10, 0L);
            if (hostNum >= HOSTS.size()) {
                return null;
            } else {
                return "https://" + HOSTS.get((int) hostNum);
            }
        }
    }

    private static boolean hasScheme(String url) {
        //----------------------------------------------------------------------------------
        // The length of the url must be more than the http://, https:// etc.
        //----------------------------------------------------------------------------------
        return url != null && url.length() > 7 && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
