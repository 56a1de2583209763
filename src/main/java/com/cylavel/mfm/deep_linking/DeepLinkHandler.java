/*
 * Contract for handling a DeepLinkTarget with its Intent and reporting a boolean outcome.
 */
package com.cylavel.mfm.deep_linking;

import android.content.Intent;

public interface DeepLinkHandler {
    boolean handle(DeepLinkTarget target, Intent intent);
}
