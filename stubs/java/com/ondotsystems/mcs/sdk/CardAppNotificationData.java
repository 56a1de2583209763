// Stand-in for the OnDot CardApp SDK, which can't be had here: a plain card app with no OnDot service or screens behind it.
package com.ondotsystems.mcs.sdk;

import java.util.HashMap;
import java.util.Map;

public class CardAppNotificationData {
    private final Map<String, String> data;

    CardAppNotificationData(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
