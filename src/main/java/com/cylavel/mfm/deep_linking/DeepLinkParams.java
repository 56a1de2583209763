/*
 * Static helpers for deep link parameters. One filters incoming params down to those a screen's
 * region declares. The other decides whether a parsed URI carries the "go" command.
 */
package com.cylavel.mfm.deep_linking;

import com.cylavel.common.lang.ParsedUri;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegion;

import java.util.HashMap;
import java.util.Map;

class DeepLinkParams
{
    private DeepLinkParams()
    {
    }

    /**
     * Example: a region flag with paramName "accountId" is read from the lowercase key "accountid"
     * and stored back as "accountId". A screen with no internal region keeps all params. A region
     * with no flags gets an empty map.
     */
    static Map<String, String> filterParams(Map<String, String> params, String screenName)
    {
        Map<String, String> filtered = new HashMap<>();

        UiRegion region = UiRegion.findInternal(screenName);

        if (region == null) {
            filtered.putAll(params);
        }
        else if (!region.getFlags().isEmpty()) {
            for (Screen.Requirement requirement : region.getFlags()) {
                String paramValue = params.get(requirement.paramName.toLowerCase());
                if (paramValue != null) {
                    filtered.put(requirement.paramName, paramValue);
                }
            }
        }

        return filtered;
    }

    static boolean isGoCommand(ParsedUri uri)
    {
        // An absolute URI is tested on its host and a relative one on its path; the comparison
        // ignores case.
        return "go".equalsIgnoreCase(uri.isAbsolute() ? uri.getHost() : uri.getPath());
    }
}
