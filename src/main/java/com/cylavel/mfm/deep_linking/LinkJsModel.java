/*
 * Exposes a parsed link to the link template script as three values: a lowercased host, params
 * keyed by lowercased name, and an encoded query that leaves out every screen parameter. Links
 * without a scheme use their path as the host.
 */
package com.cylavel.mfm.deep_linking;

import com.cylavel.common.lang.ParsedUri;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("UnusedDeclaration")
class LinkJsModel {
    final String host;
    final Map<String, String> params;
    final String queryWithoutScreen;

    LinkJsModel(ParsedUri linkData) {
        this.host = (linkData.getScheme() == null ? linkData.getPath() : linkData.getHost()).toLowerCase();
        this.params = new HashMap<>(linkData.queryParams.size());
        org.springframework.web.util.UriComponentsBuilder builder = org.springframework.web.util.UriComponentsBuilder.newInstance();
        for (Map.Entry<String, String> entry : linkData.queryParams.entrySet()) {
            params.put(entry.getKey().toLowerCase(), entry.getValue());
            // For "screen=Pay&amt=5", queryWithoutScreen is "amt=5", and params holds both
            // entries.
            if (!entry.getKey().equalsIgnoreCase("screen")) {
                builder.queryParam(entry.getKey(), entry.getValue());
            }
        }
        queryWithoutScreen = builder
                .build()
                .encode()
                .getQuery();
    }
}
