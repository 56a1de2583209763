// Stand-in for the OnDot CardApp SDK, which can't be had here: a plain card app with no OnDot service or screens behind it.
package com.ondotsystems.mcs.push.model;

import java.util.HashMap;
import java.util.Map;

public class InAppNotificationData {
    private final Map<String, String> data;

    public InAppNotificationData(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
